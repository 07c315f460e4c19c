/*
 * Shows a two-second auto-login screen for the top-ranked saved account, then either signs in with
 * its stored credentials or hands control back to the normal login flow. The constructor loads and
 * sorts saved accounts from UserDBManager and sends guest accounts straight to normal login. For
 * other accounts it starts a worker thread that counts down in 100 ms ticks and updates the status
 * text on the UI thread. The worker then posts a message to the handler, which moves the outcome
 * off the timer thread. The only state shared across threads is switchClicked, written by the
 * switch-account tap and polled by the countdown loop.
 */
package com.nordevik.views.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevik.ctrls.HYGameLoginCtrl;
import com.nordevik.ctrls.HYGamePolicyController;
import com.nordevik.interfaces.HYGameUserCb;
import com.nordevik.interfaces.IContainerView;
import com.nordevik.tools.HYGameClickTool;
import com.nordevik.tools.HYGameRes;
import com.nordevik.tools.UserDBManager;
import com.nordevik.utils.HYGameImp;
import com.nordevik.utils.HYGameSettings;
import com.nordevik.utils.HYGameUserInfo;
import com.nordevik.utils.HYGameUtils;
import com.nordevik.views.activitys.ContainerActivity;

import java.util.Collections;
import java.util.List;

public class HYGameAutoLoginView implements IContainerView {

    private ContainerActivity activity;
    private TextView nordevik_auto_login_account; //用户名
    private TextView nordevik_auto_login_tv; //登录状态
    private ImageView nordevik_auto_login_iv_loading; //转圈动画
    private RelativeLayout nordevik_auto_login_rl1; //自动登录布局
    private TextView nordevik_auto_login_tv_switch; //切换账号

    /**
     * Tick counter for the countdown loop; 20 ticks of 100 ms make the two seconds, and it is
     * reset to 0 after the loop ends.
     */
    private int count=0; //计时器

    private List<HYGameUserInfo> userList; //缓存的帐号信息
    /**
     * Stays null when UserDBManager returns no list; startAutoLogin checks for that case.
     */
    private HYGameUserInfo firstUserInfo; //排序后的第一个老用户

    /**
     * Set from the click handler on the UI thread and read by the countdown thread on each loop
     * pass, so a tap ends the countdown within about one 100 ms tick.
     */
    private boolean switchClicked=false; //是否点击了切换账号

    //计时结束后：切换账号返回登录框，或隐藏布局并启动自动登录，或关闭容器
    private Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // What 0 means comes from the countdown thread after a switch-account tap; what 1
            // means comes from a countdown that ran all 20 ticks without a tap.
            switch (msg.what){
                case 0:
                    //切换账号
                    goToNormalLogin();
                    break;
                case 1:
                    nordevik_auto_login_rl1.setVisibility(View.INVISIBLE);
                    startAutoLogin();
                    break;
                case 3:
                    activity.finish();
                    break;
            }
        }
    };

    /**
     * Setup has to finish before the countdown thread starts, because that thread's messages use
     * firstUserInfo and the views found here.
     */
    public HYGameAutoLoginView(final ContainerActivity activity, Bundle savedInstanceState) {
        this.activity = activity;
        activity.setContentView(getIdentifier("nordevik_auto_login_view", "layout"));
        nordevik_auto_login_account=(TextView)activity.findViewById(getIdentifier("nordevik_auto_login_account","id"));
        nordevik_auto_login_tv=(TextView)activity.findViewById(getIdentifier("nordevik_auto_login_tv","id"));
        nordevik_auto_login_iv_loading=(ImageView) activity.findViewById(getIdentifier("nordevik_auto_login_iv_loading","id"));


        //动画
        //第一个参数fromDegrees，表示动画起始时物件的角度
        //第二个参数ToDegrees,表示动画结束时物件所处的角度
        //第三个参数pivotXType，表示使用了操作左边中心点的模式
        //第四个参数pivotXValue，表示动画在x轴的相对值
        //第五个参数pivotYType,表示使用了操作左边中心点的模式
        //第六个参数pivotYValue，表示动画在y轴的相对值
        RotateAnimation rotate  =new RotateAnimation(0F, 360F, Animation.RELATIVE_TO_SELF,
                0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        //匀速旋转
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        //速度
        rotate.setDuration(2000);//设置动画持续周期
        // -1 is Animation.INFINITE, so the spinner turns once every 2000 ms until the screen
        // closes.
        rotate.setRepeatCount(-1);//设置重复次数
        rotate.setFillAfter(true);//动画执行完后是否停留在执行完的状态
        rotate.setStartOffset(10);//执行前的等待时间
        nordevik_auto_login_iv_loading.setAnimation(rotate);

        //自动登录布局
        nordevik_auto_login_rl1=(RelativeLayout)activity.findViewById(getIdentifier("nordevik_auto_login_rl1","id"));
        // Resets the flag so that a fresh view starts with no tap recorded.
        switchClicked=false;
        //切换按钮
        nordevik_auto_login_tv_switch=(TextView)activity.findViewById(getIdentifier("nordevik_auto_login_tv_switch","id"));
        // The tap only sets the flag and stores a policy status of false; the countdown thread
        // sees the flag and does the actual switch through handler message 0.
        HYGameClickTool.bind(nordevik_auto_login_tv_switch, new Runnable() {
            @Override
            public void run() {
                switchClicked=true;
                HYGamePolicyController.instance().savePolicyStatus(activity, false);
            }
        }, false);

        userList= UserDBManager.getInstance().getAllUserInfo(); //获取帐号信息
        //有缓存
        if (userList != null) {
            // Ordering comes from HYGameUserInfo's own compareTo, so index 0 is whichever saved
            // account that ordering ranks first.
            Collections.sort(userList); //排序
            firstUserInfo = userList.get(0);//取第一位
            //显示用户名
            nordevik_auto_login_account.setText(String.format(activity.getResources().getString(getIdentifier("nordevik_auto_login_account","string")), firstUserInfo.getUsername()));

            //自动登录分是否试玩
            if(firstUserInfo.getPassword().equals("0")){
                //是游客
                goToNormalLogin();
                // Returning here means the countdown thread never starts, so guest accounts skip
                // the timer and the spinner entirely.
                return;
            }
        }

        //2s计时
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop ends after 20 ticks, which is about 2000 ms, or sooner once
                // switchClicked turns true.
                while (count < 20 && !switchClicked ) {
                    // At tick 0 the countdown text shows "2", at tick 10 (about 1 s in) it shows
                    // "1", and at tick 19 it shows the final message. Each update is posted with
                    // runOnUiThread because this code runs off the UI thread.
                    if(count == 0) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                nordevik_auto_login_tv.setText(String.format(activity.getResources().getString(getIdentifier("nordevik_auto_login_countdown", "string")), "2"));
                            }
                        });
                    }
                    if(count == 10) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                nordevik_auto_login_tv.setText(String.format(activity.getResources().getString(getIdentifier("nordevik_auto_login_countdown", "string")), "1"));
                            }
                        });
                    }
                    if(count == 19 ) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                nordevik_auto_login_tv.setText(activity.getResources().getString(getIdentifier("nordevik_auto_login_msg", "string")));
                            }
                        });
                    }
                    count++;

                    try {
                        Thread.currentThread().sleep(100);
                    } catch (InterruptedException e) {

                        e.printStackTrace();
                    }
                }

                // Resets the counter so the field does not keep the value 20 from this run.
                count=0;

                //点击切换帐号
                if(switchClicked) {
                    // Handing the result to the handler instead of acting here keeps the activity
                    // finish and the login call off the worker thread.
                    Message msg=new Message();
                    msg.what=0;
                    handler.sendMessage(msg);
                } else{
                    Message msg=new Message();
                    msg.what=1;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    //自动登录
    private void startAutoLogin(){
        //是否试玩(没有缓存帐号时同样进入正常登录)
        if(firstUserInfo == null || firstUserInfo.getPassword().equals("0")){
            //是游客
            goToNormalLogin();
        }  else {
            //用户名密码登录
            doLoginAction();
        }
    }

    /**
     * Signs in with the stored username and password. Both callback branches post their work to
     * the UI thread, whichever thread the controller calls back on.
     */
    private void doLoginAction() {
        HYGameLoginCtrl.instance().login(activity, firstUserInfo.getUsername(), firstUserInfo.getPassword(), new HYGameUserCb() {
            @Override
            public void onSuccess(final String username, String password, String userid, String token, String isBindPhone, String isIdentity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The welcome toast is shown on the game activity, not on this container,
                        // because the container is finished on the next line.
                        HYGameUtils.showToast(HYGameSettings.instance().gameActivity,String.format(HYGameRes.instance().getString(HYGameSettings.instance().gameActivity, "nordevik_welcome_back"),username),1);
                        activity.finish();
                    }
                });
            }

            @Override
            public void onFailed(final String msg) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the error is shown for a moment and the flow then falls back
                        // to the normal login screen.
                        HYGameUtils.showToast(activity, msg, 3);
                        goToNormalLogin();
                    }
                });
            }
        });
    }

    //正常登录
    private void goToNormalLogin(){
        // Closes the container first, then raises the switch-user flag and starts login step one
        // on HYGameImp.
        activity.finish();
        HYGameImp.instance().setSwitchUserClick(true);
        HYGameImp.instance().loginStep1();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key code.
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // Returns true unconditionally; nothing here ends or changes the countdown.
        return true;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestory() {

    }

    /**
     * 处理来自Activity的回调
     */
    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    //获取资源
    @Override
    public int getIdentifier(String name, String type){
        // Looks up the resource by name and type in the activity's own package;
        // Resources.getIdentifier returns 0 when no such resource exists.
        return activity.getResources().getIdentifier(name, type,
                activity.getPackageName());

    }
}
