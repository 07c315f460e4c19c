package com.chuanglan.shanyan_sdk.listener;

/**
 * The interface Auth callbacks. 认证结果回调
 */
public interface AuthCallbacks {

    void authSuccessed(int index, int code, String message, String appId, int env, String operatorType, long time, long waitTime, long waitLodingViewTime);

    void authFailed(int index, int code, String message, String appId, int env, String operatorType, long time, long waitTime, long waitLodingViewTime);
}
