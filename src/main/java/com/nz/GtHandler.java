/*
 * Turns messages posted by the connection code into calls on the client's callback, on the looper
 * given at construction (the main looper when GtSdkClient.init builds it). Each reply type maps to
 * one callback method and reports success as code == 0, together with the reply's msg text. What
 * -1 means the link was lost: the handler sets the client's reconnecting flag and queues a single
 * GtReconnectTask on the client's executor, so repeated failure reports collapse into one retry
 * loop.
 */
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
            // Messages without a GtMessage payload are dropped, so the callback is never called
            // with null.
            if (msg.obj != null) {
                GtMessage res = (GtMessage) msg.obj;
                client.callback.onAddConfigRes(res.code == 0, res.msg);
            }
        } else if (msg.what == 136) {
            if (msg.obj != null) {
                GtMessage res = (GtMessage) msg.obj;
                client.callback.onDelConfigRes(res.code == 0, res.msg);
            }
        } else if (msg.what == 138) {
            if (msg.obj != null) {
                GtMessage res = (GtMessage) msg.obj;
                client.callback.onLoadConfigFileRes(res.code == 0, res.msg);
            }
        } else if (msg.what == 140) {
            if (msg.obj != null) {
                GtMessage res = (GtMessage) msg.obj;
                client.callback.onClearConfigRes(res.code == 0, res.msg);
            }
        } else if (msg.what == 142) {
            if (msg.obj != null) {
                GtMessage res = (GtMessage) msg.obj;
                client.callback.onGetConfigRes(res.code == 0, res.msg);
            }
        } else if (msg.what == 144) {
            if (msg.obj != null) {
                GtMessage res = (GtMessage) msg.obj;
                client.callback.onGetVersionRes(res.code == 0, res.msg);
            }
        } else if (msg.what == 146) {
            if (msg.obj != null) {
                GtMessage res = (GtMessage) msg.obj;
                client.callback.onListConfigRes(res.code == 0, res.msg);
            }
        } else if (msg.what == -1) {
            // -1 signals a lost connection: start reconnecting unless already doing so
            boolean isReconnecting;
            // Read under the client's monitor, the same lock setReconnecting takes, so a clear by
            // the reconnect thread is seen here.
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
