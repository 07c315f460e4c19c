package com.chuanglan.shanyan_sdk;

/**
 * The interface Request callback. 请求结果回调, on the main thread
 */
public interface RequestCallback {

    /**
     * The server answered with HTTP 200.
     *
     * @param response the response body
     */
    void onSuccess(String response);

    /**
     * The request failed.
     *
     * @param code the HTTP status, or -1 when the server could not be reached or its answer could not be read
     * @param message the error message
     */
    void onFailure(int code, String message);
}
