package com.nordevik.interfaces;

public interface HYGameCommonResult {
    void onSuccess(String info);

    void onFailed(String info);
}
