/*
 * Acts as the entry point the host game calls for SDK start-up, login, logout, the floating user
 * center, payment, role reporting and the identity-verification and phone-binding screens. impInit
 * must run first, because it stores the activity and callback that the other methods use. It loads
 * cached privacy settings, then chains these steps behind the OAID callback: a remote config fetch
 * into HYGameSettings, logo downloads, the anti flag request, the update check and finally
 * cb.onInitSuccess. impLogin waits for the logos, then loginStep1 and loginStep2 choose a login
 * screen from those settings. Most screens open as ContainerActivity with a FUNCTION_CODE extra.
 */
package com.nordevik.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.nordevik.ctrls.HYGameBoxCtrl;
import com.nordevik.ctrls.HYGameChuangLanPnsLoginCtrl;
import com.nordevik.ctrls.HYGameDataUploadCtrl;
import com.nordevik.ctrls.HYGameLoginCtrl;
import com.nordevik.ctrls.HYGamePayCtrl;
import com.nordevik.ctrls.HYGamePolicyController;
import com.nordevik.ctrls.HYGameUpdateCtrl;
import com.nordevik.ctrls.HYGameWechatCtrl;
import com.nordevik.interfaces.HYGameCallBack;
import com.nordevik.interfaces.HYGameCb;
import com.nordevik.interfaces.HYGameCommonResult;
import com.nordevik.interfaces.HYGameSmrzResult;
import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.plugins.douyincloud.HYGameDouYinCloudPlugin;
import com.nordevik.tools.HYGameDeviceInfo;
import com.nordevik.tools.HYGameJson;
import com.nordevik.tools.HYGameRes;
import com.nordevik.tools.HYGameWebApi;
import com.nordevik.tools.HYGameXmlTools;
import com.nordevik.tools.UserDBManager;
import com.nordevik.views.HYGameFloatDialog;
import com.nordevik.views.activitys.BoxLoginActivity;
import com.nordevik.views.activitys.ContainerActivity;
import com.nordevik.views.login.HYGameCLPnsBindDialog;
import com.nordevik.views.login.HYGamePhoneBindDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class HYGameImp {
	
	/**
	 * Set by the constructor, so instance() returns the most recently constructed object, or null
	 * before any construction.
	 */
	private static HYGameImp imp = null;
	
	/**
	 * Assigned only in impInit; every method that opens a screen, shows a toast or posts to the UI
	 * thread depends on it, so impInit has to come first.
	 */
	private Activity activity;
	private HYGameCallBack cb;
	private HYGameSmrzResult smrzCb;
	/**
	 * True when no cached init info exists; otherwise true only when the cached privacy data holds
	 * default_checked_status "1".
	 */
	private boolean defaultCheckedStatus = false;
	/**
	 * Starts empty, but impInit overwrites it with null when there is no cache or no
	 * agreement_url, so callers must handle null.
	 */
	private String userAgentUrl = "";
	private String privacyUrl = "";
	private String file_access_message = "";
	private JSONObject age_approprivate_tips = null;

	/**
	 * Both flags stay false until the anti flag response arrives asynchronously during impInit.
	 */
	private boolean isOpenFangChengMi = false;
	private boolean isOpenShiMingRenZheng = false;
	private String messageShiMingRenZheng = "";
	/**
	 * Set to true after a successful logout; loginStep1 reads it and resets it, so the next login
	 * skips the auto-login screen.
	 */
	private boolean isSwitchUserClick = false;
	
	/**
	 * Opened only inside the init success callback and used to upload the install once per
	 * installation.
	 */
	private SharedPreferences sj_sharePreferences = null;

    /**
     * Created lazily by impShowUserCenter and reused on later calls; set back to null by
     * impHideUserCenter and destory, so the next show builds a new window.
     */
    private HYGameFloatDialog floatWindow = null;


	/**
	 * Registers this object as the shared instance that the inner callbacks and other classes
	 * reach through instance().
	 */
	public HYGameImp(){
		imp = this;
	}
	
	public static HYGameImp instance(){
		return imp;
	}

	public HYGameCallBack getHYGameCb(){
		return this.cb;
	}
	
	public HYGameSmrzResult getHYGameSmrzCb(){
		return this.smrzCb;
	}

    /**
     * Forwards an externally obtained OAID to the device-info singleton.
     */
    public void setOAID(String oaid) {
        HYGameDeviceInfo.instance().setOAID(oaid);
    }

    /**
     * Local privacy settings are read synchronously. Everything network-related runs inside the
     * OAID completion callback, so the result reaches cb only through onInitSuccess or
     * onInitFailed.
     */
    public void impInit(final Activity activity, HYGameCallBack cb){

        this.activity = activity;
        this.cb = cb;


        // Stored for impLogin's background thread, which resolves the logo directory from this
        // activity's files dir.
        HYGameSettings.instance().gameActivity = activity;

        //读取jhAppId
        String appid = HYGameXmlTools.readXmlMsg(activity,"juhe_config.xml","JuHe_AppId");
        HYGameSettings.instance().jhAppId = appid;

        // Mode 0 is private mode; getString returns null when the init_info key has never been
        // stored.
        SharedPreferences init_info_sp = activity.getSharedPreferences("jh_init_info", 0);
        String jh_init_info = init_info_sp.getString("init_info", null);
        Log.d("kxd", "jh_init_info = " + jh_init_info);

        // With no cached info, the consent box defaults to checked and both URLs are null rather
        // than empty.
        if(jh_init_info == null){
            defaultCheckedStatus = true;
            privacyUrl = null;
            userAgentUrl = null;
        }else{
            try {
                JSONObject jsonObject = new JSONObject(jh_init_info);

                // For example, {"privacy_info":{"data":{"default_checked_status":"1"}}} gives
                // true; a missing key falls back to "0" and gives false.
                if(jsonObject.optJSONObject("privacy_info").optJSONObject("data").optString("default_checked_status","0").equals("1")){
                    defaultCheckedStatus = true;
                }else{
                    defaultCheckedStatus = false;
                }

                // The null fallbacks mean absent keys give null URLs and a null
                // file_access_message.
                privacyUrl = jsonObject.optJSONObject("privacy_info").optJSONObject("data").optString("policy_url",null);
                userAgentUrl = jsonObject.optJSONObject("privacy_info").optJSONObject("data").optString("agreement_url",null);
                file_access_message = jsonObject.optJSONObject("privacy_info").optJSONObject("data").optString("file_access_message",null);
                // Remains null when the cached JSON has no age_approprivate_tips object.
                age_approprivate_tips = jsonObject.optJSONObject("age_approprivate_tips");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The steps below wait for OAID initialisation, while the Wechat init at the end of this
        // method runs immediately on the calling thread.
        HYGameDeviceInfo.instance().initOaid(activity, new HYGameCb() {
            @Override
            public void complete() {

                Log.d("kxd", "HYGame getOaid complete");

                HYGameConstants.initHttpsUrl(activity, new HYGameCommonResult() {
                    @Override
                    public void onSuccess(String info) {

                        try {
                            JSONObject init_json = new JSONObject(info);
                            // On success, each "1"-string flag becomes true and any other value,
                            // including a missing key, becomes false.
                            if(init_json.optBoolean("success")){
                                JSONObject init_json_data = init_json.optJSONObject("data");
                                if(init_json_data.optString("devicelogin").equals("1")){
                                    HYGameSettings.instance().isOpenDeviceVerification = true;
                                }else{
                                    HYGameSettings.instance().isOpenDeviceVerification = false;
                                }

                                if(init_json_data.optString("simulator_register").equals("1")){
                                    HYGameSettings.instance().isOpenEmulatorCheck = true;
                                }else{
                                    HYGameSettings.instance().isOpenEmulatorCheck = false;
                                }

                                if(init_json_data.optString("show_terms").equals("1")){
                                    HYGameSettings.instance().isOpenUserAgent = true;
                                }else{
                                    HYGameSettings.instance().isOpenUserAgent = false;
                                }

                                if(init_json_data.optString("show_real").equals("1")){
                                    HYGameSettings.instance().isShowRzxx = true;
                                }else{
                                    HYGameSettings.instance().isShowRzxx = false;
                                }

                                // optBoolean returns false for missing keys, so fast login,
                                // captcha, the terms alert and bubbles all default to off.
                                HYGameSettings.instance().isOpenFastLogin = init_json_data.optBoolean("new_local_mobile_login");

                                HYGameSettings.instance().openPicCodeVerify = init_json_data.optBoolean("is_captcha");

                                HYGameSettings.instance().isAlertTerms = init_json_data.optBoolean("is_alert_terms");

                                // Read later by impLogin, which shows the gift bubble only when
                                // is_show_bubbles is true and this count is at least 1.
                                HYGameSettings.instance().activity_exchange_num = init_json_data.optInt("activity_exchange_num");
                                HYGameSettings.instance().is_show_bubbles = init_json_data.optBoolean("is_show_bubbles");

                                // The type strings are parsed with "2" as the default, so
                                // {"fast_login_type":"1"} gives 1 and an absent key gives 2.
                                HYGameSettings.instance().fastLoginType = Integer.parseInt(init_json_data.optString("fast_login_type", "2"));
                                HYGameSettings.instance().firstLoginType = Integer.parseInt(init_json_data.optString("first_login_type", "2"));
                                // loginStep1 and loginStep2 test this list with contains and size
                                // to choose the login screen.
                                HYGameSettings.instance().newLoginType = HYGameJson.jsonArrayToIntList(init_json_data.optJSONArray("new_login_type"));

                                HYGameSettings.instance().bbsAction = Integer.parseInt(init_json_data.optString("action", "0"));

                            }else{
                                // The server reported failure, so fixed defaults apply: 1, 2 and 3
                                // are appended to newLoginType, terms and real-name display are
                                // on, and fast login is off. isOpenEmulatorCheck, isAlertTerms and
                                // the bubble fields are not touched.
                                HYGameSettings.instance().isOpenDeviceVerification = false;
                                HYGameSettings.instance().isOpenUserAgent = true;
                                HYGameSettings.instance().isShowRzxx = true;
                                HYGameSettings.instance().fastLoginType = 2;

                                HYGameSettings.instance().newLoginType.add(1);
                                HYGameSettings.instance().newLoginType.add(2);
                                HYGameSettings.instance().newLoginType.add(3);
                                HYGameSettings.instance().firstLoginType = 2;

                                HYGameSettings.instance().isOpenFastLogin = false;
                                HYGameSettings.instance().openPicCodeVerify = false;


                                HYGameSettings.instance().bbsAction = 0;

                            }
                        }catch (JSONException e){
                            // A malformed response gets the same defaults as a failure response,
                            // except that bbsAction keeps its previous value.
                            e.printStackTrace();
                            HYGameSettings.instance().isOpenDeviceVerification = false;
                            HYGameSettings.instance().isOpenUserAgent = true;
                            HYGameSettings.instance().isShowRzxx = true;
                            HYGameSettings.instance().fastLoginType = 2;
                            HYGameSettings.instance().newLoginType.add(1);
                            HYGameSettings.instance().newLoginType.add(2);
                            HYGameSettings.instance().newLoginType.add(3);
                            HYGameSettings.instance().firstLoginType = 2;

                            HYGameSettings.instance().isOpenFastLogin = false;
                            HYGameSettings.instance().openPicCodeVerify = false;

                        }

                        // The three pictures are requested here; impLogin later polls for the
                        // landscape and portrait logo files before it opens any login screen.
                        HYGameWebApi.getInstance().downLoadHYGamePic(HYGameWebApi.getInstance().nordevikLandscapeLogoUrl(),"logo_landscape.png");

                        HYGameWebApi.getInstance().downLoadHYGamePic(HYGameWebApi.getInstance().nordevikPortaitLogoUrl(),"logo_portrait.png");

                        HYGameWebApi.getInstance().downLoadHYGamePic(HYGameWebApi.getInstance().nordevikBindedIconUrl(),"float_normal.png");


                        // A missing JuHe_Package_Id becomes "0", so the request path ends in
                        // package_id/0.
                        String packageid = HYGameXmlTools.readXmlMsg(activity,"juhe_config.xml","JuHe_Package_Id");
                        if(packageid == null){
                            packageid = "0";
                        }
                        String url = HYGameConstants.JH_SERVER_URL_USE + "Api/Data/anti_addiction/package_id/"+packageid;
                        // This request is not awaited by the update check below, so onInitSuccess
                        // can fire while both flags still hold false.
                        HYGameWebApi.getInstance().jhAntiFlag(activity, url, null, new HYGameWebResult() {
                            @Override
                            public void result(String res) {


                                // A null response only shows a toast; both flags and the message
                                // keep their earlier values.
                                if(res == null){
                                    HYGameUtils.showToast(activity, HYGameRes.instance().getString(activity,"nordevik_hosturl_error"), 3);
                                    return;
                                }

                                Log.d("kxd","getAntiFlag res = "+res.toString());

                                try {
                                    JSONObject json = new JSONObject(res);

                                    // For {"data":true,"data2":false,"msg2":"text"} the first flag
                                    // becomes true, the second false, and the message "text". If
                                    // "data" is missing, getBoolean throws and neither flag
                                    // changes.
                                    isOpenFangChengMi = json.getBoolean("data");
                                    isOpenShiMingRenZheng = json.getBoolean("data2");
                                    if(json.has("msg2")){
                                        messageShiMingRenZheng = json.getString("msg2");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });


                        // Success is reported only after the update check completes. When fast
                        // login is on with type 2, the PNS SDK must also finish initialising
                        // first.
                        HYGameUpdateCtrl.instance().checkUpdate(activity, new HYGameCb() {
                            @Override
                            public void complete() {

                                if(HYGameSettings.instance().isOpenFastLogin && HYGameSettings.instance().fastLoginType == 2){
                                    HYGameChuangLanPnsLoginCtrl.instance().initPnsSDK(activity, new HYGameCb() {
                                        @Override
                                        public void complete() {
                                            Log.d("kxd", "cb.onInitSuccess(null);----------------1");
                                            cb.onInitSuccess(null);
                                        }
                                    });
                                }else{
                                    Log.d("kxd", "cb.onInitSuccess(null);----------------2");
                                    cb.onInitSuccess(null);
                                }
                            }
                        });


                        // FIRST_IN defaults to true, so a new install uploads once. The flag is
                        // then written with commit, a synchronous write done on the background
                        // thread whether or not the upload succeeded.
                        sj_sharePreferences = activity.getSharedPreferences("SJ_SETTINGS", 0);

                        Log.e("kxd", "sj_sharePreferences, FIRST_IN : " + sj_sharePreferences.getBoolean("FIRST_IN", true));


                        if(sj_sharePreferences.getBoolean("FIRST_IN", true)){
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    uploadInstall();
                                    sj_sharePreferences.edit().putBoolean("FIRST_IN", false).commit();
                                }
                            }).start();
                        }



                    }

                    @Override
                    public void onFailed(String info) {
                        // Any failure in fetching the config is reported as "-403" in both code
                        // fields, with an empty third argument.
                        cb.onInitFailed("-403", "-403", "");
                    }
                });

            }
        });


        // Runs right away, before any of the asynchronous steps above have finished.
        HYGameWechatCtrl.instance().initWechat(activity);
	    
	}


	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
	}
	
	
	/**
	 * Clears the session in HYGameSettings, decides the bubble flag, prepares files and the user
	 * database, then hands control to loginStep1 on the UI thread.
	 */
	public void impLogin(){
		HYGameSettings.instance().isRegister = false;
	    HYGameSettings.instance().hyUserName = null;
	    HYGameSettings.instance().hyUserId = null;
	    HYGameSettings.instance().accessToken = null;
	    HYGameSettings.instance().isBindPhone = false;

		// For example, is_show_bubbles true with activity_exchange_num 0 leaves the bubble off;
		// with 3, it is on.
		if(!HYGameSettings.instance().is_show_bubbles || HYGameSettings.instance().activity_exchange_num < 1){
			HYGameSettings.instance().needShownGiftBubble = false;
		}else{
			HYGameSettings.instance().needShownGiftBubble = true;
		}

	    
		HYGameConstants.initFileRootPath(this.activity);
	
		// The database must be ready here, because loginStep1 checks whether its table is empty.
		UserDBManager.getInstance().init(activity);
		
		new Thread(new Runnable() {
            @Override
            public void run() {

                String downloadDirPath = HYGameSettings.instance().gameActivity.getFilesDir() + "/sjsdk";

					File file_land = new File(downloadDirPath, "logo_landscape.png");
					File file_por = new File(downloadDirPath, "logo_portrait.png");
				
				// 等待两张logo下载完成后再进入登录流程, 最多等5秒(初始化或下载失败时logo不会来)
				int waited = 0;
				while(true){
					// Post-increment lets the loop sleep at most 50 times, with waited running
					// from 0 to 49; when waited reaches 50, or both files exist, it breaks and
					// login continues even without logos.
					if((!file_land.exists() || !file_por.exists()) && waited++ < 50){
                        try {
                            Thread.sleep(100);
                            Log.d("kxd", "sleep ---->");
                        } catch (InterruptedException ie) {
                            // An interrupt ends the thread with an exception, and loginStep1 is
                            // then never reached.
                            throw new RuntimeException(ie);
                        }
					}else{
						break;
					}					
				}
				
				// loginStep1 starts activities, so it is posted back to the UI thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
                        loginStep1();
					}
				});

            }
        }).start();

	}

    /**
     * The box path needs four conditions together: fast login on, fastLoginType 1, 5 in
     * newLoginType and stored box login info. Otherwise the saved-account database and
     * isSwitchUserClick decide between the auto-login screen and loginStep2.
     */
    public void loginStep1(){
        if(HYGameSettings.instance().isOpenFastLogin && HYGameSettings.instance().fastLoginType == 1 && HYGameSettings.instance().newLoginType.contains(5) && HYGameBoxCtrl.instance().hasBoxLoginInfo(activity)){
            Log.d("kxd", "存在本地盒子登录信息 ======= " );

            // On success only a toast is shown here; on failure the game callback receives
            // onLoginFailed with code "-1".
            HYGameBoxCtrl.instance().verifyBoxLoginCode(activity, null, null, new HYGameCommonResult() {
                @Override
                public void onSuccess(String info) {
                    Log.d("kxd", "存在本地盒子登录信息 ======= "+"登录成功， "+info );
                    HYGameUtils.showToast(activity, info, 1);
                }

                @Override
                public void onFailed(String info) {
                    Log.d("kxd", "存在本地盒子登录信息 ======= "+"登录失败， "+info );
                    HYGameUtils.showToastAtSDK(activity, info, 2, 3);

                    HYGameImp.instance().getHYGameCb().onLoginFailed("-1", info,"");
                }
            });


        }else{
            // A non-empty table means previously logged-in accounts are stored locally.
            if(!UserDBManager.getInstance().checkTableIsEmpty()){
                //本地数据库非空
                if(!isSwitchUserClick){
                    //正常点击登录, 进入自动登录界面
                    goToAutoLogin(activity);
                }else{
                    //点击了自动登录页面上的“切换账号”, 重置isSwitchUserClick，进入登录选择界面
                    isSwitchUserClick = false;
                    loginStep2();
                }

            }else{
                //本地数据库为空，进入登录选择界面
                isSwitchUserClick = false;

                loginStep2();
            }
        }

    }

    /**
     * Checks are made in a fixed order: cloud environment, then a Wechat-only list, then the
     * fast-login type and PNS support, then firstLoginType. For example, newLoginType [4] opens
     * the Wechat screen, while fast login off with firstLoginType 2 opens the normal login.
     */
    private void loginStep2(){

        // In this environment the plugin handles login itself, and none of the screens below are
        // opened.
        if (HYGameDouYinCloudPlugin.getInstance().checkDouYinCloudEnv()) {
            //支持抖音云
            Log.d("kxd", "支持抖音云游戏环境 ======= " );
            HYGameDouYinCloudPlugin.getInstance().douYinCloudLogin();
        }else{

            Log.d("kxd", "isOpenFastLogin = "+HYGameSettings.instance().isOpenFastLogin+", isSupportPnsLogin = "+HYGameSettings.instance().isSupportPnsLogin);

            // The Wechat-only screen is chosen only when 4 is the sole entry; [4, 1] falls through
            // to the other checks.
            if(HYGameSettings.instance().newLoginType.size() == 1 && HYGameSettings.instance().newLoginType.contains(4)){
                goToWxLogin(activity);
            }else{
                if(HYGameSettings.instance().isOpenFastLogin){
                    if(HYGameSettings.instance().fastLoginType == 1){
                        goToBoxLogin(activity);
                    }else if(HYGameSettings.instance().isSupportPnsLogin){
                        goToPnsLogin(activity);
                    }else{
                        goToPhoneLogin(activity);
                    }
                }else{
                    if(HYGameSettings.instance().firstLoginType == 1){
                        goToPhoneLogin(activity);
                    }else{
                        goToNormalLogin(activity);
                    }
                }
            }
        }

    }

    /**
     * Each goTo method opens ContainerActivity with a FUNCTION_CODE extra that selects its
     * content, here 9. overridePendingTransition(0,0) suppresses the transition animation.
     */
    private void goToAutoLogin(Activity activity){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("FUNCTION_CODE", 9);

        intent.putExtras(bundle);
        intent.setClass(activity, ContainerActivity.class);

        activity.startActivity(intent);
        activity.overridePendingTransition(0,0);
    }

	private void goToNormalLogin(Activity activity){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("FUNCTION_CODE", 1);
		
		intent.putExtras(bundle);
		intent.setClass(activity, ContainerActivity.class);
		
		activity.startActivity(intent);
		activity.overridePendingTransition(0,0);		
	}

	private void goToWxLogin(Activity activity){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("FUNCTION_CODE", 17);

		intent.putExtras(bundle);
		intent.setClass(activity, ContainerActivity.class);

		activity.startActivity(intent);
		activity.overridePendingTransition(0,0);
	}

    private void goToPhoneLogin(Activity activity){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("FUNCTION_CODE", 4);

        intent.putExtras(bundle);
        intent.setClass(activity, ContainerActivity.class);

        activity.startActivity(intent);
        activity.overridePendingTransition(0,0);
    }

    private void goToPnsLogin(Activity activity){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("FUNCTION_CODE", 18);

        intent.putExtras(bundle);
        intent.setClass(activity, ContainerActivity.class);

        activity.startActivity(intent);
        activity.overridePendingTransition(0,0);
    }

    /**
     * Unlike the other goTo methods, this one opens BoxLoginActivity with no extras.
     */
    private void goToBoxLogin(Activity activity){
        Intent intent = new Intent();
        intent.setClass(activity, BoxLoginActivity.class);

        activity.startActivity(intent);
        activity.overridePendingTransition(0,0);
    }
	
	/**
	 * Sends the current hyUserId to the server. Only a success response clears the session, resets
	 * the stored policy status, notifies the game and sets isSwitchUserClick, so the next impLogin
	 * goes straight to loginStep2.
	 */
	public void impLogout(){
		HYGameWebApi.getInstance().nordevikLogout(activity, HYGameSettings.instance().hyUserId, new HYGameWebResult() {
                    
                    @Override
                    public void result(String res) {
                        
                        // A null response leaves the user logged in and only shows the host-error
                        // toast.
                        if(res == null){
                            HYGameUtils.showToast(activity, HYGameRes.instance().getString(activity,"nordevik_hosturl_error"), 3);
                            return;
                        }
                        
                        try {
                            JSONObject json = new JSONObject(res);

                            if(json.optBoolean("success")){
                                //退出成功
                                HYGameSettings.instance().isRegister = false;
                                HYGameSettings.instance().hyUserName = null;
                                HYGameSettings.instance().hyUserId = null;
                                HYGameSettings.instance().accessToken = null;
                                HYGameSettings.instance().isBindPhone = false;

                                HYGamePolicyController.instance().savePolicyStatus(activity, false);

                                //callback
                                HYGameImp.instance().getHYGameCb().onLogoutSuccess();
                                HYGameImp.instance().setSwitchUserClick(true);

                                HYGameSettings.instance().isLogined = false;

                            }else{
                                // A server refusal keeps the session and shows the server's msg
                                // text.
                                HYGameUtils.showToast(activity, json.optString("msg"), 3);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
	}

    /**
     * Fetches the floating-window position for this package, then creates or shows the window on
     * the UI thread. A failure response falls back to position 1 and y 1f, and a null response
     * shows a toast with no window.
     */
    public void impShowUserCenter(){

        String packageid = HYGameXmlTools.readXmlMsg(this.activity,"juhe_config.xml","JuHe_Package_Id");
        if(packageid == null){
            packageid = "0";
        }
        String url = HYGameConstants.JH_SERVER_URL_USE + "api/security/uc_position?package_id="+packageid;
        HYGameWebApi.getInstance().jhFloatViewPosition(this.activity, url, null, new HYGameWebResult() {
            @Override
            public void result(String res) {

                if(res == null){
                    HYGameUtils.showToast(activity, HYGameRes.instance().getString(activity,"nordevik_hosturl_error"), 3);
                    return;
                }

                Log.d("kxd","jhFloatViewPosition res = "+res.toString());

                try {
                    JSONObject json = new JSONObject(res);
                    if(json.optBoolean("success")){
                        // Both values arrive as strings, so "2" and "0.5" give x 2 and y 0.5f.
                        int x = Integer.parseInt(json.optJSONObject("data").optString("default_uc_position"));
                        float y = Float.parseFloat(json.optJSONObject("data").optString("default_uc_y"));

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An existing window is reused, so a new position only takes
                                // effect after impHideUserCenter has cleared floatWindow.
                                if(floatWindow == null){
                                    floatWindow = new HYGameFloatDialog(activity, x, y);
                                }
                                if(!floatWindow.isShowing())
                                {
                                    floatWindow.show();
                                }
                            }
                        });
                    }else{
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(floatWindow == null){
                                    floatWindow = new HYGameFloatDialog(activity, 1, 1f);
                                }
                                if(!floatWindow.isShowing())
                                {
                                    floatWindow.show();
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

    /**
     * Only stores the values in HYGameSettings; nothing on screen is refreshed here.
     */
    public void refreshUserCenter(String jhAppId, String packageId, String userId, String roleId, String roleName, String serverId, String serverName){
        HYGameSettings.instance().jhUserId = userId;
        HYGameSettings.instance().jhAppId = jhAppId;
        HYGameSettings.instance().jhPackageId = packageId;

        HYGameSettings.instance().roleId = roleId;
        HYGameSettings.instance().roleName = roleName;
        HYGameSettings.instance().serverId = serverId;
        HYGameSettings.instance().serverName = serverName;
    }

    /**
     * Dismissing and then nulling the field makes the next impShowUserCenter fetch the position
     * again and build a new window.
     */
    public void impHideUserCenter(){

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(floatWindow != null){
                    if(floatWindow.isShowing()){
                        floatWindow.dismiss();
                    }
                    floatWindow = null;
                }
            }
        });
    }

	
	/**
	 * Opens ContainerActivity with FUNCTION_CODE 6 and the current access token; the page extra is
	 * left empty.
	 */
	public void impOpenGameBBS(){
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("FUNCTION_CODE", 6);
                bundle.putString("HYGame_AccessToken", HYGameSettings.instance().accessToken);
                bundle.putString("HYGame_Open_GameBBS", "HYGame_Open_GameBBS");

                bundle.putString("HYGame_UserCenter_Page", "");

                intent.putExtras(bundle);
                intent.setClass(activity, ContainerActivity.class);

                activity.startActivity(intent);
                activity.overridePendingTransition(0,0);
            }
        });
	}

	/**
	 * Payment is refused with a toast in the cloud environment. Otherwise the order is created
	 * first, and the returned info is passed as HYGame_Order_Id to ContainerActivity with
	 * FUNCTION_CODE 7.
	 */
	public void impPay(String orderId, String productName, String productId, String price, int productNum, String extendInfo, String serverId, String roleId, String roleLevel, String roleName) {

        if (HYGameDouYinCloudPlugin.getInstance().checkDouYinCloudEnv()) {
            HYGameUtils.showToast(activity,"云游戏环境下不支持支付，请下载正式包", 3);
        }else{
            HYGamePayCtrl.instance().createOrder(activity, price, productNum, productName, productId, orderId, serverId, extendInfo, roleId, roleName, new HYGameCommonResult() {
                @Override
                public void onSuccess(String info) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("FUNCTION_CODE", 7);

                    bundle.putString("HYGame_Order_Id", info);

                    intent.putExtras(bundle);
                    intent.setClass(activity, ContainerActivity.class);

                    activity.startActivity(intent);
                    activity.overridePendingTransition(0,0);
                }

                @Override
                public void onFailed(String info) {
                    //创建订单失败
                    HYGameUtils.showToast(activity, info, 3);

                }
            });
        }

	}

    /**
     * Role fields are stored in HYGameSettings before the upload, so later screens and the box
     * relay read the same role.
     */
    public void createRole(String roleid, String roleName, String rolelevel, String serverid, String serverName, String roleCreateTime){
        HYGameSettings.instance().roleId = roleid;
        HYGameSettings.instance().roleName = roleName;
        HYGameSettings.instance().serverId = serverid;
        HYGameSettings.instance().serverName = serverName;
        HYGameSettings.instance().roleCreateTime = roleCreateTime;

        HYGameDataUploadCtrl.instance().upLoadRoleCreate(activity, roleid, roleName, rolelevel, serverid, serverName, roleCreateTime);

        //向盒子透传角色提交信息
        HYGameBoxCtrl.instance().upLoadRoleCreateInfoToBox(activity);

    }

    /**
     * Same storing and upload pattern as createRole, followed by a check that may prompt the
     * player to bind a phone.
     */
    public void roleLogin(String roleid, String roleName, String rolelevel, String serverid, String serverName, String roleCreateTime){
        HYGameSettings.instance().roleId = roleid;
        HYGameSettings.instance().roleName = roleName;
        HYGameSettings.instance().serverId = serverid;
        HYGameSettings.instance().serverName = serverName;
        HYGameSettings.instance().roleCreateTime = roleCreateTime;

        HYGameDataUploadCtrl.instance().upLoadRoleLogin(activity, roleid, roleName, rolelevel, serverid, serverName, roleCreateTime);

        HYGameLoginCtrl.instance().showBindPhoneView(activity);
    }

    /**
     * Stores the role fields and uploads the level change; the level itself is passed on but not
     * stored in HYGameSettings.
     */
    public void roleLevelUp(String roleid, String roleName, String rolelevel, String serverid, String serverName, String roleCreateTime){
        HYGameSettings.instance().roleId = roleid;
        HYGameSettings.instance().roleName = roleName;
        HYGameSettings.instance().serverId = serverid;
        HYGameSettings.instance().serverName = serverName;
        HYGameSettings.instance().roleCreateTime = roleCreateTime;

        HYGameDataUploadCtrl.instance().upLoadRoleLevelUp(activity, roleid, roleName, rolelevel, serverid, serverName, roleCreateTime);

    }
	
	
	/**
	 * Only drops the floatWindow reference; unlike impHideUserCenter, it does not dismiss a window
	 * that is showing.
	 */
	public void destory(Context context){
		floatWindow = null;
	}
	
	
	/**
	 * Lifecycle events are forwarded to the web API singleton; the activity argument is not used.
	 */
	public void onPause(Activity activity){
		HYGameWebApi.getInstance().onPause();
	}
	
	
	public void onResume(Activity activity){
		HYGameWebApi.getInstance().onResume();
	}


	/**
	 * The callback is kept so it can be retrieved through getHYGameSmrzCb. The screen is started
	 * with request code 1 on the stored activity rather than the context argument.
	 */
	public void showShiMingRenZhengView(Context context, int flag, HYGameSmrzResult cb){

		smrzCb = cb;
		
		
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("FUNCTION_CODE", 8);
		bundle.putString("HYGame_AccessToken", HYGameSettings.settings.accessToken);
		bundle.putInt("HYGame_Identify_Flag", flag);
        
		intent.putExtras(bundle);
		intent.setClass(activity, ContainerActivity.class);
		
		activity.startActivityForResult(intent, 1);//有回调才能这样写
		activity.overridePendingTransition(0,0);
	}


    /**
     * Uses the PNS bind dialog when fast login is on and PNS is supported, and the phone bind
     * dialog otherwise. On success, hiding and then showing the user center rebuilds the floating
     * window before the caller is notified.
     */
    public void showBindPhoneViewImp(Context context, HYGameCommonResult cb) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(HYGameSettings.instance().isOpenFastLogin && HYGameSettings.instance().isSupportPnsLogin){
                    HYGameCLPnsBindDialog dialog = new HYGameCLPnsBindDialog(activity, new HYGameCommonResult() {
                        @Override
                        public void onSuccess(String info) {
                            imp.impHideUserCenter();
                            imp.impShowUserCenter();

                            cb.onSuccess(info);
                        }

                        @Override
                        public void onFailed(String info) {
                            cb.onFailed(info);
                        }
                    });
                    dialog.show();
                }else{
                    HYGamePhoneBindDialog dialog = new HYGamePhoneBindDialog(activity, new HYGameCommonResult() {
                        @Override
                        public void onSuccess(String info) {
                            imp.impHideUserCenter();
                            imp.impShowUserCenter();

                            cb.onSuccess(info);
                        }

                        @Override
                        public void onFailed(String info) {
                            cb.onFailed(info);
                        }
                    });
                    dialog.show();
                }
            }
        });


    }



	/**
	 * Reads the application label from the package manager's ApplicationInfo for the context's own
	 * package.
	 */
	public String getAppName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getApplicationContext()
                    .getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        String applicationName = (String) packageManager
                .getApplicationLabel(applicationInfo);
        return applicationName;
    }

	/**
	 * Returns the flag set by the anti flag response in impInit; it is false until that response
	 * arrives.
	 */
	public boolean getFangChengMiFlag(){
		return this.isOpenFangChengMi;
	}

	public boolean getShiMingRenZhengFlag(){
		return this.isOpenShiMingRenZheng;
	}


	/**
	 * Fixed by impInit from the cached init info; true when that info was absent.
	 */
	public boolean getDefaultCheckedStatus(){
		return this.defaultCheckedStatus;
	}


	/**
	 * May be null when there was no cached info or it had no agreement_url.
	 */
	public String getUserAgentUrl(){
		return this.userAgentUrl;
	}

	/**
	 * May be null under the same conditions as getUserAgentUrl, for the policy_url key.
	 */
	public String getPrivacyUrl(){
		return this.privacyUrl;
	}

	public String getFileAccessMessage(){
		return this.file_access_message;
	}

    public JSONObject getAgeApproprivateTips(){
        return this.age_approprivate_tips;
    }

	/**
	 * Empty until an anti flag response containing msg2 arrives.
	 */
	public String getShiMingRenZhengMessage(){
		return this.messageShiMingRenZheng;
	}


	/**
	 * Called once per install from impInit's background thread; the response is ignored.
	 */
	private void uploadInstall(){

        HYGameWebApi.getInstance().nordevikInstall(activity, new HYGameWebResult() {
            @Override
            public void result(String res) {

            }
        });

	}



	public boolean isSwitchUserClick() {
		return isSwitchUserClick;
	}

	/**
	 * Set to true by impLogout after a successful logout and read by loginStep1 on the next login.
	 */
	public void setSwitchUserClick(boolean switchUserClick) {
		isSwitchUserClick = switchUserClick;
	}


}
