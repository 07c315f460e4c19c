package com.nordevik.views.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.nordevik.ctrls.HYGameBoxCtrl;
import com.nordevik.tools.HYGameClickTool;
import com.nordevik.tools.HYGameRes;
import com.nordevik.utils.HYGameSettings;
import com.nordevik.utils.HYGameUtils;

/** 盒子登录页: 打开游戏盒子(盒子带登录码拉起游戏), 或其他方式登录 */
public class BoxLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(HYGameRes.instance().getLayoutId(this, "nordevik_box_login_view"));

        HYGameClickTool.bind(findViewById(HYGameRes.instance().getId(this, "nordevik_box_login_bt_open")), new Runnable() {
            @Override
            public void run() {
                Intent box = getPackageManager().getLaunchIntentForPackage(HYGameBoxCtrl.BOX_PACKAGE);
                if (box == null) {
                    HYGameUtils.showToastAtSDK(BoxLoginActivity.this, HYGameRes.instance().getString(BoxLoginActivity.this, "nordevik_box_not_installed"), 2, 3);
                } else {
                    startActivity(box);
                    finish();
                }
            }
        }, true);

        //其他方式登录: 手机登录或账号登录
        HYGameClickTool.bind(findViewById(HYGameRes.instance().getId(this, "nordevik_box_login_tv_other")), new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(BoxLoginActivity.this, ContainerActivity.class);
                intent.putExtra("FUNCTION_CODE", HYGameSettings.instance().firstLoginType == 1 ? 4 : 1);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        }, false);
    }

    //登录必须完成, 屏蔽返回键
    @Override
    public void onBackPressed() {
    }
}
