package com.nordevik.interfaces;

/** 网络请求结果, 在主线程回调; res为null表示网络错误 */
public interface HYGameWebResult {
    void result(String res);
}
