package com.nordevik.views.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.nordevik.interfaces.HYGameCommonResult;
import com.nordevik.tools.HYGameClickTool;
import com.nordevik.utils.HYGameUtils;
import com.nordevik.views.HYGameContainerView;
import com.nordevik.views.activitys.ContainerActivity;

/** 登录界面: 登录必须完成(屏蔽返回键), 可打开协议页 */
public abstract class HYGameLoginView extends HYGameContainerView {

    protected HYGameLoginView(ContainerActivity activity) {
        super(activity);
    }

    //登录结果: 成功提示欢迎并关闭界面, 失败提示原因
    protected final HYGameCommonResult loginResult = new HYGameCommonResult() {
        @Override
        public void onSuccess(String welcome) {
            HYGameUtils.showToast(activity, welcome, 1);
            activity.finish();
        }

        @Override
        public void onFailed(String msg) {
            HYGameUtils.showToast(activity, msg, 3);
        }
    };

    protected <T extends View> T find(String idName) {
        return activity.findViewById(getIdentifier(idName, "id"));
    }

    //点击打开协议页
    protected void bindAgreement(View view, final String url, final String title) {
        HYGameClickTool.bind(view, new Runnable() {
            @Override
            public void run() {
                if (url != null) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("FUNCTION_CODE", 3);
                    bundle.putString("SJXY_URL", url);
                    bundle.putString("SJXY_TITLE", title);
                    intent.putExtras(bundle);
                    intent.setClass(activity, ContainerActivity.class);
                    activity.startActivityForResult(intent, 2);
                    activity.overridePendingTransition(0, 0);
                }
            }
        }, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }
}
