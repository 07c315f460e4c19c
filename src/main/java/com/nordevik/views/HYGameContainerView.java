package com.nordevik.views;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.nordevik.interfaces.IContainerView;
import com.nordevik.tools.HYGameRes;
import com.nordevik.utils.HYGameUtils;
import com.nordevik.views.activitys.ContainerActivity;

import org.json.JSONException;
import org.json.JSONObject;

/** ContainerActivity 中界面的默认实现: 不处理按键和回调 */
public abstract class HYGameContainerView implements IContainerView {

    protected final ContainerActivity activity;

    protected HYGameContainerView(ContainerActivity activity) {
        this.activity = activity;
    }

    protected <T extends View> T find(String idName) {
        return activity.findViewById(getIdentifier(idName, "id"));
    }

    /** 输入框的内容; 为空时提示名为 emptyMsg 的字符串并返回null */
    protected String input(TextView editText, String emptyMsg) {
        String text = editText.getText().toString().trim();
        if (text.length() == 0) {
            HYGameUtils.showToastAtSDK(activity, HYGameRes.instance().getString(activity, emptyMsg), 2, 3);
            return null;
        }
        return text;
    }

    /** 服务器应答成功时返回应答, 否则提示网络错误或服务器的msg并返回null */
    protected JSONObject answer(String res) {
        String msg = HYGameRes.instance().getString(activity, "nordevik_hosturl_error");
        if (res != null) {
            try {
                JSONObject json = new JSONObject(res);
                if (json.optBoolean("success")) {
                    return json;
                }
                msg = json.optString("msg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        HYGameUtils.showToastAtSDK(activity, msg, 2, 3);
        return null;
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
