package com.chuanglan.shanyan_sdk;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The type Report manager. 上报认证结果
 */
public class ReportManager {

    private static final String TAG = "ShanYanTask";

    private static final ReportManager instance = new ReportManager();

    public static ReportManager getInstance() {
        return instance;
    }

    /**
     * Reports an auth result to {@link ApiUrls#logUrl}.
     */
    public void reportAuthResult(int index, int code, String message, String appId, String operatorType, int type, int status, long time, long waitElapsed, long loadingViewElapsed) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("index", String.valueOf(index));
        params.put("code", String.valueOf(code));
        params.put("message", message);
        params.put("appId", appId);
        params.put("operatorType", operatorType);
        params.put("type", String.valueOf(type));
        params.put("status", String.valueOf(status));
        params.put("time", String.valueOf(time));
        params.put("waitElapsed", String.valueOf(waitElapsed));
        params.put("loadingViewElapsed", String.valueOf(loadingViewElapsed));
        new PostRequest(ApiUrls.logUrl, null).post(params, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "reportAuthResult success " + response);
            }

            @Override
            public void onFailure(int code, String message) {
                Log.e(TAG, "reportAuthResult failed " + code + " " + message);
            }
        }, false, UUID.randomUUID().toString());
    }
}
