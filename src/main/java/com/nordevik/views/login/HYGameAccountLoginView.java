package com.nordevik.views.login;

import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nordevik.ctrls.HYGameLoginCtrl;
import com.nordevik.ctrls.HYGamePolicyController;
import com.nordevik.interfaces.HYGameCommonResult;
import com.nordevik.interfaces.HYGameUserCb;
import com.nordevik.tools.HYGameClickTool;
import com.nordevik.tools.HYGameRes;
import com.nordevik.utils.HYGameImp;
import com.nordevik.utils.HYGameUtils;
import com.nordevik.views.activitys.ContainerActivity;
import com.nordevik.views.zdy.HYGameEditText;

public class HYGameAccountLoginView extends HYGameLoginView {

    private HYGameEditText nordevik_account_login_et_account; //账号
    private HYGameEditText nordevik_account_login_et_password; //密码
    private CheckBox nordevik_account_login_checkbox; //同意协议

    public HYGameAccountLoginView(final ContainerActivity activity, Bundle savedInstanceState) {
        super(activity);
        activity.setContentView(getIdentifier("nordevik_account_login_view", "layout"));
        nordevik_account_login_et_account = activity.findViewById(getIdentifier("nordevik_account_login_et_account", "id"));
        nordevik_account_login_et_password = activity.findViewById(getIdentifier("nordevik_account_login_et_password", "id"));
        nordevik_account_login_checkbox = activity.findViewById(getIdentifier("nordevik_account_login_checkbox", "id"));
        nordevik_account_login_checkbox.setChecked(HYGameImp.instance().getDefaultCheckedStatus() || HYGamePolicyController.instance().getPolicyStatus(activity));

        //登录
        Button nordevik_account_login_bt_login = activity.findViewById(getIdentifier("nordevik_account_login_bt_login", "id"));
        HYGameClickTool.bind(nordevik_account_login_bt_login, new Runnable() {
            @Override
            public void run() {
                if (checkInput()) {
                    HYGameLoginCtrl.instance().login(activity, account(), password(), loginCb);
                }
            }
        }, true);

        //注册后登录
        TextView nordevik_account_login_tv_register = activity.findViewById(getIdentifier("nordevik_account_login_tv_register", "id"));
        HYGameClickTool.bind(nordevik_account_login_tv_register, new Runnable() {
            @Override
            public void run() {
                if (checkInput()) {
                    HYGameLoginCtrl.instance().register(activity, account(), password(), null, false, new HYGameUserCb() {
                        @Override
                        public void onSuccess(String username, String password, String userid, String token, String isBindPhone, String isIdentity) {
                            HYGameLoginCtrl.instance().login(activity, username, password, loginCb);
                        }

                        @Override
                        public void onFailed(String msg) {
                            HYGameUtils.showToast(activity, msg, 3);
                        }
                    });
                }
            }
        }, true);

        //快速游戏
        TextView nordevik_account_login_tv_quick = activity.findViewById(getIdentifier("nordevik_account_login_tv_quick", "id"));
        HYGameClickTool.bind(nordevik_account_login_tv_quick, new Runnable() {
            @Override
            public void run() {
                if (!checkAgree()) {
                    return;
                }
                HYGameLoginCtrl.instance().startQuickLogin(activity, new HYGameCommonResult() {
                    @Override
                    public void onSuccess(String username) {
                        loginCb.onSuccess(username, "", "", "", "", "");
                    }

                    @Override
                    public void onFailed(String msg) {
                        loginCb.onFailed(msg);
                    }
                });
            }
        }, true);

        //用户协议、隐私政策
        bindAgreement("nordevik_account_login_tv_agreement", HYGameImp.instance().getUserAgentUrl(), "nordevik_yhxy");
        bindAgreement("nordevik_account_login_tv_privacy", HYGameImp.instance().getPrivacyUrl(), "nordevik_yszc");
    }

    private final HYGameUserCb loginCb = new HYGameUserCb() {
        @Override
        public void onSuccess(String username, String password, String userid, String token, String isBindPhone, String isIdentity) {
            HYGameUtils.showToast(activity, String.format(HYGameRes.instance().getString(activity, "nordevik_welcome_back"), username), 1);
            activity.finish();
        }

        @Override
        public void onFailed(String msg) {
            HYGameUtils.showToast(activity, msg, 3);
        }
    };

    private String account() {
        return nordevik_account_login_et_account.getText().toString().trim();
    }

    private String password() {
        return nordevik_account_login_et_password.getText().toString().trim();
    }

    private boolean checkAgree() {
        if (!nordevik_account_login_checkbox.isChecked()) {
            HYGameUtils.showToastAtSDK(activity, HYGameRes.instance().getString(activity, "nordevik_agree_toast"), 2, 3);
        }
        return nordevik_account_login_checkbox.isChecked();
    }

    private boolean checkInput() {
        if (account().length() == 0) {
            HYGameUtils.showToastAtSDK(activity, HYGameRes.instance().getString(activity, "nordevik_no_account"), 2, 3);
            return false;
        }
        if (password().length() == 0) {
            HYGameUtils.showToastAtSDK(activity, HYGameRes.instance().getString(activity, "nordevik_no_password"), 2, 3);
            return false;
        }
        return checkAgree();
    }

    private void bindAgreement(String idName, String url, String titleName) {
        bindAgreement(find(idName), url, HYGameRes.instance().getString(activity, titleName));
    }
}
