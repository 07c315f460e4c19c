/*
 * Shows a non-cancelable dialog for binding a phone number, where the user requests an SMS code
 * and then submits the number and the code. When the SMS request comes back with code 401, an
 * image-code overlay is fetched under a fresh UUID. The typed image code and that UUID are then
 * resent with the next SMS request. After a successful send, a Timer fires every second and posts
 * to the Handler, which counts the get-code button down from 60 and re-enables it at zero. A
 * successful bind calls onSuccess, and the next, close and back buttons call onFailed. Dismissing
 * the dialog stops the timer.
 */
package com.nordevik.views.login;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevik.ctrls.HYGameDataUploadCtrl;
import com.nordevik.interfaces.HYGameCommonResult;
import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.tools.HYGameClickTool;
import com.nordevik.tools.HYGameRes;
import com.nordevik.tools.HYGameWebApi;
import com.nordevik.utils.HYGameSettings;
import com.nordevik.utils.HYGameUtils;
import com.nordevik.views.zdy.HYGameEditText;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * setCancelable(false) in onCreate blocks the back key, so the dialog leaves the screen only
 * through the dismiss calls in its own handlers.
 */
public class HYGamePhoneBindDialog extends Dialog {
    private View view;
    private Activity activity;
    private WindowManager.LayoutParams params;
    /**
     * Receives exactly one outcome per exit: onSuccess("") after a bind, or onFailed with "next",
     * "close" or "back".
     */
    private HYGameCommonResult phoneBindCb;//回调
    /**
     * Set by startTimer and cleared either by the Handler when the count reaches zero or by
     * dismiss.
     */
    private Timer timer;
    /**
     * Seconds left on the get-code button; only the Handler decrements it after startTimer sets it
     * to 60.
     */
    private int timeCount;
    /**
     * Stays null until getPicCode runs, and is passed with every SMS request so the server can
     * pair the typed image code with the image it issued.
     */
    private String uuid = null;
    /**
     * This overlay and its background view are always shown or hidden together.
     */
    private RelativeLayout nordevik_phone_bind_rl_pic_code;
    private RelativeLayout nordevik_phone_bind_rl_pic_code_bg;
    private ImageView nordevik_phone_bind_picrl_iv_pic;
    private Button nordevik_phone_bind_bt_getCode;
    private HYGameEditText nordevik_phone_bind_picrl_et_code;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the dialog, so ticks
     * posted from the Timer's background thread update the button there rather than on the timer
     * thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg1 0 is the only message kind and is sent only by startTimer.
            switch (msg.arg1){
                case 0://倒数
                    if (activity != null){
                        // Decrement before testing: after startTimer sets 60, the first tick shows
                        // 59, and the sixtieth tick reaches 0, so the button counts 59 down to 1
                        // before it is restored.
                        timeCount--;
                        if (timeCount > 0){
                            nordevik_phone_bind_bt_getCode.setText(String.format(HYGameRes.instance().getString(activity, "nordevik_get_code_second"), timeCount));
                        }else {
                            // The timer may already have been cancelled and nulled by dismiss,
                            // hence the null check.
                            if (timer != null){
                                timer.cancel();
                                timer = null;
                            }
                            nordevik_phone_bind_bt_getCode.setEnabled(true);
                            nordevik_phone_bind_bt_getCode.setText(HYGameRes.instance().getString(activity, "nordevik_get_code"));
                        }
                    }
                    break;
            }
        }
    };

    /**
     * The dialog style is looked up by name through HYGameRes, and views are not created until
     * onCreate.
     */
    public HYGamePhoneBindDialog(Activity activity, HYGameCommonResult cb) {
        super(activity, HYGameRes.instance().getStyle(activity, "HYGame_Dialog"));
        this.activity = activity;
        phoneBindCb = cb;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 去掉导航栏
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN |
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // Hides the status bar and navigation bar on the dialog's own decor view, not the
        // activity's.
        this.getWindow().getDecorView().setSystemUiVisibility(uiOptions);

        // The view is inflated with a null parent, so the layout's root parameters come from
        // setContentView rather than from a container.
        view = LayoutInflater.from(activity).inflate(HYGameRes.instance().getLayoutId(activity, "nordevik_phone_bind_dialog"), null);
        setContentView(view);
        setCancelable(false);

        Window window = getWindow();
        params = window.getAttributes();
        // 设置背景透明
        params.format = PixelFormat.RGBA_8888;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);

        // These edit texts stay local and are captured by the click handlers below, which read
        // their text at click time.
        HYGameEditText nordevik_phone_bind_et_phone = view.findViewById(HYGameRes.instance().getId(activity, "nordevik_phone_bind_et_phone"));
        HYGameEditText nordevik_phone_bind_et_code = view.findViewById(HYGameRes.instance().getId(activity, "nordevik_phone_bind_et_code"));
        nordevik_phone_bind_bt_getCode = view.findViewById(HYGameRes.instance().getId(activity, "nordevik_phone_bind_bt_getCode"));
        HYGameClickTool.bind(nordevik_phone_bind_bt_getCode, new Runnable() {
            @Override
            public void run() {
                // The empty check comes first so a blank field gets its own message; the length
                // check counts characters, so "1234567890" (10) or a 12-character entry is
                // rejected.
                if (nordevik_phone_bind_et_phone.getText().toString().isEmpty()){
                    HYGameUtils.showToastAtSDK(activity, HYGameRes.instance().getString(activity, "nordevik_no_phone"), 2, 3);
                    return;
                }
                if (nordevik_phone_bind_et_phone.getText().toString().length() != 11){
                    HYGameUtils.showToastAtSDK(activity, HYGameRes.instance().getString(activity, "nordevik_error_phone"), 2, 3);
                    return;
                }
                // The button is disabled before the request so repeated taps cannot send twice;
                // every failure branch below re-enables it.
                nordevik_phone_bind_bt_getCode.setEnabled(false);
                // The first request sends an empty image code, and uuid is null until an image
                // code has been fetched.
                HYGameWebApi.getInstance().personalSendSms(activity, nordevik_phone_bind_et_phone.getText().toString(), "0", "", uuid, new HYGameWebResult() {
                    @Override
                    public void result(String res) {
                        // The result is moved onto the UI thread with runOnUiThread before any
                        // view is touched.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (res == null) {
                                    nordevik_phone_bind_bt_getCode.setEnabled(true);
                                    HYGameUtils.showToastAtSDK(activity, HYGameRes.instance().getString(activity, "nordevik_hosturl_error"), 2, 3);
                                    return;
                                }
                                try {
                                    JSONObject json = new JSONObject(res);
                                    if (json.optBoolean("success")) {//成功
                                        // On success the button stays disabled; only the countdown
                                        // re-enables it.
                                        startTimer();
                                    }else {
                                        nordevik_phone_bind_bt_getCode.setEnabled(true);
                                        // Code 401 means the server wants an image code, so the
                                        // overlay is loaded instead of a toast being shown.
                                        if (json.optInt("code") == 401){
                                            getPicCode();
                                        } else {
                                            HYGameUtils.showToastAtSDK(activity, json.optString("msg"), 2, 3);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    nordevik_phone_bind_bt_getCode.setEnabled(true);
                                    HYGameUtils.showToastAtSDK(activity, "Code JSONException", 2, 3);
                                }
                            }
                        });
                    }
                });
            }
        }, true);


        // Confirm requires the same phone checks plus a non-empty SMS code; the code's length is
        // not checked.
        Button nordevik_phone_bind_bt_confirm = view.findViewById(HYGameRes.instance().getId(activity, "nordevik_phone_bind_bt_confirm"));
        HYGameClickTool.bind(nordevik_phone_bind_bt_confirm, new Runnable() {
            @Override
            public void run() {
                if (nordevik_phone_bind_et_phone.getText().toString().isEmpty()){
                    HYGameUtils.showToastAtSDK(activity, HYGameRes.instance().getString(activity, "nordevik_no_phone"), 2, 3);
                    return;
                }
                if (nordevik_phone_bind_et_phone.getText().toString().length() != 11){
                    HYGameUtils.showToastAtSDK(activity, HYGameRes.instance().getString(activity, "nordevik_error_phone"), 2, 3);
                    return;
                }
                if (nordevik_phone_bind_et_code.getText().toString().isEmpty()){
                    HYGameUtils.showToastAtSDK(activity, HYGameRes.instance().getString(activity, "nordevik_no_code"), 2, 3);
                    return;
                }
                // Unlike the SMS paths, this result is handled directly in the callback without
                // runOnUiThread.
                HYGameWebApi.getInstance().personalBindPhone(activity, nordevik_phone_bind_et_phone.getText().toString(), nordevik_phone_bind_et_code.getText().toString(), new HYGameWebResult() {
                    @Override
                    public void result(String res) {
                        if (res == null) {
                            HYGameUtils.showToastAtSDK(activity, HYGameRes.instance().getString(activity, "nordevik_hosturl_error"), 2, 3);
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(res);
                            if (json.optBoolean("success")) {//成功
                                // Order on success: report the bind, set the global isBindPhone
                                // flag, toast the server message, notify the caller, then dismiss,
                                // which also stops any running countdown.
                                HYGameDataUploadCtrl.instance().upLoadPhoneBind(activity, "bind");
                                HYGameSettings.instance().isBindPhone = true;
                                HYGameUtils.showToastAtSDK(activity, json.optString("msg"), 2, 3);
                                phoneBindCb.onSuccess("");
                                dismiss();
                            }else {
                                HYGameUtils.showToastAtSDK(activity, json.optString("msg"), 2, 3);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            HYGameUtils.showToastAtSDK(activity, "Bind JSONException", 2, 3);
                        }
                    }
                });
            }
        }, true);

        // Next, close and back behave the same apart from the reason string passed to onFailed,
        // which lets the caller tell them apart.
        TextView nordevik_phone_bind_tv_next = view.findViewById(HYGameRes.instance().getId(activity, "nordevik_phone_bind_tv_next"));
        HYGameClickTool.bind(nordevik_phone_bind_tv_next, new Runnable() {
            @Override
            public void run() {
                phoneBindCb.onFailed("next");
                dismiss();
            }
        }, false);

        Button nordevik_phone_bind_close = view.findViewById(HYGameRes.instance().getId(activity, "nordevik_phone_bind_close"));
        HYGameClickTool.bind(nordevik_phone_bind_close, new Runnable() {
            @Override
            public void run() {
                phoneBindCb.onFailed("close");
                dismiss();
            }
        }, false);

        Button nordevik_phone_bind_back = view.findViewById(HYGameRes.instance().getId(activity, "nordevik_phone_bind_back"));
        HYGameClickTool.bind(nordevik_phone_bind_back, new Runnable() {
            @Override
            public void run() {
                phoneBindCb.onFailed("back");
                dismiss();
            }
        }, false);

        nordevik_phone_bind_rl_pic_code = view.findViewById(HYGameRes.instance().getId(activity, "nordevik_phone_bind_rl_pic_code"));
        nordevik_phone_bind_rl_pic_code_bg = view.findViewById(HYGameRes.instance().getId(activity, "nordevik_phone_bind_rl_pic_code_bg"));
        Button nordevik_phone_bind_picrl_close = view.findViewById(HYGameRes.instance().getId(activity, "nordevik_phone_bind_picrl_close"));
        // Closing the overlay only hides it; uuid is kept, so later SMS requests still send it.
        HYGameClickTool.bind(nordevik_phone_bind_picrl_close, new Runnable() {
            @Override
            public void run() {
                nordevik_phone_bind_rl_pic_code.setVisibility(View.GONE);
                nordevik_phone_bind_rl_pic_code_bg.setVisibility(View.GONE);
            }
        }, false);
        nordevik_phone_bind_picrl_iv_pic = view.findViewById(HYGameRes.instance().getId(activity, "nordevik_phone_bind_picrl_iv_pic"));
        // Tapping the image fetches a new one under a new uuid, which makes the previously shown
        // code useless.
        HYGameClickTool.bind(nordevik_phone_bind_picrl_iv_pic, new Runnable() {
            @Override
            public void run() {
                getPicCode();
            }
        }, true);

        nordevik_phone_bind_picrl_et_code = view.findViewById(HYGameRes.instance().getId(activity, "nordevik_phone_bind_picrl_et_code"));
        Button nordevik_phone_bind_picrl_submit = view.findViewById(HYGameRes.instance().getId(activity, "nordevik_phone_bind_picrl_submit"));
        // Resends the SMS request with the trimmed image code and the uuid of the image currently
        // shown.
        HYGameClickTool.bind(nordevik_phone_bind_picrl_submit, new Runnable() {
            @Override
            public void run() {
                nordevik_phone_bind_bt_getCode.setEnabled(false);
                HYGameWebApi.getInstance().personalSendSms(activity, nordevik_phone_bind_et_phone.getText().toString(), "0", nordevik_phone_bind_picrl_et_code.getText().toString().trim(), uuid, new HYGameWebResult() {
                    @Override
                    public void result(String res) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (res == null) {
                                    nordevik_phone_bind_bt_getCode.setEnabled(true);
                                    HYGameUtils.showToastAtSDK(activity, HYGameRes.instance().getString(activity, "nordevik_hosturl_error"), 2, 3);
                                    return;
                                }
                                try {
                                    JSONObject json = new JSONObject(res);
                                    if (json.optBoolean("success")) {//成功
                                        // A successful send hides the overlay before the countdown
                                        // starts.
                                        nordevik_phone_bind_rl_pic_code.setVisibility(View.GONE);
                                        nordevik_phone_bind_rl_pic_code_bg.setVisibility(View.GONE);
                                        startTimer();
                                    }else {
                                        nordevik_phone_bind_bt_getCode.setEnabled(true);
                                        // A wrong image code comes back as 401 again and loads a
                                        // fresh image, with the input cleared in getPicCode.
                                        if (json.optInt("code") == 401){
                                            getPicCode();
                                        } else {
                                            HYGameUtils.showToastAtSDK(activity, json.optString("msg"), 2, 3);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    nordevik_phone_bind_bt_getCode.setEnabled(true);
                                    HYGameUtils.showToastAtSDK(activity, "Code JSONException", 2, 3);
                                }
                            }
                        });
                    }
                });
            }
        }, true);
    }

    /**
     * The first tick arrives after 1000 ms and later ticks every 1000 ms, each posted as a message
     * to the Handler instead of changing views from the Timer thread.
     */
    private void startTimer(){
        timer = new Timer();
        timeCount = 60;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.arg1 = 0;
                handler.sendMessage(msg);
            }
        }, 1000, 1000);
    }

    private void getPicCode(){
        // A fresh UUID is generated on every call and overwrites the previous one before the
        // request goes out, so the next SMS request refers to this image.
        uuid = UUID.randomUUID().toString();
        HYGameWebApi.getInstance().personalGetCodeImage(activity, uuid, new HYGameWebResult() {
            @Override
            public void result(String res) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result leaves the overlay in whatever state it already had, with
                        // no message to the user.
                        if (res == null) {
                            return;
                        }
                        try {
                            JSONObject codeJson = new JSONObject(res);
                            if (codeJson.optBoolean("success")) {//成功
                                String baseStr = codeJson.optJSONObject("data").optString("image");
                                // Cuts off the fixed data-URI prefix by its length so only the
                                // Base64 payload is decoded into the bitmap.
                                baseStr = baseStr.substring("data:image/png;base64,".length());
                                byte[] bytes = Base64.decode(baseStr, Base64.DEFAULT);
                                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                nordevik_phone_bind_rl_pic_code.setVisibility(View.VISIBLE);
                                nordevik_phone_bind_rl_pic_code_bg.setVisibility(View.VISIBLE);
                                // Clears any earlier image-code input so it is not submitted
                                // against the new image.
                                nordevik_phone_bind_picrl_et_code.setText("");
                                nordevik_phone_bind_picrl_iv_pic.setImageBitmap(bitmap);
                            }else {
                                // On a refused image request or unreadable JSON, the overlay is
                                // hidden and the user is told why.
                                nordevik_phone_bind_rl_pic_code.setVisibility(View.GONE);
                                nordevik_phone_bind_rl_pic_code_bg.setVisibility(View.GONE);
                                HYGameUtils.showToastAtSDK(activity, codeJson.optString("msg"), 2, 3);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            nordevik_phone_bind_rl_pic_code.setVisibility(View.GONE);
                            nordevik_phone_bind_rl_pic_code_bg.setVisibility(View.GONE);
                            HYGameUtils.showToastAtSDK(activity, "getCodeImage json error", 2, 3);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void show() {
        super.show();

        // Window size is set after super.show(); the 380 by 280 values pass through
        // HYGameUtils.Dp2Px before becoming the width and height, and the dialog is centred.
        WindowManager.LayoutParams p = this.getWindow().getAttributes();
        p.gravity = Gravity.CENTER;
        p.height = HYGameUtils.Dp2Px(activity, 280);
        p.width = HYGameUtils.Dp2Px(activity, 380);
        this.getWindow().setAttributes(p);
    }

    @Override
    public void dismiss() {
        super.dismiss();

        if (timer != null){
            timer.cancel();
            timer = null;
        }
    }
}
