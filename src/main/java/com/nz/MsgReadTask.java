/*
 * Reads framed messages from a MsgTransCore socket on its own thread, with two big-endian ints for
 * type and length, then length bytes of JSON. Type 102 is only logged. Type 103 carries an
 * incoming message that is posted to the handler as what 1 and answered with a type 104
 * acknowledgement. Type 104 is posted as what 2, which MsgHandler reports as a successful send. An
 * I/O error marks the client disconnected and posts -1 to trigger a reconnect.
 */
package com.nz;

import android.os.Message;
import android.util.Log;

import com.nz.msgtranslib.NzMsgObj;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class MsgReadTask implements Runnable {

    public final MsgTransCore client;

    public MsgReadTask(MsgTransCore client) {
        this.client = client;
    }

    @Override
    public final void run() {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        InputStream rawInputStream;
        try {
            rawInputStream = client.socket.getInputStream();
        } catch (IOException ex) {
            Log.e("NZ_MSG_TRANS", "get input stream error", new Throwable(ex));
            // This path only clears the flag and posts nothing to the handler.
            MsgTransCore.markDisconnected(client);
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
                    // Collects the body in chunks of up to 1024 bytes: a 300-byte body takes one
                    // read of 300, a 2048-byte body two of 1024, and a short read leaves the rest
                    // for the next pass.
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

                String msgJson = buffer.toString();
                // Any other type falls through the switch, so its body is consumed and ignored.
                switch (type) {
                    case 102:
                        if (client.debug) {
                            Log.d("NZ_MSG_TRANS", "heart beart res, msg=" + msgJson);
                        }
                        break;
                    case 103:
                        // A missing service or msg key throws JSONException, so neither the what-1
                        // message nor the acknowledgement goes out for that frame.
                        JSONObject jsonObject = new JSONObject(msgJson);
                        NzMsgObj msg = new NzMsgObj();
                        msg.setService(jsonObject.getString("service"));
                        msg.setMsg(jsonObject.getString("msg"));

                        Message recvMsg = client.handler.obtainMessage();
                        recvMsg.obj = msg;
                        recvMsg.what = 1;
                        if (client.debug) {
                            Log.d("NZ_MSG_TRANS", "recv msg:" + msg.toString());
                        }
                        client.handler.sendMessage(recvMsg);

                        // acknowledge the received message
                        NzMsgObj ack = new NzMsgObj();
                        ack.setService(client.service);
                        JSONObject ackJson = new JSONObject();
                        ackJson.put("service", ack.getService());
                        ackJson.put("msg", ack.getMsg());
                        ackJson.put("ts", ack.getTs());

                        String ackJsonData = ackJson.toString();
                        byte[] ackData = ackJsonData.getBytes();
                        MsgTransVo ackPkt = new MsgTransVo();
                        ackPkt.type = 104;
                        ackPkt.length = ackData.length;
                        ackPkt.message = ackJsonData;

                        MsgSendTask ackTask = new MsgSendTask(client, ackPkt);
                        client.executor.execute(ackTask);
                        break;
                    case 104:
                        if (client.debug) {
                            Log.d("NZ_MSG_TRANS", "msg send success");
                        }
                        Message successMsg = client.handler.obtainMessage();
                        successMsg.what = 2;
                        client.handler.sendMessage(successMsg);
                        break;
                }
            } catch (IOException ex) {
                Log.e("NZ_MSG_TRANS", "processRead error", new Throwable(ex));
                MsgTransCore.markDisconnected(client);
                Message msg = client.handler.obtainMessage();
                msg.what = -1;
                client.handler.sendMessage(msg);
                break;
            } catch (JSONException ex) {
                Log.e("NZ_MSG_TRANS", "parse msg error", new Throwable(ex));
            }
        }
    }
}
