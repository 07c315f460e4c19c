package com.nordevik.tools;

import android.app.Activity;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.nordevik.interfaces.HYGameCb;
import com.nordevik.utils.HYGameUtils;

import java.util.UUID;

public class HYGameDeviceInfo {

    private static final HYGameDeviceInfo info = new HYGameDeviceInfo();
    private String oaid;

    public static HYGameDeviceInfo instance() {
        return info;
    }

    public void setOAID(String oaid) {
        this.oaid = oaid;
    }

    /** 设备上没有OAID服务, 使用游戏传入的OAID(可为空) */
    public void initOaid(Activity activity, HYGameCb cb) {
        Log.d("kxd", "initOaid oaid = " + oaid);
        cb.complete();
    }

    /** 设备标识: OAID, 没有时ANDROID_ID, 都没有时本机生成并保存的UUID */
    public String getDeviceId(Activity activity) {
        if (!HYGameUtils.checkEmpty(oaid)) {
            return oaid;
        }
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!HYGameUtils.checkEmpty(androidId)) {
            return androidId;
        }
        SharedPreferences sp = activity.getSharedPreferences("SJ_SETTINGS", 0);
        String id = sp.getString("DEVICE_ID", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("DEVICE_ID", id).apply();
        }
        return id;
    }
}
