package com.nordevik.android.platform.utils;

import android.util.Log;

public class SDKUtils {

    /** 调试日志开关, Unity 登录时传 openlog=1 打开 */
    public static boolean isOpenLog = false;

    public static void LogInfo(String msg) {
        if (isOpenLog) {
            Log.i("kxd", String.valueOf(msg));
        }
    }

    public static void LogError(String msg) {
        Log.e("kxd", String.valueOf(msg));
    }
}
