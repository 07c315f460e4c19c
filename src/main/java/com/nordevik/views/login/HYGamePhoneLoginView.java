package com.nordevik.views.login;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.nordevik.ctrls.HYGameLoginCtrl;
import com.nordevik.interfaces.HYGameCommonResult;
import com.nordevik.tools.HYGameClickTool;
import com.nordevik.utils.HYGameUtils;
import com.nordevik.views.HYGameCodeCountDown;
import com.nordevik.views.activitys.ContainerActivity;
import com.nordevik.views.zdy.HYGameEditText;

/** 手机号+短信验证码登录, 新手机号自动注册 */
public class HYGamePhoneLoginView extends HYGameLoginView {

    private HYGameEditText nordevik_phone_login_et_phone; //手机号
    private HYGameEditText nordevik_phone_login_et_code; //短信验证码
    private View nordevik_phone_login_ll_pic_code; //图形验证码布局
    private ImageView nordevik_phone_login_iv_pic; //图形验证码图片
    private HYGameEditText nordevik_phone_login_et_pic_code; //图形验证码
    private HYGameCodeCountDown countDown;

    public HYGamePhoneLoginView(final ContainerActivity activity, Bundle savedInstanceState) {
        super(activity);
        activity.setContentView(getIdentifier("nordevik_phone_login_view", "layout"));
        nordevik_phone_login_et_phone = find("nordevik_phone_login_et_phone");
        nordevik_phone_login_et_code = find("nordevik_phone_login_et_code");
        nordevik_phone_login_ll_pic_code = find("nordevik_phone_login_ll_pic_code");
        nordevik_phone_login_iv_pic = find("nordevik_phone_login_iv_pic");
        nordevik_phone_login_et_pic_code = find("nordevik_phone_login_et_pic_code");

        //获取短信验证码
        countDown = new HYGameCodeCountDown(find("nordevik_phone_login_bt_getCode"), new Runnable() {
            @Override
            public void run() {
                getCode("");
            }
        });

        //图形验证码: 点图片换一张, 确定后带着它重新获取短信验证码
        HYGameClickTool.bind(nordevik_phone_login_iv_pic, new Runnable() {
            @Override
            public void run() {
                getPicCode();
            }
        }, true);
        HYGameClickTool.bind(find("nordevik_phone_login_bt_pic_submit"), new Runnable() {
            @Override
            public void run() {
                getCode(nordevik_phone_login_et_pic_code.getText().toString().trim());
            }
        }, true);

        //登录
        HYGameClickTool.bind(find("nordevik_phone_login_bt_login"), new Runnable() {
            @Override
            public void run() {
                String code = input(nordevik_phone_login_et_code, "nordevik_no_code");
                if (code != null) {
                    HYGameLoginCtrl.instance().loginByPhoneAndCode(activity, phone(), code, loginCb);
                }
            }
        }, true);
    }

    private String phone() {
        return nordevik_phone_login_et_phone.getText().toString().trim();
    }

    private void getCode(String captcha) {
        HYGameLoginCtrl.instance().getPhoneLoginCode(activity, phone(), captcha, new HYGameCommonResult() {
            @Override
            public void onSuccess(String info) {
                nordevik_phone_login_ll_pic_code.setVisibility(View.GONE);
                countDown.begin();
            }

            @Override
            public void onFailed(String info) {
                if (info.equals("401")) {
                    getPicCode();
                } else {
                    HYGameUtils.showToastAtSDK(activity, info, 2, 3);
                }
            }
        });
    }

    private void getPicCode() {
        HYGameLoginCtrl.instance().getPicCodeCtrl(activity, new HYGameCommonResult() {
            @Override
            public void onSuccess(String image) {
                byte[] bytes = Base64.decode(image.substring(image.indexOf(',') + 1), Base64.DEFAULT);
                nordevik_phone_login_iv_pic.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                nordevik_phone_login_et_pic_code.setText("");
                nordevik_phone_login_ll_pic_code.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailed(String msg) {
                HYGameUtils.showToastAtSDK(activity, msg, 2, 3);
            }
        });
    }

    @Override
    public void onDestory() {
        countDown.cancel();
    }
}
