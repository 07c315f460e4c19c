/*
 * Reads reply frames from the client's socket on its own thread while the socket and the connected
 * flag both hold. A frame is a big-endian int type, an int length, then that many bytes of JSON.
 * Type 132 is only logged; any other type is parsed into a GtMessage and posted to the handler
 * with the frame type as its what. An I/O failure clears the connected flag and posts -1 so
 * GtHandler starts a reconnect.
 */
package com.nz;

import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class GtReadTask implements Runnable {

    public final GtSdkClient client;

    public GtReadTask(GtSdkClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        InputStream rawInputStream;
        try {
            rawInputStream = client.socket.getInputStream();
        } catch (IOException ex) {
            Log.e("NZ_GT_SDK", "get input stream error", new Throwable(ex));
            // This path only clears the flag and posts nothing to the handler.
            GtSdkClient.markDisconnected(client);
            return;
        }

        DataInputStream in = new DataInputStream(rawInputStream);
        while (client.socket.isConnected()) {
            boolean isConnected;
            synchronized (client) {
                isConnected = client.connected;
            }
            if (!isConnected) {
                break;
            }

            try {
                buffer.reset();

                // each frame: int type, int length, then length bytes of JSON
                int type = in.readInt();
                int length = in.readInt();
                if (length > 0) {
                    int idx = length;
                    final int MAX_SIZE = 1024;
                    // Collects the body in chunks of at most 1024 bytes: a 2500-byte body asks for
                    // 1024, 1024, then 452, and a short read simply leaves more for the next pass.
                    while (true) {
                        int readSize;
                        if (idx < MAX_SIZE) {
                            readSize = idx;
                        } else {
                            readSize = MAX_SIZE;
                        }

                        byte[] recvData = new byte[readSize];
                        int realSize = in.read(recvData);
                        // End of stream inside a body becomes EOFException so it takes the
                        // disconnect path below.
                        if (realSize < 0) {
                            throw new EOFException();
                        }
                        if (realSize == 0) {
                            continue;
                        }

                        buffer.write(recvData, 0, realSize);
                        idx -= realSize;
                        if (idx <= 0) {
                            break;
                        }
                    }
                }

                // A length of zero or less leaves the buffer empty, so a non-heartbeat frame then
                // fails JSON parsing and is only logged.
                String msgJson = buffer.toString();
                if (type == 132) {
                    if (client.debug) {
                        Log.d("NZ_GT_SDK", "heart beart res, msg=" + msgJson);
                    }
                } else {
                    JSONObject jsonObject = new JSONObject(msgJson);
                    GtMessage gtMessage = new GtMessage();
                    gtMessage.code = jsonObject.getInt("code");
                    gtMessage.service = jsonObject.getString("service");
                    gtMessage.msg = jsonObject.getString("msg");

                    Message msg = client.handler.obtainMessage();
                    msg.obj = gtMessage;
                    msg.what = type;
                    if (client.debug) {
                        Log.d("NZ_GT_SDK", "recv msg:" + gtMessage.toString());
                    }
                    client.handler.sendMessage(msg);
                }
            } catch (IOException ex) {
                Log.e("NZ_GT_SDK", "processRead error", new Throwable(ex));
                GtSdkClient.markDisconnected(client);
                Message msg = client.handler.obtainMessage();
                msg.what = -1;
                client.handler.sendMessage(msg);
                break;
            } catch (JSONException ex) {
                Log.e("NZ_GT_SDK", "parse msg error", new Throwable(ex));
            }
        }
    }
}
