/*
 * Plain holder for one message: target service, text and a millisecond timestamp, with getters,
 * setters and a debug string.
 */
package com.nz.msgtranslib;

public class NzMsgObj {
    // 跟哪个服务通信
    private String service;
    // 消息内容
    private String msg;
    // 毫秒级时间戳
    private long ts;

    public String getMsg() {
        return msg;
    }

    public String getService() {
        return service;
    }

    public long getTs() {
        return ts;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setService(String service) {
        this.service = service;
    }

    /**
     * NzMsgTransSdk.sendMsg treats 0 as unset and stamps the current time instead.
     */
    public void setTs(long ts) {
        this.ts = ts;
    }

    @Override
    public String toString() {
        return "NzMsgObj{" +
                "service='" + service + '\'' +
                ", msg='" + msg + '\'' +
                ", ts=" + ts +
                '}';
    }
}
