package com.nordevik.utils;

/** 本机登录过的账号, 最近登录的排在前面 */
public class HYGameUserInfo implements Comparable<HYGameUserInfo> {

    private final String username;
    private final String password;
    private final long loginTime;

    public HYGameUserInfo(String username, String password, long loginTime) {
        this.username = username;
        this.password = password;
        this.loginTime = loginTime;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public int compareTo(HYGameUserInfo other) {
        return Long.compare(other.loginTime, loginTime);
    }
}
