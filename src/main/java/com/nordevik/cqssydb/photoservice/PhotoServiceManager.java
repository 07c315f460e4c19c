/*
 * Stores callback target names and crop settings from a JSON string in static fields shared by all
 * instances, then starts PhotoServicePlugin from the given activity. Width and height are parsed
 * only when cropping is on, so otherwise the earlier values stay. A crop request with both sizes
 * zero is logged and nothing is started.
 */
package com.nordevik.cqssydb.photoservice;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoServiceManager extends Activity {

    /**
     * 是否需要裁切
     */
    public static boolean isCut;
    /**
     * 裁切宽
     */
    public static int cutWidth;
    /**
     * 裁切高
     */
    public static int cutHeight;
    /**
     * 回调的GameObj名
     */
    public static String gameObjName = "";

    /**
     * 处理完毕，回调的方法名
     */
    public static String methodName = "";

    /**
     * 保存回调信息和裁切参数，然后打开图片处理界面
     */
    public void registerPhotoReceiver(Activity activity, String receiverObjName, String receiverMethodName,
                                      String cutParams) {
        gameObjName = receiverObjName;
        methodName = receiverMethodName;

        try {
            JSONObject json = new JSONObject(cutParams);
            // Cropping is on only when "cut" is the string "1". A missing key throws
            // JSONException, which skips the parsing and leaves isCut as it was.
            if (json.getString("cut").equals("1"))
                isCut = true;
            else
                isCut = false;
            if (isCut) {
                cutWidth = Integer.parseInt(json.getString("cutWidth"));
                cutHeight = Integer.parseInt(json.getString("cutHeight"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // For example, cut "1" with width 0 and height 0 stops here, while width 0 with height 200
        // still opens the screen.
        if (isCut && (cutWidth == 0 && cutHeight == 0)) {
            Log.i(PhotoServicePlugin.TAG, "图片裁切大小为0");
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, PhotoServicePlugin.class);
        activity.startActivity(intent);
    }
}
