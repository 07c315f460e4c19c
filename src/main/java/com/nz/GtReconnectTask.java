/*
 * Calls GtSdkClient.connect every 3 seconds until the connected flag is set, then clears
 * reconnecting so a later -1 can start a new loop. An interrupt is only logged and retrying goes
 * on.
 */
package com.nz;

import android.util.Log;

public final class GtReconnectTask implements Runnable {

    public final GtHandler handler;

    public GtReconnectTask(GtHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        while (true) {
            Log.i("NZ_GT_SDK", "do reconnect");

            handler.client.connect();

            boolean connected;
            synchronized (handler.client) {
                connected = handler.client.connected;
            }
            if (connected) {
                GtSdkClient.setReconnecting(handler.client, false);
                break;
            }

            try {
                Thread.sleep(3000);
            } catch (InterruptedException ex) {
                Log.e("NZ_GT_SDK", "sleep error", new Throwable(ex));
            }
        }
    }
}
