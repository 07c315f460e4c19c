/*
 * Keeps one client connection to a local socket server along with its state flags. init checks the
 * service name and listener, clears both flags, builds a single-thread send executor and a
 * main-looper handler, then calls connect. connect replaces any earlier socket, connects, marks
 * the link up, queues a register packet and starts a read thread and a heartbeat thread. On
 * failure it clears the connected flag and posts a message with what -1 to the handler. The
 * connected and reconnecting flags are written under this object's monitor, which readers in other
 * classes also lock.
 */
package com.nz;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.nz.msgtranslib.NzMsgObj;
import com.nz.msgtranslib.NzMsgTransSdk;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public final class MsgTransCore {

    // 调试开关
    public boolean debug = false;

    private static final int REGISTER_TYPE = 100; // 注册

    public ExecutorService executor;
    public MsgHandler handler;
    // 是否在重连
    public boolean reconnecting;
    // 通道是否是连接状态
    public boolean connected;

    // 本地socket
    public LocalSocket socket;
    // service的name
    public String service;
    // 监听数据返回的接口
    public NzMsgTransSdk.NzMsgTransInterface listener;

    /**
     * 初始化
     */
    public final boolean init(String service, NzMsgTransSdk.NzMsgTransInterface listener){
        // connect assigns socket whether or not the connection succeeds, so once init has got this
        // far every later init call returns false here.
        if (socket != null) {
            return false;
        }

        if (service.isEmpty()) {
            Log.e("NZ_MSG_TRANS", "init fail, service is empty");
            return false;
        }

        if (listener == null) {
            Log.e("NZ_MSG_TRANS", "init fail, handler is null");
            return false;
        }

        this.service = service;
        this.listener = listener;
        // Written under the same monitor that markConnected, markDisconnected and
        // NzMsgTransSdk.isConnected use.
        synchronized (this) {
            this.connected = false;
        }
        this.resetReconnecting();

        // 初始化线程池
        this.executor = Executors.newSingleThreadExecutor();

        // ui线程同步管道结果的handler
        this.handler = new MsgHandler(this, Looper.getMainLooper());

        // 连接结果不影响初始化结果
        this.connect();
        return true;
    }

    /**
     * 连接socket
     */
    public final boolean connect(){
        // 关闭上一次连接的socket（重连时），避免泄漏
        if (this.socket != null) {
            try {
                this.socket.close();
            } catch (IOException e) {
                // 已断开的socket，关闭失败可忽略
            }
        }
        this.socket = new LocalSocket();

        try {
            Log.i("NZ_MSG_TRANS", "socket path:msg_trans_app_socket");
            // Abstract-namespace name, not a file path, so no socket file needs to exist on disk.
            this.socket.connect(new LocalSocketAddress("msg_trans_app_socket", LocalSocketAddress.Namespace.ABSTRACT));
            Log.i("NZ_MSG_TRANS", "connect server ok");
            this.markConnected();

            // 1.发送注册包
            this.sendRegister();

            // 2.读消息线程
            MsgReadTask msgReadTask = new MsgReadTask(this);
            new Thread(msgReadTask).start();

            // 3.心跳任务
            MsgHeartbeatTask msgHeartbeatTask = new MsgHeartbeatTask(this);
            new Thread(msgHeartbeatTask).start();

            return true;
        } catch (Exception e) {
            Log.e("NZ_MSG_TRANS", "connect fail:" + e.toString());
            synchronized (this) {
                this.connected = false;
            }

            // 通知连接失败
            Message message = this.handler.obtainMessage();
            // what -1 marks a connection failure for the main-looper handler, and the connected
            // flag is already false when it is posted.
            message.what = -1;
            this.handler.sendMessage(message);
            // init ignores this result and still returns true.
            return false;
        }
    }

    /**
     * 发送注册消息
     */
    public final void sendRegister() {
        // When the socket is not connected, no register packet is queued.
        if (!this.socket.isConnected()) {
            return;
        }

        MsgTransVo vo = new MsgTransVo();
        NzMsgObj nzMsgObj = new NzMsgObj();
        nzMsgObj.setService(this.service);
        nzMsgObj.setMsg("register");
        nzMsgObj.setTs(System.currentTimeMillis());

        JSONObject msgJson = new JSONObject();
        try {
            msgJson.put("service", nzMsgObj.getService());
            msgJson.put("msg", nzMsgObj.getMsg());
            msgJson.put("ts", nzMsgObj.getTs());
        } catch (JSONException e) {
            Log.e("NZ_MSG_TRANS", "parse msg error", new Throwable(e));
            return;
        }

        String msg = msgJson.toString();
        // length counts bytes of the JSON text in the default charset, not chars, so a non-ASCII
        // service name adds more than one per character.
        byte[] msgBytes = msg.getBytes();
        vo.type = REGISTER_TYPE;
        vo.length = msgBytes.length;
        vo.message = msg;
        MsgSendTask sendTask = new MsgSendTask(this, vo);
        this.executor.execute(sendTask);
    }

    /**
     * 线程安全，是否重连中的修改
     */
    public final synchronized void resetReconnecting() {
        this.reconnecting = false;
    }

    /**
     * 线程安全，是否重连中的修改
     */
    public static void setReconnecting(MsgTransCore msgTransCore, boolean reconnecting) {
        // Locks the given instance, so it excludes resetReconnecting and markConnected just like a
        // synchronized instance method would.
        synchronized (msgTransCore) {
            msgTransCore.reconnecting = reconnecting;
        }
    }

    /**
     * 线程安全，是否连接中的修改
     */
    public final synchronized void markConnected() {
        this.connected = true;
    }

    /**
     * 线程安全，是否连接中的修改
     */
    public static void markDisconnected(MsgTransCore msgTransCore) {
        synchronized (msgTransCore) {
            msgTransCore.connected = false;
        }
    }
}
