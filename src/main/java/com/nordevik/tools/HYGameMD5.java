package com.nordevik.tools;

import java.security.MessageDigest;

public class HYGameMD5 {

    /** 32位大写MD5 */
    public static String upperCaseMd5(String str) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"))) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
