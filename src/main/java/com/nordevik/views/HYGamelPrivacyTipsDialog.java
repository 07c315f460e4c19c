package com.nordevik.views;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.nordevik.interfaces.HYGameCb;
import com.nordevik.tools.HYGameClickTool;
import com.nordevik.tools.HYGameRes;

/** 未勾选协议时的提示框: 同意后回调complete */
public class HYGamelPrivacyTipsDialog extends Dialog {
    private final Activity activity;
    private final HYGameCb agreeCb;

    public HYGamelPrivacyTipsDialog(Activity activity, HYGameCb cb) {
        super(activity, HYGameRes.instance().getStyle(activity, "HYGame_Dialog"));
        this.activity = activity;
        this.agreeCb = cb;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(HYGameRes.instance().getLayoutId(activity, "nordevik_privacy_tips_dialog"));
        setCancelable(false);
        HYGameClickTool.bind(findViewById(HYGameRes.instance().getId(activity, "nordevik_privacy_tips_agree")), new Runnable() {
            @Override
            public void run() {
                agreeCb.complete();
                dismiss();
            }
        }, false);
        HYGameClickTool.bind(findViewById(HYGameRes.instance().getId(activity, "nordevik_privacy_tips_disagree")), new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, false);
    }
}
