/*
 * Calls connect on the handler's MsgTransCore every 3 seconds until its connected flag is set,
 * then clears reconnecting so the next -1 can start another loop. An interrupt is only logged and
 * retrying continues.
 */
package com.nz;

import android.util.Log;

public final class MsgReconnectTask implements Runnable {

    public final MsgHandler handler;

    public MsgReconnectTask(MsgHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        while (true) {
            Log.i("NZ_MSG_TRANS", "do reconnect");

            handler.client.connect();

            boolean connected;
            synchronized (handler.client) {
                connected = handler.client.connected;
            }
            if (connected) {
                MsgTransCore.setReconnecting(handler.client, false);
                break;
            }

            try {
                Thread.sleep(3000);
            } catch (InterruptedException ex) {
                Log.e("NZ_MSG_TRANS", "sleep error", new Throwable(ex));
            }
        }
    }
}
