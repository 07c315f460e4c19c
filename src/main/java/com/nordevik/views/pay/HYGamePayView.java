package com.nordevik.views.pay;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nordevik.ctrls.HYGamePayCtrl;
import com.nordevik.interfaces.HYGameCommonResult;
import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.tools.HYGameClickTool;
import com.nordevik.tools.HYGameRes;
import com.nordevik.tools.HYGameWebApi;
import com.nordevik.utils.HYGameUtils;
import com.nordevik.views.HYGameContainerView;
import com.nordevik.views.activitys.ContainerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class HYGamePayView extends HYGameContainerView {

    private String hyOrderId; //渠道订单号
    private WebView nordevik_pay_webview; //支付页
    private boolean closed = false; //已关闭, 只查询一次订单

    public HYGamePayView(final ContainerActivity activity, Bundle savedInstanceState) {
        super(activity);
        hyOrderId = activity.getIntent().getExtras().getString("HYGame_Order_Id");
        activity.setContentView(getIdentifier("nordevik_pay_view", "layout"));
        nordevik_pay_webview = activity.findViewById(getIdentifier("nordevik_pay_webview", "id"));
        nordevik_pay_webview.getSettings().setJavaScriptEnabled(true);
        nordevik_pay_webview.setWebViewClient(new WebViewClient());

        //关闭支付页
        HYGameClickTool.bind(activity.findViewById(getIdentifier("nordevik_pay_close", "id")), new Runnable() {
            @Override
            public void run() {
                closePay();
            }
        }, false);

        //取订单的支付页地址
        HYGameWebApi.getInstance().nordevikPayUrl(activity, hyOrderId, new HYGameWebResult() {
            @Override
            public void result(String res) {
                if (res == null) {
                    HYGameUtils.showToast(activity, HYGameRes.instance().getString(activity, "nordevik_hosturl_error"), 3);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(res);
                    if (json.optBoolean("success")) {
                        nordevik_pay_webview.loadUrl(json.optJSONObject("data").optString("pay_url"));
                    } else {
                        HYGameUtils.showToast(activity, json.optString("msg"), 3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //关闭后查询订单是否已支付, 结果由HYGamePayCtrl回调游戏
    private void closePay() {
        if (closed) {
            return;
        }
        closed = true;
        HYGamePayCtrl.instance().checkOrderSuccess(activity, hyOrderId, new HYGameCommonResult() {
            @Override
            public void onSuccess(String info) {
                HYGameUtils.showToast(activity, info, 1);
                activity.finish();
            }

            @Override
            public void onFailed(String info) {
                HYGameUtils.showToast(activity, info, 3);
                activity.finish();
            }
        });
    }

    //返回键: 支付页能后退则后退, 否则关闭
    @Override
    public boolean onBackPressed() {
        if (nordevik_pay_webview.canGoBack()) {
            nordevik_pay_webview.goBack();
        } else {
            closePay();
        }
        return true;
    }

    @Override
    public void onDestory() {
        nordevik_pay_webview.destroy();
    }
}
