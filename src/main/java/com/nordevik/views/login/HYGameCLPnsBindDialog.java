/*
 * Shows a modal dialog that offers one-tap binding of the carrier-detected phone number to the
 * account, with links to the user agreement, the privacy policy and the carrier's protocol. The
 * dialog reports its outcome to the caller's HYGameCommonResult. A close tap reports a failure
 * with "close", and a successful bind reports success. The "other" link opens
 * HYGamePhoneBindDialog and relays that dialog's success, or its "close", to the caller. Binding
 * runs only after the agreement checkbox is ticked, and the checkbox starts unticked each time
 * onCreate runs.
 */
package com.nordevik.views.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nordevik.ctrls.HYGameChuangLanPnsLoginCtrl;
import com.nordevik.ctrls.HYGameDataUploadCtrl;
import com.nordevik.interfaces.HYGameCb;
import com.nordevik.interfaces.HYGameCommonResult;
import com.nordevik.tools.HYGameClickTool;
import com.nordevik.tools.HYGameRes;
import com.nordevik.utils.HYGameImp;
import com.nordevik.utils.HYGameSettings;
import com.nordevik.utils.HYGameUtils;
import com.nordevik.views.HYGamelPrivacyTipsDialog;
import com.nordevik.views.activitys.ContainerActivity;

public class HYGameCLPnsBindDialog extends Dialog {
    private WindowManager.LayoutParams params;
    private Activity activity;
    private View view;
    private CheckBox nordevik_cl_pns_bind_checkbox;
    /**
     * The caller's callback can get several onFailed calls, one for each failed bind attempt,
     * before a final close or success, because a failed bind leaves the dialog open.
     */
    private HYGameCommonResult clPnsBindCb;
    private String userAgentUrl;
    private String privacyUrl;
    private String pnsProtocolUrl;
    private String pnsProtocolName;


    /**
     * Only stores the references; the views and URLs are set up in onCreate.
     */
    public HYGameCLPnsBindDialog(Activity activity,HYGameCommonResult cb) {
        super(activity, HYGameRes.instance().getStyle(activity, "HYGame_Dialog"));
        this.activity = activity;
        this.clPnsBindCb = cb;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        // Hides the navigation and status bars for this dialog's window.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);


        view=LayoutInflater.from(activity).inflate(HYGameRes.instance().getLayoutId(activity, "nordevik_cl_pns_bind_dialog"),null);
        setContentView(view);
        // The back key cannot dismiss the dialog, so it ends only through the close button, a
        // successful bind or the relayed results from the other dialog.
        setCancelable(false); //无返回键
        Window window = getWindow();
        params = window.getAttributes();
        params.format = PixelFormat.RGBA_8888;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;

        params.gravity = Gravity.CENTER;
        window.setAttributes(params);

        // The three URLs are read once per onCreate; each link below does nothing when its URL is
        // null.
        userAgentUrl= HYGameImp.instance().getUserAgentUrl();
        privacyUrl= HYGameImp.instance().getPrivacyUrl();
        pnsProtocolUrl=HYGameChuangLanPnsLoginCtrl.instance().getPnsProtocolUrl();
        pnsProtocolName=HYGameChuangLanPnsLoginCtrl.instance().getPnsProtocolName();

        //关闭
        Button nordevik_cl_pns_bind_close=(Button)view.findViewById(HYGameRes.instance().getId(activity, "nordevik_cl_pns_bind_close"));
        HYGameClickTool.bind(nordevik_cl_pns_bind_close, new Runnable() {
            @Override
            public void run() {
                // Reports "close" before dismissing; the relay from HYGamePhoneBindDialog below
                // uses the same string.
                clPnsBindCb.onFailed("close");
                dismiss();
            }
        }, false);

        //默认不勾选
        nordevik_cl_pns_bind_checkbox=(CheckBox)view.findViewById(HYGameRes.instance().getId(activity, "nordevik_cl_pns_bind_checkbox"));
        nordevik_cl_pns_bind_checkbox.setChecked(false);

        //点击文字勾选
        TextView nordevik_cl_pns_bind_tv_agree1=(TextView) view.findViewById(HYGameRes.instance().getId(activity, "nordevik_cl_pns_bind_tv_agree1"));
        // Tapping the label flips the checkbox, so the text works as a larger touch target for the
        // same box.
        HYGameClickTool.bind(nordevik_cl_pns_bind_tv_agree1, new Runnable() {
            @Override
            public void run() {
                if(nordevik_cl_pns_bind_checkbox.isChecked()){
                    nordevik_cl_pns_bind_checkbox.setChecked(false);
                }else{
                    nordevik_cl_pns_bind_checkbox.setChecked(true);
                }
            }
        }, false);


        //用户协议
        TextView nordevik_cl_pns_bind_tv_agree2=(TextView) view.findViewById(HYGameRes.instance().getId(activity, "nordevik_cl_pns_bind_tv_agree2"));
        HYGameClickTool.bind(nordevik_cl_pns_bind_tv_agree2, new Runnable() {
            @Override
            public void run() {
                if(userAgentUrl!=null){
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // Each link opens ContainerActivity with FUNCTION_CODE 3 and passes the page
                    // URL and title under SJXY_URL and SJXY_TITLE. It uses request code 2 and
                    // turns off the transition animation.
                    bundle.putInt("FUNCTION_CODE", 3);
                    bundle.putString("SJXY_URL", userAgentUrl);
                    bundle.putString("SJXY_TITLE", HYGameRes.instance().getString(activity, "nordevik_yhxy"));
                    intent.putExtras(bundle);
                    intent.setClass(activity, ContainerActivity.class);
                    activity.startActivityForResult(intent, 2);
                    activity.overridePendingTransition(0, 0);
                }

            }
        }, false);

        //隐私
        TextView nordevik_cl_pns_bind_tv_yinsi=(TextView) view.findViewById(HYGameRes.instance().getId(activity, "nordevik_cl_pns_bind_tv_yinsi"));
        HYGameClickTool.bind(nordevik_cl_pns_bind_tv_yinsi, new Runnable() {
            @Override
            public void run() {
                if(privacyUrl!=null){
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("FUNCTION_CODE", 3);
                    bundle.putString("SJXY_URL", privacyUrl);
                    bundle.putString("SJXY_TITLE", HYGameRes.instance().getString(activity, "nordevik_yszc"));
                    intent.putExtras(bundle);
                    intent.setClass(activity, ContainerActivity.class);
                    activity.startActivityForResult(intent, 2);
                    activity.overridePendingTransition(0, 0);
                }

            }
        }, false);

        //运营商协议名称
        TextView nordevik_cl_pns_bind_tv_pns_protocol=(TextView) view.findViewById(HYGameRes.instance().getId(activity, "nordevik_cl_pns_bind_tv_pns_protocol"));
        // The protocol name is wrapped in the 《》 book-title marks when it is shown.
        nordevik_cl_pns_bind_tv_pns_protocol.setText("《"+pnsProtocolName+"》");
        //协议内容
        HYGameClickTool.bind(nordevik_cl_pns_bind_tv_pns_protocol, new Runnable() {
            @Override
            public void run() {
                if(pnsProtocolUrl!=null){
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("FUNCTION_CODE", 3);
                    bundle.putString("SJXY_URL", pnsProtocolUrl);
                    bundle.putString("SJXY_TITLE", pnsProtocolName);
                    intent.putExtras(bundle);
                    intent.setClass(activity, ContainerActivity.class);
                    activity.startActivityForResult(intent, 2);
                    activity.overridePendingTransition(0, 0);
                }


            }
        }, false);


        TextView nordevik_cl_pns_bind_tv_other=(TextView) view.findViewById(HYGameRes.instance().getId(activity, "nordevik_cl_pns_bind_tv_other"));
        // Offers binding through HYGamePhoneBindDialog in place of the carrier number.
        HYGameClickTool.bind(nordevik_cl_pns_bind_tv_other, new Runnable() {
            @Override
            public void run() {
                HYGamePhoneBindDialog phoneBindDialog=new HYGamePhoneBindDialog(activity,new HYGameCommonResult() {
                    @Override
                    public void onSuccess(String info) {
                        clPnsBindCb.onSuccess(info);
                        dismiss();
                    }

                    @Override
                    public void onFailed(String info) {
                        // Only a failure of exactly "close" is passed on and closes this dialog;
                        // any other failure from the second dialog leaves this one open.
                        if(info.equals("close")) {
                            clPnsBindCb.onFailed(info);
                            dismiss();
                        }
                    }
                });
                phoneBindDialog.show();

            }
        }, false);


       TextView nordevik_cl_pns_bind_tv_number=(TextView)view.findViewById(HYGameRes.instance().getId(activity, "nordevik_cl_pns_bind_tv_number"));
        // The number and carrier text come from HYGameChuangLanPnsLoginCtrl as they stand when the
        // dialog is created.
        nordevik_cl_pns_bind_tv_number.setText(HYGameChuangLanPnsLoginCtrl.instance().getNumber());
        TextView nordevik_cl_pns_bind_tv_slogan=(TextView)view.findViewById(HYGameRes.instance().getId(activity, "nordevik_cl_pns_bind_tv_slogan"));
        //运营商
        nordevik_cl_pns_bind_tv_slogan.setText(HYGameChuangLanPnsLoginCtrl.instance().getTelecom());

        //绑定
        Button nordevik_cl_pns_bind_bt_bind=(Button)view.findViewById(HYGameRes.instance().getId(activity, "nordevik_cl_pns_bind_bt_bind"));
        HYGameClickTool.bind(nordevik_cl_pns_bind_bt_bind, new Runnable() {
            @Override
            public void run() {

                // Without a ticked checkbox, a tap on bind only prompts and then returns, so the
                // bind request is never sent.
                if(!nordevik_cl_pns_bind_checkbox.isChecked()){ //未勾选协议

                    //显示协议弹窗

                    if(HYGameSettings.instance().isAlertTerms){
                        HYGamelPrivacyTipsDialog privacyTipsDialog=new HYGamelPrivacyTipsDialog(activity, new HYGameCb() {
                            @Override
                            public void complete() {
                                // Agreeing in the tips dialog only ticks the box; the user has to
                                // tap bind again to send the request.
                                nordevik_cl_pns_bind_checkbox.setChecked(true);
                            }
                        });
                        privacyTipsDialog.show();

                    }else{
                        HYGameUtils.showToastAtSDK(activity,HYGameRes.instance().getString(activity, "nordevik_agree_toast"),2,3);
                    }

                    return;
                }

                //创蓝号码一键绑定
                HYGameChuangLanPnsLoginCtrl.instance().clPnsBindAuth(activity, new HYGameCommonResult() {
                    @Override
                    public void onSuccess(String info) {
                        // On success the order is: upload the bind event, set the isBindPhone
                        // flag, inform the caller, show the message, then dismiss.
                        HYGameDataUploadCtrl.instance().upLoadPhoneBind(activity,"bind");
                        HYGameSettings.instance().isBindPhone=true;
                        clPnsBindCb.onSuccess(info);
                        HYGameUtils.showToastAtSDK(activity,info,2,3);
                        dismiss();
                    }
                    @Override
                    public void onFailed(String info) {
                        // A failure keeps the dialog open so the user can retry or close it.
                        clPnsBindCb.onFailed(info);
                        HYGameUtils.showToastAtSDK(activity,info,2,3);
                    }
                });


            }
        }, false);


    }

    @Override
    public void show(){
        super.show();
        // This runs after super.show(), and on the first showing onCreate has already run by then.
        // That makes this fixed 380 by 280 size, converted by HYGameUtils.Dp2Px, the last
        // attribute change made to the window.
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.gravity = Gravity.CENTER;
        p.height =HYGameUtils.Dp2Px(activity, 280);
        p.width =HYGameUtils.Dp2Px(activity, 380);
        getWindow().setAttributes(p);

    }

}
