package com.nz;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class GtHandler extends Handler {

    public final GtSdkClient client;

    public GtHandler(GtSdkClient client, Looper looper) {
        super(looper);
        this.client = client;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 134) {
            if (msg.obj != null) {
                GtMessage obj = (GtMessage) msg.obj;
                client.callback.onAddConfigRes(obj.code == 0, obj.msg);
            }
        } else if (msg.what == 136) {
            if (msg.obj != null) {
                GtMessage obj = (GtMessage) msg.obj;
                client.callback.onDelConfigRes(obj.code == 0, obj.msg);
            }
        } else if (msg.what == 138) {
            if (msg.obj != null) {
                GtMessage obj = (GtMessage) msg.obj;
                client.callback.onLoadConfigFileRes(obj.code == 0, obj.msg);
            }
        } else if (msg.what == 140) {
            if (msg.obj != null) {
                GtMessage obj = (GtMessage) msg.obj;
                client.callback.onClearConfigRes(obj.code == 0, obj.msg);
            }
        } else if (msg.what == 142) {
            if (msg.obj != null) {
                GtMessage obj = (GtMessage) msg.obj;
                client.callback.onGetConfigRes(obj.code == 0, obj.msg);
            }
        } else if (msg.what == 144) {
            if (msg.obj != null) {
                GtMessage obj = (GtMessage) msg.obj;
                client.callback.onGetVersionRes(obj.code == 0, obj.msg);
            }
        } else if (msg.what == 146) {
            if (msg.obj != null) {
                GtMessage obj = (GtMessage) msg.obj;
                client.callback.onListConfigRes(obj.code == 0, obj.msg);
            }
        } else if (msg.what == -1) {
            // -1 signals a lost connection: start reconnecting unless already doing so
            boolean isReconnecting;
            synchronized (client) {
                isReconnecting = client.reconnecting;
            }
            if (isReconnecting) {
                return;
            }
            GtSdkClient.markDisconnected(client);
            GtSdkClient.setReconnecting(client, true);
            GtReconnectTask task = new GtReconnectTask(this);
            client.executor.execute(task);
        }
    }
}
