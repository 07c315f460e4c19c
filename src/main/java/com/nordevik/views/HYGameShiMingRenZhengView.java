package com.nordevik.views;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.tools.HYGameClickTool;
import com.nordevik.tools.HYGameWebApi;
import com.nordevik.utils.HYGameImp;
import com.nordevik.views.activitys.ContainerActivity;
import com.nordevik.views.zdy.HYGameEditText;

import org.json.JSONObject;

/** 实名认证: 姓名和身份证号提交服务器, 结果交给 HYGameImp.getHYGameSmrzCb() */
public class HYGameShiMingRenZhengView extends HYGameContainerView {

    private HYGameEditText nordevik_smrz_et_name; //真实姓名
    private HYGameEditText nordevik_smrz_et_id; //身份证号

    public HYGameShiMingRenZhengView(final ContainerActivity activity, Bundle savedInstanceState) {
        super(activity);
        activity.setContentView(getIdentifier("nordevik_smrz_view", "layout"));
        final String accessToken = activity.getIntent().getStringExtra("HYGame_AccessToken");
        nordevik_smrz_et_name = find("nordevik_smrz_et_name");
        nordevik_smrz_et_id = find("nordevik_smrz_et_id");
        TextView nordevik_smrz_tv_tip = find("nordevik_smrz_tv_tip");
        nordevik_smrz_tv_tip.setText(HYGameImp.instance().getShiMingRenZhengMessage());

        //关闭: HYGame_Identify_Flag 为1时必须实名, 不能关闭
        Button nordevik_smrz_close = find("nordevik_smrz_close");
        if (activity.getIntent().getIntExtra("HYGame_Identify_Flag", 0) == 1) {
            nordevik_smrz_close.setVisibility(View.GONE);
        }
        HYGameClickTool.bind(nordevik_smrz_close, new Runnable() {
            @Override
            public void run() {
                activity.finish();
                HYGameImp.instance().getHYGameSmrzCb().onFailed("close");
            }
        }, false);

        //提交
        HYGameClickTool.bind(find("nordevik_smrz_bt_submit"), new Runnable() {
            @Override
            public void run() {
                String name = input(nordevik_smrz_et_name, "nordevik_no_real_name");
                String idNumber = name == null ? null : input(nordevik_smrz_et_id, "nordevik_no_id_number");
                if (idNumber == null) {
                    return;
                }
                HYGameWebApi.getInstance().nordevikRealName(activity, accessToken, name, idNumber, new HYGameWebResult() {
                    @Override
                    public void result(String res) {
                        JSONObject json = answer(res);
                        if (json != null) {
                            activity.finish();
                            HYGameImp.instance().getHYGameSmrzCb().onSuccess(json.optString("msg"));
                        }
                    }
                });
            }
        }, true);
    }

    //只能用关闭按钮离开
    @Override
    public boolean onBackPressed() {
        return true;
    }
}
