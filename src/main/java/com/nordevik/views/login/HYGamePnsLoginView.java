package com.nordevik.views.login;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.nordevik.ctrls.HYGameChuangLanPnsLoginCtrl;
import com.nordevik.ctrls.HYGameDataUploadCtrl;
import com.nordevik.tools.HYGameClickTool;
import com.nordevik.views.activitys.ContainerActivity;

public class HYGamePnsLoginView extends HYGameLoginView {

    public HYGamePnsLoginView(final ContainerActivity activity, Bundle savedInstanceState) {
        super(activity);
        activity.setContentView(getIdentifier("nordevik_pns_login_view", "layout"));
        final HYGameChuangLanPnsLoginCtrl ctrl = HYGameChuangLanPnsLoginCtrl.instance();

        //本机号码(掩码)和运营商
        ((TextView) find("nordevik_pns_login_tv_number")).setText(ctrl.getNumber());
        ((TextView) find("nordevik_pns_login_tv_slogan")).setText(ctrl.getTelecom());

        //运营商协议
        TextView nordevik_pns_login_tv_protocol = find("nordevik_pns_login_tv_protocol");
        nordevik_pns_login_tv_protocol.setText("《" + ctrl.getPnsProtocolName() + "》");
        bindAgreement(nordevik_pns_login_tv_protocol, ctrl.getPnsProtocolUrl(), ctrl.getPnsProtocolName());

        HYGameDataUploadCtrl.instance().upLoadPnsLogin(activity, "open");

        //一键登录
        HYGameClickTool.bind(find("nordevik_pns_login_bt_login"), new Runnable() {
            @Override
            public void run() {
                HYGameDataUploadCtrl.instance().upLoadPnsLogin(activity, "login");
                ctrl.clPnsLoginAuth(activity, loginResult);
            }
        }, true);

        //其他方式登录: 手机验证码登录
        HYGameClickTool.bind(find("nordevik_pns_login_tv_other"), new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, ContainerActivity.class);
                intent.putExtra("FUNCTION_CODE", 4);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
                activity.finish();
            }
        }, false);
    }
}
