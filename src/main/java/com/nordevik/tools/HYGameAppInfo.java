package com.nordevik.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class HYGameAppInfo {

    /** 渠道应用id (juhe_config.xml 的 HYGame_AppId) */
    public static String getAppId(Context context) {
        return HYGameXmlTools.readXmlMsg(context, "juhe_config.xml", "HYGame_AppId");
    }

    /** 推广渠道id (juhe_config.xml 的 HYGame_Promote_Id) */
    public static String getPromoteId(Context context) {
        return HYGameXmlTools.readXmlMsg(context, "juhe_config.xml", "HYGame_Promote_Id");
    }

    /** 读取AndroidManifest.xml中的meta-data, 没有时为null */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("kxd", "getMetaData " + key + " error", e);
        }
        return null;
    }
}
