/*
 * Owns one connection to the abstract local socket "gt_sdk_socket" and the state its helper tasks
 * share: the connected and reconnecting flags, the current socket, a single-thread executor for
 * sends and reconnects, and a main-looper handler for callbacks. init must run first; it sets
 * these up and calls connect, which registers the service and starts a read thread and a heartbeat
 * thread for the new socket. Each config method wraps its argument in a JSON body and queues it as
 * a typed frame. Frames read by GtReadTask reach the callback through GtHandler.
 */
package com.nz;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.nz.msgtranslib.NzGtSdk;
import com.nz.msgtranslib.NzMsgObj;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public final class GtSdkClient {
    /**
     * Read and written under this instance's monitor by every method and task here, since reader,
     * heartbeat, sender and main threads all check it.
     */
    public boolean connected;
    /**
     * Set while a reconnect loop is queued or running; GtHandler ignores -1 while it is true.
     */
    public boolean reconnecting;
    public boolean debug = false;
    public String service;
    public LocalSocket socket;
    public ExecutorService executor;
    public GtHandler handler;
    public NzGtSdk.NzGtSdkInterface callback;

    public GtSdkClient() {
    }

    public final boolean init(String service, NzGtSdk.NzGtSdkInterface callback) {
        if (this.socket != null) {
            // 已经初始化，不需要再初始化
            return false;
        }

        // A null service throws NullPointerException here, while an empty one returns false.
        if (service.isEmpty()) {
            Log.e("NZ_GT_SDK", "init fail, service is empty");
            return false;
        }

        // The suffix is added before the callback check. The suffixed name, for example "demo"
        // becoming "demo_nzGtSdk", is the service field of every frame this client builds.
        service = service.concat("_nzGtSdk");

        if (callback == null) {
            Log.e("NZ_GT_SDK", "init fail, handler is null");
            return false;
        }

        this.service = service;
        this.callback = callback;
        synchronized (this) {
            this.connected = false;
        }

        resetReconnecting();

        // Both must exist before connect: a failed attempt posts -1 to the handler, and register
        // queues its frame on the executor.
        this.executor = Executors.newSingleThreadExecutor();
        this.handler = new GtHandler(this, Looper.getMainLooper());

        // Its result is ignored, so init returns true even when the first attempt fails and the
        // reconnect loop takes over.
        this.connect();

        return true;
    }

    public static void markDisconnected(GtSdkClient client) {
        synchronized (client) {
            client.connected = false;
        }
    }

    public static void setReconnecting(GtSdkClient client, boolean reconnecting) {
        synchronized (client) {
            client.reconnecting = reconnecting;
        }
    }

    public final synchronized void resetReconnecting() {
        this.reconnecting = false;
    }

    public final synchronized void markConnected() {
        this.connected = true;
    }

    public final void register() {
        if (this.socket.isConnected()) {
            MsgTransVo packet = new MsgTransVo();
            NzMsgObj msg = new NzMsgObj();
            msg.setService(this.service);
            msg.setMsg("register");
            msg.setTs(System.currentTimeMillis());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("service", msg.getService());
                jsonObject.put("msg", msg.getMsg());
                jsonObject.put("ts", msg.getTs());
            } catch (JSONException ex) {
                Log.e("NZ_GT_SDK", "parse msg error", new Throwable(ex));
                return;
            }
            String jsonData = jsonObject.toString();
            byte[] msgBytes = jsonData.getBytes();
            packet.type = 130;
            packet.length = msgBytes.length;
            packet.message = jsonData;
            this.sendPacket(packet);
        }
    }

    /**
     * The executor has one thread, so frames go out one at a time in submission order and never
     * interleave on the socket. Reconnect loops run on it too, so sends queued during a loop wait
     * until the loop ends.
     */
    public final void sendPacket(MsgTransVo data) {
        GtSendTask task = new GtSendTask(this, data);
        this.executor.execute(task);
    }

    public final boolean connect() {
        if (this.socket != null) {
            // the previous connection is lost: close it before the new one replaces it
            try {
                this.socket.close();
            } catch (IOException ex) {
                // nothing more to do with a broken socket
            }
        }
        this.socket = new LocalSocket();
        try {
            Log.i("NZ_GT_SDK", "socket path:gt_sdk_socket");
            this.socket.connect(new LocalSocketAddress("gt_sdk_socket", LocalSocketAddress.Namespace.ABSTRACT));
            Log.i("NZ_GT_SDK", "connect server ok");
            // Set before register and the threads start, since the send, read and heartbeat tasks
            // each stop when the flag is false.
            this.markConnected();

            // When connect runs inside GtReconnectTask, this register frame waits on the executor
            // until that task returns.
            this.register();

            GtReadTask readTask = new GtReadTask(this);
            // A read thread and a heartbeat thread start for each successful connect, both working
            // on the socket just installed.
            new Thread(readTask).start();

            GtHeartbeatTask beatTask = new GtHeartbeatTask(this);
            new Thread(beatTask).start();

            return true;
        } catch (Exception ex) {
            Log.e("NZ_GT_SDK", "connect fail:" + ex.toString());

            synchronized (this) {
                this.connected = false;
            }

            // While a reconnect loop runs, GtHandler ignores this -1 and the loop retries on its
            // own; otherwise it starts a loop.
            Message msg = handler.obtainMessage();
            msg.what = -1;
            handler.sendMessage(msg);

            return false;
        }
    }

    /**
     * Puts keys unparsed into the msg field of a type 137 frame. True only means the frame was
     * queued, not that the other side accepted it.
     */
    public final boolean loadConfigFile(String keys) {
        if (this.socket == null || !this.socket.isConnected()) {
            Log.e("NZ_GT_SDK", "socket is not connect");
            return false;
        }

        if (keys.isEmpty()) {
            Log.e("NZ_GT_SDK", "keys is empty");
            return false;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("service", service);
            jsonObject.put("msg", keys);
            jsonObject.put("ts", System.currentTimeMillis());

            String jsonData = jsonObject.toString();
            // The length counts bytes in the platform default charset, UTF-8 on Android, matching
            // the UTF-8 body GtSendTask writes.
            byte[] msgBytes = jsonData.getBytes();
            MsgTransVo packet = new MsgTransVo();
            packet.type = 137;
            packet.length = msgBytes.length;
            packet.message = jsonData;
            sendPacket(packet);
            return true;
        } catch (JSONException ex) {
            Log.e("NZ_GT_SDK", "msg to json error", new Throwable(ex));
            return false;
        }
    }

    /**
     * Same steps as loadConfigFile, sending a type 141 frame.
     */
    public final boolean getConfig(String keys) {
        if (this.socket == null || !this.socket.isConnected()) {
            Log.e("NZ_GT_SDK", "socket is not connect");
            return false;
        }

        if (keys.isEmpty()) {
            Log.e("NZ_GT_SDK", "keys is empty");
            return false;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("service", service);
            jsonObject.put("msg", keys);
            jsonObject.put("ts", System.currentTimeMillis());

            String jsonData = jsonObject.toString();
            byte[] msgBytes = jsonData.getBytes();
            MsgTransVo packet = new MsgTransVo();
            packet.type = 141;
            packet.length = msgBytes.length;
            packet.message = jsonData;
            sendPacket(packet);
            return true;
        } catch (JSONException ex) {
            Log.e("NZ_GT_SDK", "msg to json error", new Throwable(ex));
            return false;
        }
    }

    /**
     * Same steps, sending a type 135 frame.
     */
    public final boolean deleteConfig(String keys) {
        if (this.socket == null || !this.socket.isConnected()) {
            Log.e("NZ_GT_SDK", "socket is not connect");
            return false;
        }

        if (keys.isEmpty()) {
            Log.e("NZ_GT_SDK", "keys is empty");
            return false;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("service", service);
            jsonObject.put("msg", keys);
            jsonObject.put("ts", System.currentTimeMillis());

            String jsonData = jsonObject.toString();
            byte[] msgBytes = jsonData.getBytes();
            MsgTransVo packet = new MsgTransVo();
            packet.type = 135;
            packet.length = msgBytes.length;
            packet.message = jsonData;
            sendPacket(packet);
            return true;
        } catch (JSONException ex) {
            Log.e("NZ_GT_SDK", "msg to json error", new Throwable(ex));
            return false;
        }
    }

    /**
     * Same steps, with the config text as msg in a type 133 frame.
     */
    public final boolean addConfig(String config) {
        if (this.socket == null || !this.socket.isConnected()) {
            Log.e("NZ_GT_SDK", "socket is not connect");
            return false;
        }

        if (config.isEmpty()) {
            Log.e("NZ_GT_SDK", "config is empty");
            return false;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("service", service);
            jsonObject.put("msg", config);
            jsonObject.put("ts", System.currentTimeMillis());

            String jsonData = jsonObject.toString();
            byte[] msgBytes = jsonData.getBytes();
            MsgTransVo packet = new MsgTransVo();
            packet.type = 133;
            packet.length = msgBytes.length;
            packet.message = jsonData;
            sendPacket(packet);
            return true;
        } catch (JSONException ex) {
            Log.e("NZ_GT_SDK", "msg to json error", new Throwable(ex));
            return false;
        }
    }
}
