package com.nordevik.views.login;

import android.os.Bundle;
import android.widget.TextView;

import com.nordevik.ctrls.HYGameLoginCtrl;
import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.tools.HYGameClickTool;
import com.nordevik.tools.HYGameRes;
import com.nordevik.tools.HYGameWebApi;
import com.nordevik.views.HYGameCodeCountDown;
import com.nordevik.views.activitys.ContainerActivity;
import com.nordevik.views.zdy.HYGameEditText;

/** 设备验证: 账号在本设备首次登录时, 用发到绑定手机的验证码完成登录 */
public class HYGameDeviceVerificationView extends HYGameLoginView {

    private HYGameEditText nordevik_device_verification_et_code; //验证码
    private HYGameCodeCountDown countDown;

    public HYGameDeviceVerificationView(final ContainerActivity activity, Bundle savedInstanceState) {
        super(activity);
        activity.setContentView(getIdentifier("nordevik_device_verification_view", "layout"));
        final String username = activity.getIntent().getStringExtra("username");
        String phone = activity.getIntent().getStringExtra("phone");
        if (phone.length() == 11) {
            phone = phone.substring(0, 3) + "****" + phone.substring(7);
        }
        TextView nordevik_device_verification_tv_phone = find("nordevik_device_verification_tv_phone");
        nordevik_device_verification_tv_phone.setText(String.format(HYGameRes.instance().getString(activity, "nordevik_device_verification_msg1"), phone));
        nordevik_device_verification_et_code = find("nordevik_device_verification_et_code");

        //发验证码到绑定的手机
        countDown = new HYGameCodeCountDown(find("nordevik_device_verification_bt_getCode"), new Runnable() {
            @Override
            public void run() {
                HYGameWebApi.getInstance().nordevikDeviceVerificationCode(activity, username, new HYGameWebResult() {
                    @Override
                    public void result(String res) {
                        if (answer(res) != null) {
                            countDown.begin();
                        }
                    }
                });
            }
        });

        //验证通过后完成登录
        HYGameClickTool.bind(find("nordevik_device_verification_bt_confirm"), new Runnable() {
            @Override
            public void run() {
                String code = input(nordevik_device_verification_et_code, "nordevik_no_code");
                if (code == null) {
                    return;
                }
                HYGameWebApi.getInstance().nordevikDeviceVerification(activity, username, code, new HYGameWebResult() {
                    @Override
                    public void result(String res) {
                        if (answer(res) != null) {
                            activity.finish();
                            HYGameLoginCtrl.instance().getDeviceVerificationCb().complete();
                        }
                    }
                });
            }
        }, true);
    }

    @Override
    public void onDestory() {
        countDown.cancel();
    }
}
