package com.chuanglan.shanyan_sdk;

import android.content.Context;

import java.util.Map;

/**
 * The type Post request. POST请求
 */
public class PostRequest extends BaseRequest {

    /**
     * Instantiates a new Post request.
     *  @param url the url
     * @param context the context
     */
    public PostRequest(String url,Context context) {
        super(url , context);
    }

    /**
     * Post.
     *
     * @param params the params
     * @param callBack the call back
     * @param isNeedLog the is need log
     * @param requestId the request id
     */
    public void post(Map params, RequestCallback callBack, Boolean isNeedLog, String requestId) {
        request(HttpMethod.POST, params, callBack, isNeedLog,requestId);
    }
}
