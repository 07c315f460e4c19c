/*
 * Public entry point for sending string messages over a MsgTransCore connection. init creates the
 * core once and forwards to its init, and isConnected reads the core's flag under its monitor.
 * sendMsg stamps the message, checks its size, wraps it as a JSON packet of type 103 and queues it
 * on the core's single-thread executor.
 */
package com.nz.msgtranslib;

import android.net.LocalSocket;
import android.util.Log;

import com.nz.MsgSendTask;
import com.nz.MsgTransCore;
import com.nz.MsgTransVo;

import org.json.JSONException;
import org.json.JSONObject;

public class NzMsgTransSdk {
    private MsgTransCore nzSdkIns;
    private String LOG_TAG = "NZ_MSG_TRANS";

    /**
     * <b>通道接口</b></br>
     * <p>1.发送成功回调</p>
     * <p>2.接收消息</p>
     */
    public interface NzMsgTransInterface {
        // 发送成功回调
        void onMsgSendSuccess();
        // 返回结果
        void onReceiveMsg(NzMsgObj nzMsgObj);
    }

    /**
     * <b>初始化管道SDK</b></br>
     *
     * <p>0.本方法只能使用一次，无需外围加锁</br>
     *
     * <p>1.服务名service不能为空</br>
     *
     * <p>2.通道接口不能为空</br>
     *
     * <p>[param] service 服务名</br>
     *
     * <p>[param] msgTransHandler 通道接口</br>
     *
     * <p>[return] true:成功 false:失败</br>
     */
    public boolean init(String service, final NzMsgTransInterface msgTransHandler) {
        // The core rejects a second init once its socket is set, so later calls return false.
        if (this.nzSdkIns == null) {
            this.nzSdkIns = new MsgTransCore();
        }

        return this.nzSdkIns.init(service, msgTransHandler);
    }

    /**
     * <b>socket是否连接中</b></br>
     *
     * <p>[return] true:连接中 false未连接</br>
     */
    public boolean isConnected() {
        if (this.nzSdkIns == null) {
            Log.e(this.LOG_TAG, "isConnected: sdk not init");
            return false;
        }

        boolean connected;
        // Locks the core itself, which is the monitor its flag setters use.
        synchronized (this.nzSdkIns) {
            connected = this.nzSdkIns.connected;
        }

        return connected;
    }

    /**
     * <b>发送通道消息给目标处理方法</b></br>
     * <b>调用本接口前，接口是否可连接</b></br>
     *
     * <p>[param] nzMsgObj.msg 通信内容，只支持字符串</br>
     */
    public void sendMsg(NzMsgObj nzMsgObj) {
        if (this.nzSdkIns == null) {
            Log.e(this.LOG_TAG, "sendMsg: sdk not init");
            return;
        }

        LocalSocket socket = this.nzSdkIns.socket;
        if (socket == null || !socket.isConnected()) {
            Log.e("NZ_MSG_TRANS", "socket is not connect");
            return;
        }

        try {
            if (nzMsgObj.getTs() == 0) {
                nzMsgObj.setTs(System.currentTimeMillis());
            }

            // The limit is 1048576 bytes (1 MiB) on the raw msg in the default charset; the JSON
            // packet adds escaping and the other fields, so it can be larger.
            if (nzMsgObj.getMsg().getBytes().length > 1048576) {
                Log.e("NZ_MSG_TRANS", "msg length more tan 1MB");
                return;
            }

            // Overwrites the caller's service with the one given at init, changing the passed
            // object.
            nzMsgObj.setService(this.nzSdkIns.service);

            JSONObject msgJson = new JSONObject();
            msgJson.put("service", nzMsgObj.getService());
            msgJson.put("msg", nzMsgObj.getMsg());
            msgJson.put("ts", nzMsgObj.getTs());

            String msg = msgJson.toString();
            byte[] msgBytes = msg.getBytes();
            MsgTransVo vo = new MsgTransVo();
            vo.type = 103;
            vo.length = msgBytes.length;
            vo.message = msg;
            MsgSendTask sendTask = new MsgSendTask(this.nzSdkIns, vo);
            // Queued behind the register packet and any earlier sends on the single-thread
            // executor, so packets leave in call order.
            this.nzSdkIns.executor.execute(sendTask);
        } catch (JSONException e) {
            Log.e("NZ_MSG_TRANS", "msg to json error", new Throwable(e));
        }
    }

    /**
     * <b>设置debug模式</b></br></br>
     *
     * <p>[param] debug true开启 false关闭
     */
    public void setDebug(boolean debug){
        // Before init this does nothing.
        if (this.nzSdkIns != null) {
            nzSdkIns.debug = debug;
        }
    }
}
