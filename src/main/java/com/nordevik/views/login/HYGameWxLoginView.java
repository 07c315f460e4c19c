package com.nordevik.views.login;

import android.os.Bundle;

import com.nordevik.ctrls.HYGameWechatCtrl;
import com.nordevik.tools.HYGameClickTool;
import com.nordevik.views.activitys.ContainerActivity;

public class HYGameWxLoginView extends HYGameLoginView {

    public HYGameWxLoginView(final ContainerActivity activity, Bundle savedInstanceState) {
        super(activity);
        activity.setContentView(getIdentifier("nordevik_wx_login_view", "layout"));

        //微信授权, 微信的回答经WXEntryActivity回到HYGameWechatCtrl登录
        HYGameClickTool.bind(find("nordevik_wx_login_bt_login"), new Runnable() {
            @Override
            public void run() {
                HYGameWechatCtrl.instance().startWechatLogin(activity, loginResult);
            }
        }, true);
    }
}
