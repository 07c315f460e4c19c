package com.nordevik.views;

import android.content.Intent;
import android.view.KeyEvent;

import com.nordevik.interfaces.IContainerView;
import com.nordevik.views.activitys.ContainerActivity;

/** ContainerActivity 中界面的默认实现: 不处理按键和回调 */
public abstract class HYGameContainerView implements IContainerView {

    protected final ContainerActivity activity;

    protected HYGameContainerView(ContainerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestory() {
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    //获取资源
    @Override
    public int getIdentifier(String name, String type) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }
}
