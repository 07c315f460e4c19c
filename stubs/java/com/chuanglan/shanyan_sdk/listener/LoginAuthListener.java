package com.chuanglan.shanyan_sdk.listener;

/** Stand-in for the ShanYan SDK's LoginAuthListener (carrier one-key sign-in): the answer of OneKeyLoginManager. */
public interface LoginAuthListener {
    void getLoginTokenStatus(int code, String result);
}
