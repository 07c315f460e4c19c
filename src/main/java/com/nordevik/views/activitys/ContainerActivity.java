package com.nordevik.views.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.nordevik.interfaces.IContainerView;
import com.nordevik.views.login.HYGameAccountLoginView;
import com.nordevik.views.login.HYGameAutoLoginView;
import com.nordevik.views.login.HYGamePnsLoginView;
import com.nordevik.views.login.HYGameWxLoginView;
import com.nordevik.views.pay.HYGamePayView;

/** SDK界面容器: 按 FUNCTION_CODE 承载一个界面 */
public class ContainerActivity extends Activity {

    private IContainerView containerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        switch (extras == null ? 0 : extras.getInt("FUNCTION_CODE")) {
            case 1: //账号登录
                containerView = new HYGameAccountLoginView(this, savedInstanceState);
                break;
            case 9: //自动登录
                containerView = new HYGameAutoLoginView(this, savedInstanceState);
                break;
            case 7: //支付
                containerView = new HYGamePayView(this, savedInstanceState);
                break;
            case 17: //微信登录
                containerView = new HYGameWxLoginView(this, savedInstanceState);
                break;
            case 18: //本机号码一键登录
                containerView = new HYGamePnsLoginView(this, savedInstanceState);
                break;
            default:
                finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return (containerView != null && containerView.onKeyDown(keyCode, event)) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (containerView == null || !containerView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (containerView != null) {
            containerView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        if (containerView != null) {
            containerView.onDestory();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (containerView != null) {
            containerView.onResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (containerView != null) {
            containerView.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (containerView != null) {
            containerView.onNewIntent(intent);
        }
    }
}
