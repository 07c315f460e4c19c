/*
 * Drives WeChat login through the WeChat SDK. initWechat reads the app id from metadata, registers
 * the SDK client and installs a callback in HYGameSettings.wxLoginCallBack that receives the auth
 * result from outside this class. startWechatLogin stores the caller's callback in wxLoginCb and
 * sends the authorization request. When a code arrives, verifyWechatLogin signs it together with
 * app and device fields, logs in on the server and passes the account to
 * HYGameLoginCtrl.dealLoginResult. The outcome reaches the caller only through wxLoginCb, and
 * initWechat must run before startWechatLogin.
 */
package com.nordevik.ctrls;

import android.app.Activity;
import android.util.Log;

import com.nordevik.interfaces.HYGameCommonResult;
import com.nordevik.interfaces.HYGameUserCb;
import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.interfaces.HYGameWxLoginCallBack;
import com.nordevik.tools.HYGameAppInfo;
import com.nordevik.tools.HYGameDeviceInfo;
import com.nordevik.tools.HYGameRes;
import com.nordevik.tools.HYGameWebApi;
import com.nordevik.utils.HYGameSettings;
import com.nordevik.utils.HYGameUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HYGameWechatCtrl {
    public static HYGameWechatCtrl ctrl = null;
    /**
     * Stays null when the metadata is missing; the other methods use an emptiness check on it to
     * detect that setup was skipped.
     */
    private String wx_app_id = null;
    private IWXAPI wxApi;
    /**
     * Holds the most recent caller's callback, so a new startWechatLogin replaces the callback of
     * any earlier attempt.
     */
    private HYGameCommonResult wxLoginCb;

    public static HYGameWechatCtrl instance() {
        if (ctrl == null) {
            ctrl = new HYGameWechatCtrl();
        }
        return ctrl;
    }

    public void initWechat(final Activity activity) {
        wx_app_id = HYGameAppInfo.getMetaData(activity, "GGOD_WX_APPID");
        if (HYGameUtils.checkEmpty(wx_app_id)) {
            Log.d("wechat", "initWechat, wx_app_id is null");
            return;
        }
        // Registration happens only when an app id was found; otherwise wxApi stays unset.
        wxApi = WXAPIFactory.createWXAPI(activity, wx_app_id, true);
        wxApi.registerApp(wx_app_id);

        // The callback captures this activity, so verifyWechatLogin later runs with the activity
        // given to initWechat, not the one given to startWechatLogin.
        HYGameSettings.instance().wxLoginCallBack = new HYGameWxLoginCallBack() {
            @Override
            public void onLoginSuccess(String code) {
                Log.d("wechat", "HYGameWxLoginCallBack, onLoginSuccess");
                verifyWechatLogin(activity, code);
            }

            @Override
            public void onLoginFail(String msg) {
                Log.d("wechat", "HYGameWxLoginCallBack, onLoginFail: " + msg);
                // Checked for null because a failure can arrive before any caller has started a
                // login.
                if (wxLoginCb != null) {
                    wxLoginCb.onFailed("微信登录失败：" + msg);
                }
            }
        };
    }

    public void startWechatLogin(Activity activity, HYGameCommonResult cb) {
        // Stored before the app-id check, so the failure reported just below goes to this caller.
        wxLoginCb = cb;
        if (HYGameUtils.checkEmpty(wx_app_id)) {
            Log.d("wechat", "startWechatLogin, wx_app_id is null");
            wxLoginCb.onFailed("微信appid未配置");
            return;
        }
        // When the WeChat app is not installed, the attempt fails at once and no request is sent.
        if (!wxApi.isWXAppInstalled()) {
            wxLoginCb.onFailed("您还未安装微信客户端");
        } else {
            SendAuth.Req req = new SendAuth.Req();
            // Scope and state are fixed values sent with every request.
            req.scope = "snsapi_userinfo";
            req.state = "ufile_wx_login";
            wxApi.sendReq(req);
        }
    }

    private void verifyWechatLogin(final Activity activity, String code) {
        // When the app id is missing, this returns silently and wxLoginCb is never called.
        if (HYGameUtils.checkEmpty(wx_app_id)) {
            Log.d("wechat", "verifyWechatLogin, wx_app_id is null");
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("app_id", HYGameAppInfo.getAppId(activity));
        map.put("imei", HYGameDeviceInfo.instance().getDeviceId(activity));
        map.put("channel", HYGameAppInfo.getPromoteId(activity));
        // A fixed version string and login_type "4" are sent on every request, along with the
        // device id and the promote id.
        map.put("version", "5.1.3");
        map.put("gamename", activity.getPackageName());
        map.put("wx_code", code);
        map.put("wx_appid", wx_app_id);
        map.put("login_type", "4");
        map.put("promote_id", HYGameAppInfo.getPromoteId(activity));

        // The signature covers the map before the sign entry is added, so any new field has to be
        // put in before this call.
        String sign = HYGameWebApi.getInstance().getSign(activity, map);
        map.put("sign", sign);
        HYGameWebApi.getInstance().nordevikLogin(activity, map, new HYGameWebResult() {
            @Override
            public void result(String res) {
                // A null response is reported as a host error.
                if (res == null) {
                    wxLoginCb.onFailed(HYGameRes.instance().getString(activity, "nordevik_hosturl_error"));
                    return;
                }

                try {
                    JSONObject json = new JSONObject(res);
                    if (!json.optBoolean("success")) {
                        wxLoginCb.onFailed(json.optString("msg"));
                    } else {
                        JSONObject json_data = json.optJSONObject("data");
                        String username = json_data.optString("username");
                        String password = json_data.optString("password");

                        // As in carrier login, the shared isRegister flag is set from is_new, and
                        // new accounts get createPic with the credentials and this login's label.
                        HYGameSettings.instance().isRegister = json_data.optBoolean("is_new");
                        if (HYGameSettings.instance().isRegister) {
                            HYGameUtils.createPic(activity, username, password, "微信登录");
                        }

                        HYGameSettings.instance().hyUserRegisterTime = json_data.optString("createDate");

                        // Uses the same handoff and the same "1" argument as the carrier login
                        // path, so both flows end in identical session handling.
                        HYGameLoginCtrl.instance().dealLoginResult(activity, username, password, json_data.optString("user_id"), json_data.optString("access_token"), json_data.optString("isbindphone"), json_data.optString("isidentity"), "1", new HYGameUserCb() {
                            @Override
                            public void onSuccess(String username, String password, String userid, String token, String isBindPhone, String isIdentity) {
                                // The welcome text is built from the username returned by
                                // dealLoginResult and the activity stored in settings.
                                wxLoginCb.onSuccess(String.format(HYGameRes.instance().getString(HYGameSettings.instance().gameActivity, "nordevik_welcome_back"), username));
                            }

                            @Override
                            public void onFailed(String msg) {
                                wxLoginCb.onFailed(msg);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // This message differs from the other JSON failure messages, so logs can tell
                    // the WeChat path apart.
                    wxLoginCb.onFailed("Login1 JSONException");
                }
            }
        });
    }
}
