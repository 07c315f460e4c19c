/*
 * Routes messages from the MsgTransCore tasks to its listener on the given looper. What 1 delivers
 * a received NzMsgObj, and 2 reports a successful send. What -1 starts one MsgReconnectTask unless
 * the client's reconnecting flag is already set.
 */
package com.nz;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nz.msgtranslib.NzMsgObj;

public final class MsgHandler extends Handler {

    public final MsgTransCore client;

    public MsgHandler(MsgTransCore client, Looper looper) {
        super(looper);
        this.client = client;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 1) {
            // MsgReadTask posts what 1 with the NzMsgObj it built from a type 103 frame.
            client.listener.onReceiveMsg((NzMsgObj) msg.obj);
        } else if (msg.what == 2) {
            client.listener.onMsgSendSuccess();
        } else if (msg.what == -1) {
            // -1 signals a lost connection: start reconnecting unless already doing so
            boolean isReconnecting;
            synchronized (client) {
                isReconnecting = client.reconnecting;
            }
            if (isReconnecting) {
                return;
            }
            MsgTransCore.markDisconnected(client);
            MsgTransCore.setReconnecting(client, true);
            MsgReconnectTask task = new MsgReconnectTask(this);
            client.executor.execute(task);
        }
    }
}
