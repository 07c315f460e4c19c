package com.chuanglan.shanyan_sdk.listener;

/** Stand-in for the ShanYan SDK's InitListener (carrier one-key sign-in): the answer of OneKeyLoginManager. */
public interface InitListener {
    void getInitStatus(int code, String result);
}
