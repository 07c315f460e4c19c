/*
 * Writes one frame to the client's socket on the client's executor: the type and length as
 * four-byte big-endian ints, then the message as UTF-8, flushed at once. A missing or unconnected
 * socket, or a cleared connected flag, drops the packet with a log line. A write failure marks the
 * client disconnected and posts -1 so GtHandler can start a reconnect.
 */
package com.nz;

import android.net.LocalSocket;
import android.os.Message;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class GtSendTask implements Runnable {

    public final MsgTransVo packet;
    public final GtSdkClient client;

    public GtSendTask(GtSdkClient client, MsgTransVo packet) {
        this.client = client;
        this.packet = packet;
    }

    @Override
    public final void run() {
        LocalSocket socket = client.socket;
        if (socket == null || !socket.isConnected()) {
            Log.e("NZ_GT_SDK", "socket is not connect");
            return;
        }

        boolean isConnected;
        synchronized (client) {
            isConnected = client.connected;
        }
        if (!isConnected) {
            Log.e("NZ_GT_SDK", "socket is not connect");
            return;
        }

        try {
            if (client.debug) {
                Log.d("NZ_GT_SDK", "send msg:" + packet.toString());
            }

            // Reads client.socket again rather than the local checked above, so a socket swapped
            // in between receives the frame.
            OutputStream outputStream = client.socket.getOutputStream();
            DataOutputStream out = new DataOutputStream(outputStream);
            out.writeInt(packet.type);
            out.writeInt(packet.length);
            out.write(packet.message.getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException ex) {
            Log.e("NZ_GT_SDK", "get outputstream fail", new Throwable(ex));
            GtSdkClient.markDisconnected(client);
            Message msg = client.handler.obtainMessage();
            msg.what = -1;
            client.handler.sendMessage(msg);
        }
    }
}
