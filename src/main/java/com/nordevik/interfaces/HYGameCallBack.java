package com.nordevik.interfaces;

import org.json.JSONObject;

/** 渠道SDK回调给游戏(聚合层)的结果 */
public interface HYGameCallBack {
    void onInitSuccess(String info);

    void onInitFailed(String code, String msg, String extra);

    void onLoginSuccess(String userId, String accessToken, String userName);

    void onLoginFailed(String code, String msg, String extra);

    void onLogoutSuccess();

    void onPaySuccess(JSONObject result);

    void onPayFailed(String code, String msg, String extra);
}
