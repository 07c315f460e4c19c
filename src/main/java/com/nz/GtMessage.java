/*
 * Holds one parsed reply from the socket: a result code that GtHandler treats as success only when
 * 0, plus the service name and message text.
 */
package com.nz;

public final class GtMessage {
    public int code;
    public String service;
    public String msg;

    public GtMessage() {
    }

    @Override
    public final String toString() {
        return "NzMsgObj{" +
                "code=" + code +
                ", service='" + service + '\'' +
                ", msg='" + msg + '\'' +
                ", ts=" + 0 +
                '}';
    }
}
