package com.chuanglan.shanyan_sdk.listener;

/** Stand-in for the ShanYan SDK's GetPhoneInfoListener (carrier one-key sign-in): the answer of OneKeyLoginManager. */
public interface GetPhoneInfoListener {
    void getPhoneInfoStatus(int code, String result);
}
