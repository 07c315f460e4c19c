package com.nordevik.interfaces;

public interface HYGameWxLoginCallBack {
    void onLoginSuccess(String code);

    void onLoginFail(String msg);
}
