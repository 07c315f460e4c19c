package com.nordevik.android.platform;

import android.app.Activity;
import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.nordevik.android.platform.utils.SDKUtils;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/** 刘海屏尺寸: 取窗口的 DisplayCutout, 以 CODE_NOTCH_SIZE 发给 Unity (没有刘海时宽高为0) */
public class DeviceNotchSize {

    public void GetAndroidNotchSize(Activity activity, String gameObject, String method) {
        int width = 0;
        int height = 0;
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout != null) {
            for (Rect rect : cutout.getBoundingRects()) {
                width = Math.max(width, rect.width());
                height = Math.max(height, rect.height());
            }
        }
        SDKUtils.LogInfo("notch size " + width + "x" + height);
        try {
            JSONObject dataObj = new JSONObject();
            dataObj.put("width", width);
            dataObj.put("height", height);
            JSONObject resultObj = new JSONObject();
            resultObj.put("resultCode", MainActivity.CODE_NOTCH_SIZE);
            resultObj.put("data", dataObj);
            UnityPlayer.UnitySendMessage(gameObject, method, resultObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
