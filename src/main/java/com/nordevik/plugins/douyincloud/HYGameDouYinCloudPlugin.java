package com.nordevik.plugins.douyincloud;

import android.app.Activity;
import android.util.Log;

import com.nordevik.utils.HYGameImp;
import com.nordevik.utils.HYGameSettings;

/** 抖音云游戏环境: 云端拉起游戏时带有 douyin_cloud_game 参数 */
public class HYGameDouYinCloudPlugin {

    private static final HYGameDouYinCloudPlugin plugin = new HYGameDouYinCloudPlugin();

    public static HYGameDouYinCloudPlugin getInstance() {
        return plugin;
    }

    public boolean checkDouYinCloudEnv() {
        Activity activity = HYGameSettings.instance().gameActivity;
        return activity != null && activity.getIntent().getBooleanExtra("douyin_cloud_game", false);
    }

    /** 云游戏登录由云端完成, 本包不带云端登录 */
    public void douYinCloudLogin() {
        Log.d("kxd", "douYinCloudLogin: not supported in this package");
        HYGameImp.instance().getHYGameCb().onLoginFailed("-1", "云游戏环境下不支持登录，请下载正式包", "");
    }
}
