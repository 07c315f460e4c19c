package com.nordevik.utils;

import android.app.Activity;
import android.content.Context;

import com.nordevik.interfaces.HYGameCommonResult;
import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.tools.HYGameWebApi;
import com.nordevik.tools.HYGameXmlTools;

import java.io.File;

public class HYGameConstants {

    /** 聚合服务器地址, 以"/"结尾 */
    public static String JH_SERVER_URL_USE;
    /** 渠道服务器地址, 以"/"结尾 */
    public static String HY_SERVER_URL_USE;
    /** SDK文件目录: 图片、登录记录 */
    public static String FILE_ROOT_PATH;

    /** 读取服务器地址并拉取初始化配置, 成功时回调配置json */
    public static void initHttpsUrl(Activity activity, final HYGameCommonResult cb) {
        JH_SERVER_URL_USE = HYGameXmlTools.readXmlMsg(activity, "juhe_config.xml", "JuHe_Server_Url");
        HY_SERVER_URL_USE = HYGameXmlTools.readXmlMsg(activity, "juhe_config.xml", "HYGame_Server_Url");
        HYGameWebApi.getInstance().nordevikInitConfig(activity, new HYGameWebResult() {
            @Override
            public void result(String res) {
                if (res == null) {
                    cb.onFailed("-403");
                } else {
                    cb.onSuccess(res);
                }
            }
        });
    }

    public static void initFileRootPath(Context context) {
        File root = new File(context.getFilesDir(), "sjsdk");
        root.mkdirs();
        FILE_ROOT_PATH = root.getPath();
    }
}
