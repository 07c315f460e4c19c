/*
 * Shows a small floating button in its own dialog window above an Activity, starting at the left
 * or right screen edge at a given fraction of screen height. Dragging moves the whole window
 * through the shared `params`. Releasing snaps it to the nearer edge and restarts an idle timer.
 * The timer's ticks go through `handler`, which fades the button and then tucks it 20dp past the
 * edge. The first touch after a tuck only slides the button back in; a later short tap opens
 * `ContainerActivity`. A web call decides whether the red dot is shown.
 */
package com.nordevik.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.tools.HYGameClickTool;
import com.nordevik.tools.HYGameRes;
import com.nordevik.tools.HYGameWebApi;
import com.nordevik.utils.HYGameSettings;
import com.nordevik.utils.HYGameUtils;
import com.nordevik.views.activitys.ContainerActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HYGameFloatDialog extends Dialog {
    private Activity activity;
    private View view;
    private ImageView floatButton;
    private View nordevik_float_red_dot; //红点
    private RelativeLayout nordevik_gift_bubble_rl; //气泡

    private WindowManager.LayoutParams params;

    /**
     * Counts `ACTION_DOWN` events since the last tuck, and drags count too. The tuck resets it to
     * 0, so at 1 the button slides back out, and at 2 or more a short tap opens the user page.
     */
    private int secondTouchOnFloatView = 0;

    private float initialTouchX;
    private float initialTouchY;

    /**
     * Filled in `onCreate` from the default display size; the handler and touch listener compare
     * `params.x` to half its width to pick the edge.
     */
    private Point windowSize;

    /**
     * Idle timer owned by `startTimer`; the touch listener and the final handler tick cancel it
     * and set it to null.
     */
    private Timer timer;

    /**
     * Ticks left in the fade; starts at 20 and the tuck happens when it reaches 1.
     */
    private int timeCount = 0;

    /**
     * A value of 1 starts the button on the left edge; any other value starts it on the right.
     */
    private int jh_x;
    /**
     * Fraction of screen height used for the start position, e.g. 0.3 on a 2000 px tall display
     * gives `params.y` = 600.
     */
    private float jh_y;

    private int Y_PianYi = 0; //点击后纵坐标的变化

    public HYGameFloatDialog(Activity context, int jh_x, float jh_y) {
        // The dialog style is looked up by resource name at runtime.
        super(context, context.getResources().getIdentifier("HYGame_Dialog", "style", context.getPackageName()));
        this.activity = context;
        windowSize = new Point();
        this.jh_x = jh_x;
        this.jh_y = jh_y;
    }

    /**
     * Replaces any running timer so only one fade runs at a time. After a 5 s delay it posts a
     * message every 50 ms. The timer thread does not touch views, only sends messages to
     * `handler`.
     */
    private void startTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();  //悬浮球闲置渐变
        timeCount = 20;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.arg1 = 0;
                handler.sendMessage(msg);
            }
        }, 5000, 50);
    }




    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that creates the dialog; the view changes below rely on that being the UI thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 0){
                if (timeCount > 0){
                    timeCount--;
                    // With `timeCount` 19 on the first tick the alpha is 200-1*7=193. By
                    // `timeCount` 1 it is 200-19*7=67, about 950 ms after the fade begins.
                    floatButton.setAlpha(200 - (20-timeCount)* 7);
                    // At the last counted tick the button is tucked: the whole view slides 20dp
                    // toward the nearer edge over 500 ms. `setFillAfter` keeps it there until the
                    // next touch animates it back.
                    if (timeCount==1) {
                        if (params.x <= windowSize.x / 2) {
                            AnimationSet btn_animationSet = new AnimationSet(true);
                            TranslateAnimation translateAnimation =
                                    new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, -HYGameUtils.Dp2Px(activity, 20), Animation.ABSOLUTE,0f
                                            , Animation.ABSOLUTE, 0f);
                            btn_animationSet.setDuration(500);
                            btn_animationSet.addAnimation(translateAnimation);
                            btn_animationSet.setFillAfter(true);
                            view.startAnimation(btn_animationSet);
                            RelativeLayout.LayoutParams lp =
                                    (RelativeLayout.LayoutParams)nordevik_float_red_dot.getLayoutParams();
                            // On the left edge the red dot sits at 40dp (50dp minus 10dp) from the
                            // left of the layout. The same margins are used in `onCreate` and on
                            // release so the dot stays consistent.
                            lp.leftMargin = HYGameUtils.Dp2Px(activity, 50) - HYGameUtils.Dp2Px(activity, 10);
                            lp.topMargin = HYGameUtils.Dp2Px(activity, 5);
                            nordevik_float_red_dot.setLayoutParams(lp);
                        }else if (params.x > windowSize.x / 2){
                            Log.d("kxd", "params.x 右"+view.getWidth());
                            AnimationSet btn_animationSet = new AnimationSet(true);
                            TranslateAnimation translateAnimation =
                                    new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE,  HYGameUtils.Dp2Px(activity, 20), Animation.ABSOLUTE,0f
                                            , Animation.ABSOLUTE, 0f);
                            btn_animationSet.setDuration(500);
                            btn_animationSet.addAnimation(translateAnimation);
                            btn_animationSet.setFillAfter(true);
                            view.startAnimation(btn_animationSet);
                            RelativeLayout.LayoutParams lp =
                                    (RelativeLayout.LayoutParams)nordevik_float_red_dot.getLayoutParams();
                            // On the right edge the red dot moves to the layout's left side
                            // instead.
                            lp.leftMargin = 0;
                            lp.topMargin = HYGameUtils.Dp2Px(activity, 5);
                            nordevik_float_red_dot.setLayoutParams(lp);
                        }
                        // Resetting the counter makes the next touch slide the button out instead
                        // of opening the page.
                        secondTouchOnFloatView = 0;
                        if (timer != null){
                            timer.cancel();
                            timer = null;
                        }

                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View decorView = getWindow().getDecorView();
        // Hides the navigation and status bars for the dialog's own window.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        // The layout is found by name at runtime; `view` is the root that animations and size
        // lookups use.
        view = LayoutInflater.from(activity).
                inflate(activity.getResources().getIdentifier("nordevik_float_dialog", "layout", activity.getPackageName()), null);
        setContentView(view);
        floatButton = findViewById(HYGameRes.instance().getId(activity, "nordevik_floatButton"));
        // A custom logo bitmap replaces the layout's image only when one is available.
        if (HYGameUtils.getNormalFloatLogoBitmap() != null) {
            floatButton.setImageBitmap(HYGameUtils.getNormalFloatLogoBitmap());
        }
        nordevik_float_red_dot = findViewById(HYGameRes.instance().getId(activity, "nordevik_float_red_dot"));
        // Places the red dot for the starting edge, using the same margins as the tuck and release
        // code.
        if (jh_x==1){
            RelativeLayout.LayoutParams lp =
                    (RelativeLayout.LayoutParams)nordevik_float_red_dot.getLayoutParams();
            lp.leftMargin = HYGameUtils.Dp2Px(activity, 50) - HYGameUtils.Dp2Px(activity, 10);
            lp.topMargin = HYGameUtils.Dp2Px(activity, 5);
            nordevik_float_red_dot.setLayoutParams(lp);

        }else {
            RelativeLayout.LayoutParams lp =
                    (RelativeLayout.LayoutParams)nordevik_float_red_dot.getLayoutParams();
            lp.leftMargin = 0;
            lp.topMargin = HYGameUtils.Dp2Px(activity, 5);
            nordevik_float_red_dot.setLayoutParams(lp);
        }


        nordevik_gift_bubble_rl = findViewById(HYGameRes.instance().getId(activity, "nordevik_gift_bubble_rl"));
        // The bubble shows only while the global flag is set. Clearing the flag after 5 s means
        // later dialogs skip it.
        if (HYGameSettings.instance().needShownGiftBubble) {
            nordevik_gift_bubble_rl.setVisibility(View.VISIBLE);
            // This local timer shadows the `timer` field, so the idle-fade cancellations never
            // stop the bubble's hide.
            Timer timer = new Timer();//5秒后自动取消气泡显示
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // `TimerTask` runs on a background thread, so the visibility change is posted
                    // to the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            nordevik_gift_bubble_rl.setVisibility(View.GONE);
                            HYGameSettings.instance().needShownGiftBubble = false;
                        }
                    });
                }
            }, 5000);
        } else {
            nordevik_gift_bubble_rl.setVisibility(View.GONE);
        }

        HYGameClickTool.bind(floatButton, new Runnable() {
            @Override
            public void run() {
            }
        }, false);
        floatButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch stops the idle fade and restores full alpha (200), so the button never
                // fades while being handled.
                if (timer != null){
                    timer.cancel();
                    timer = null;
                }
                floatButton.setAlpha(200);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        secondTouchOnFloatView++;


                        // Only the first press after a tuck (or after the dialog opens) plays the
                        // 100 ms slide from ±20dp back to 0, undoing the tuck offset.
                        if (secondTouchOnFloatView < 2) {
                            if (params.x <= windowSize.x / 2) {
                                AnimationSet btn_animationSet = new AnimationSet(true);
                                TranslateAnimation translateAnimation =
                                        new TranslateAnimation(Animation.ABSOLUTE, -HYGameUtils.Dp2Px(activity, 20), Animation.ABSOLUTE, 0f, Animation.ABSOLUTE,0f
                                                , Animation.ABSOLUTE, 0f);
                                btn_animationSet.setDuration(100);
                                btn_animationSet.addAnimation(translateAnimation);
                                btn_animationSet.setFillAfter(true);
                                view.startAnimation(btn_animationSet);
                            } else {
                                AnimationSet btn_animationSet = new AnimationSet(true);
                                TranslateAnimation translateAnimation =
                                        new TranslateAnimation(Animation.ABSOLUTE, HYGameUtils.Dp2Px(activity, 20), Animation.ABSOLUTE, 0f, Animation.ABSOLUTE,0f
                                                , Animation.ABSOLUTE, 0f);
                                btn_animationSet.setDuration(100);
                                btn_animationSet.addAnimation(translateAnimation);
                                btn_animationSet.setFillAfter(true); //动画结束后，保持动画最后的状态
                                view.startAnimation(btn_animationSet);
                            }
                        }

                        int[] view_coordinates = new int[2];
                        view.getLocationOnScreen(view_coordinates);

                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        // Distance between the window's `y` parameter and the view's actual top on
                        // screen. `ACTION_MOVE` subtracts it so the finger stays over the button's
                        // centre. Example: `params.y` 600 and view top 660 give 60.
                        Y_PianYi = Math.abs((params.y - view_coordinates[1]));
                        break;
                    case MotionEvent.ACTION_UP:
                        // Snaps to the nearer edge. For example, on a 1080 px wide display `x`=600
                        // is past 540, so `x` becomes 1080, the right edge.
                        if (params.x <= windowSize.x / 2) {
                            params.x = 0;
                            Window window = getWindow();
                            window.setAttributes(params);

                            RelativeLayout.LayoutParams lp =
                                    (RelativeLayout.LayoutParams)nordevik_float_red_dot.getLayoutParams();
                            lp.leftMargin = HYGameUtils.Dp2Px(activity, 50) - HYGameUtils.Dp2Px(activity, 10);
                            lp.topMargin = HYGameUtils.Dp2Px(activity, 5);
                            nordevik_float_red_dot.setLayoutParams(lp);
                        } else {
                            params.x = windowSize.x;
                            Window window = getWindow();
                            window.setAttributes(params);

                            RelativeLayout.LayoutParams lp =
                                    (RelativeLayout.LayoutParams)nordevik_float_red_dot.getLayoutParams();
                            lp.leftMargin = 0;
                            lp.topMargin = HYGameUtils.Dp2Px(activity, 5);
                            nordevik_float_red_dot.setLayoutParams(lp);
                        }
                        // Every release restarts the 20-tick fade after the 5 s delay.
                        timeCount = 20;
                        startTimer();
                        // A release within 10 px of the press point on both axes counts as a tap;
                        // anything farther is a drag.
                        if (Math.abs(event.getRawX() - initialTouchX) < 10 && Math.abs(event.getRawY() - initialTouchY) < 10) {
                            // 判断为：点击事件
                            // 按钮移动距离比较小。认为是点击事件
                            Log.i("kxd", "button no移动");
                            // Opens the page only if the button was already out before this press;
                            // a tap on a tucked button just brings it out.
                            if (secondTouchOnFloatView >= 2) {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                // `ContainerActivity` reads function code 6, the current access
                                // token and an empty page name from these extras.
                                bundle.putInt("FUNCTION_CODE", 6);
                                bundle.putString("HYGame_AccessToken", HYGameSettings.instance().accessToken);
                                bundle.putString("HYGame_UserCenter_Page", "");
                                intent.putExtras(bundle);
                                intent.setClass(activity, ContainerActivity.class);
                                activity.startActivity(intent);
                                // Zero animation resources turn off the activity transition.
                                activity.overridePendingTransition(0, 0);
                            }
                            return true;
                        } else {
                            Log.i("kxd", "button已移动");
                        }
                        // Release is consumed whether it was a tap or a drag; down and move return
                        // false below.
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Centres the window horizontally on the finger: raw `x` 500 with a 100 px
                        // wide view gives `params.x` 450.
                        params.x = (int) event.getRawX() - view.getWidth() / 2;
                        params.y = (int) event.getRawY() - view.getHeight() / 2 - Y_PianYi;
                        Window window = getWindow();
                        window.setAttributes(params);
                        break;
                }
                return false;
            }
        });

        // The back key does not dismiss the button.
        setCancelable(false);
        Window window = getWindow();
        // `params` is shared with the touch listener and handler, and every change is pushed back
        // through `setAttributes`.
        params = window.getAttributes();
        params.format = PixelFormat.RGBA_8888;
        // Assigning the raw value replaces every flag the window had rather than adding to them.
        params.flags = 40;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // With top-left gravity, `x` and `y` are offsets from the screen's top-left corner, so
        // `x`=0 is the left edge.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        Display defaultDisplay = window.getWindowManager().getDefaultDisplay();
        windowSize.x = defaultDisplay.getWidth();
        windowSize.y = defaultDisplay.getHeight();
        Log.d("kxd","windowSize.x = "+windowSize.x);
        Log.d("kxd","windowSize.y = "+windowSize.y);

        if (jh_x == 1){
            params.x = 0;
        }else {
            params.x = windowSize.x;
        }
        // Vertical start is the fraction times the display height, cast down to whole pixels.
        params.y = (int) (windowSize.y*jh_y);

        window.setAttributes(params);
        // Starts the first idle fade, so an untouched button tucks itself after about six seconds.
        startTimer();


        startCheckNeedRedPoint();
    }

    /**
     * Asks the server for the user's personal config with the current access token. A null
     * response or a response without `success` true leaves the red dot as the layout set it.
     * Otherwise `data.is_red` decides if the dot is shown, applied on the UI thread. A parse error
     * is only printed.
     */
    private void startCheckNeedRedPoint() {
        HYGameWebApi.getInstance().personalConfig(activity, HYGameSettings.instance().accessToken, new HYGameWebResult() {
            @Override
            public void result(String res) {
                if (res == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(res);
                    if (json.optBoolean("success")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (json.optJSONObject("data").optBoolean("is_red")) {
                                    nordevik_float_red_dot.setVisibility(View.VISIBLE);
                                } else {
                                    nordevik_float_red_dot.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
