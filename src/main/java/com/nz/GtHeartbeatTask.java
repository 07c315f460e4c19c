/*
 * Sends a type 131 heartbeat frame every 20 seconds while the client is connected and still holds
 * the socket this task captured. The body is JSON with the service, "heart-beat" and the current
 * time, queued through sendPacket so the write happens on the client's executor.
 */
package com.nz;

import android.net.LocalSocket;
import android.util.Log;

import com.nz.msgtranslib.NzMsgObj;

import org.json.JSONException;
import org.json.JSONObject;

public final class GtHeartbeatTask implements Runnable {

    public final GtSdkClient client;
    /**
     * Captured once at construction; comparing it with client.socket reveals a later reconnect.
     */
    public final LocalSocket socket;

    public GtHeartbeatTask(GtSdkClient client) {
        this.client = client;
        this.socket = client.socket;
    }

    @Override
    public final void run() {
        while (true) {
            boolean isConnected;
            synchronized (client) {
                isConnected = client.connected;
            }
            // stop once a reconnect has replaced the socket: the new one has its own heartbeat
            if (!isConnected || client.socket != socket) {
                break;
            }

            // An unconnected socket skips the send but still sleeps, so the loop keeps polling
            // until the flag or socket check ends it.
            if (client.socket.isConnected()) {
                MsgTransVo packet = new MsgTransVo();
                NzMsgObj msg = new NzMsgObj();
                msg.setService(client.service);
                msg.setMsg("heart-beat");
                msg.setTs(System.currentTimeMillis());
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("service", msg.getService());
                    jsonObject.put("msg", msg.getMsg());
                    jsonObject.put("ts", msg.getTs());
                } catch (JSONException ex) {
                    Log.e("NZ_GT_SDK", "parse msg error", new Throwable(ex));
                    break;
                }

                String jsonData = jsonObject.toString();
                byte[] msgBytes = jsonData.getBytes();
                packet.type = 131;
                packet.length = msgBytes.length;
                packet.message = jsonData;
                client.sendPacket(packet);
            }

            try {
                // An interrupt ends the thread rather than resuming the 20-second cycle.
                Thread.sleep(20000);
            } catch (InterruptedException ex) {
                Log.e("NZ_GT_SDK", "sleep error", new Throwable(ex));
                break;
            }
        }
    }
}
