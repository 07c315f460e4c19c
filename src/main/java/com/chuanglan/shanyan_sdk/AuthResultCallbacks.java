package com.chuanglan.shanyan_sdk;

import android.os.SystemClock;

import com.chuanglan.shanyan_sdk.listener.AuthCallbacks;

public class AuthResultCallbacks implements AuthCallbacks {

    @Override
    public void authSuccessed(int index, int code, String message, String appId, int env, String operatorType, long time, long waitTime,long waitLodingViewTime) {
        long loadingViewElapsed = SystemClock.uptimeMillis() - waitLodingViewTime;
        long waitElapsed = SystemClock.uptimeMillis() - waitTime;
        AuthConstants.authStatus.set(AuthConstants.statusSucceeded);
        ReportManager.getInstance().reportAuthResult(index, code, message, appId, operatorType, 11, AuthConstants.statusSucceeded, time, waitElapsed, loadingViewElapsed);
    }

    @Override
    public void authFailed(int index, int code, String message, String appId, int env, String operatorType, long time, long waitTime,long waitLodingViewTime) {
        String error = CommonUtils.buildErrorMessage(code, appId, message);
        long loadingViewElapsed = SystemClock.uptimeMillis() - waitLodingViewTime;
        long waitElapsed = SystemClock.uptimeMillis() - waitTime;
        AuthConstants.authStatus.set(AuthConstants.statusFailed);
        ReportManager.getInstance().reportAuthResult(index, code, error, appId, operatorType, 11, AuthConstants.statusFailed, time, waitElapsed, loadingViewElapsed);
    }

}
