/*
 * Plain packet holder: a type code, the message's byte length and its JSON text, with a debug
 * string.
 */
package com.nz;

public final class MsgTransVo {
    public int type;
    public int length;
    public String message;

    @Override
    public String toString() {
        return "NzMsgTransVo{" +
                "type=" + type +
                ", len=" + length +
                ", msg='" + message + '\'' +
                '}';
    }
}
