package com.nordevik.interfaces;

/** 实名认证结果 */
public interface HYGameSmrzResult {
    void onSuccess(String info);

    void onFailed(String info);
}
