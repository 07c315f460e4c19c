/*
 * Wraps the one-key carrier login SDK for both login and phone binding. initPnsSDK has to run
 * first: it reads the app id from manifest metadata, initializes the SDK and prefetches phone
 * info. That phone info fills the number, protocol and carrier fields the getters expose, and it
 * sets HYGameSettings.isSupportPnsLogin. clPnsLoginAuth gets a token from the SDK and passes it to
 * verifyPnsToken, which signs it, verifies it with the server and hands the returned account to
 * HYGameLoginCtrl.dealLoginResult. clPnsBindAuth uses the same SDK token step but sends the token
 * to the bind-phone endpoint instead.
 */
package com.nordevik.ctrls;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.LoginAuthListener;
import com.nordevik.interfaces.HYGameCb;
import com.nordevik.interfaces.HYGameCommonResult;
import com.nordevik.interfaces.HYGameUserCb;
import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.tools.HYGameAppInfo;
import com.nordevik.tools.HYGameRes;
import com.nordevik.tools.HYGameWebApi;
import com.nordevik.utils.HYGameSettings;
import com.nordevik.utils.HYGameUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HYGameChuangLanPnsLoginCtrl {
    /**
     * Shared instance, created by instance() on its first call; the field is public, so other code
     * can also read or replace it.
     */
    public static HYGameChuangLanPnsLoginCtrl model = null;
    private String clPnsAppId;
    /**
     * Set only by a successful getPhoneInfo inside initPnsSDK; they stay null until then, and
     * afterwards each holds the last parsed value.
     */
    private String number, pnsProtocolName, pnsProtocolUrl, telecom;

    public static HYGameChuangLanPnsLoginCtrl instance() {
        if (model == null) {
            model = new HYGameChuangLanPnsLoginCtrl();
        }
        return model;
    }

    /**
     * Each branch below calls complete once, and complete carries no data. The caller learns the
     * outcome by reading isSupportPnsLogin and the getters after it fires.
     */
    public void initPnsSDK(final Context context, final HYGameCb complete) {
        clPnsAppId = HYGameAppInfo.getMetaData(context, "GGOD_CL_PNS_APPID");
        // Missing metadata turns one-key login off and completes at once, without touching the
        // SDK.
        if (HYGameUtils.checkEmpty(clPnsAppId)) {
            Log.d("chuanglan", "initPnsSDK, clPnsAppId is null");
            HYGameSettings.instance().isSupportPnsLogin = false;
            complete.complete();
            return;
        }
        OneKeyLoginManager.getInstance().setDebug(true);
        OneKeyLoginManager.getInstance().init(context, clPnsAppId, new InitListener() {
            @Override
            public void getInitStatus(int code, String result) {
                Log.d("chuanglan", "initPnsSDK, code = " + code + ", result = " + result);
                // Only init status 1022 goes on to prefetch phone info; any other status turns the
                // feature off.
                if (code == 1022) {
                    OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
                        @Override
                        public void getPhoneInfoStatus(int code, String result) {
                            Log.d("chuanglan", "getPhoneInfo, code = " + code + ", result = " + result);
                            // The same 1022 check applies to the phone-info result; any other code
                            // turns the feature off and completes.
                            if (code == 1022) {
                                try {
                                    // The flag is set to true before parsing. A JSONException from
                                    // the constructor below resets it to false, so a malformed
                                    // result never leaves the feature on.
                                    HYGameSettings.instance().isSupportPnsLogin = true;
                                    JSONObject jsonObject = new JSONObject(result);
                                    // optString returns "" for a missing key, so after a
                                    // successful parse these fields are non-null and
                                    // telecom.equals below cannot throw.
                                    number = jsonObject.optString("number");
                                    pnsProtocolName = jsonObject.optString("protocolName");
                                    pnsProtocolUrl = jsonObject.optString("protocolUrl");
                                    telecom = jsonObject.optString("telecom");

                                    // Known carrier codes are replaced by localized display names;
                                    // any other code is kept exactly as received.
                                    if (telecom.equals("CTCC")) {
                                        telecom = HYGameRes.instance().getString(context, "nordevik_str_yys_ctcc");
                                    } else if (telecom.equals("CUCC")) {
                                        telecom = HYGameRes.instance().getString(context, "nordevik_str_yys_cucc");
                                    } else if (telecom.equals("CMCC")) {
                                        telecom = HYGameRes.instance().getString(context, "nordevik_str_yys_cmcc");
                                    } else if (telecom.equals("CMHK")) {
                                        telecom = HYGameRes.instance().getString(context, "nordevik_str_yys_cmhk");
                                    }
                                    // The tip suffix is appended in every case, including
                                    // unrecognized codes, so telecom always ends with that
                                    // resource string.
                                    telecom = telecom + HYGameRes.instance().getString(context, "nordevik_str_yys_tip1");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    HYGameSettings.instance().isSupportPnsLogin = false;
                                }
                                // Completion fires after the parse whether it succeeded or not;
                                // isSupportPnsLogin tells the two cases apart.
                                complete.complete();
                            } else {
                                HYGameSettings.instance().isSupportPnsLogin = false;
                                complete.complete();
                            }
                        }
                    });
                } else {
                    HYGameSettings.instance().isSupportPnsLogin = false;
                    complete.complete();
                }
            }
        });
    }

    /**
     * Does not check isSupportPnsLogin itself. SDK status 1000 leads to server verification, and
     * any other status passes the SDK's raw result string to cb.onFailed.
     */
    public void clPnsLoginAuth(final Activity activity, final HYGameCommonResult cb) {
        Log.d("chuanglan", "clPnsLoginAuth ========== ");
        OneKeyLoginManager.getInstance().loginAuth(new LoginAuthListener() {
            @Override
            public void getLoginTokenStatus(int code, String result) {
                Log.d("chuanglan", "clPnsLoginAuth, code = " + code);
                if (code == 1000) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String token = jsonObject.optString("token");
                        // A missing token key yields "", which is still sent on to the server for
                        // verification.
                        verifyPnsToken(activity, token, cb);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        cb.onFailed("JSONException");
                    }
                } else {
                    cb.onFailed(result);
                }
            }
        });
    }

    /**
     * Builds the request map, signs it, posts it, and turns the response into a single
     * cb.onSuccess or cb.onFailed call.
     */
    private void verifyPnsToken(final Activity activity, String token, final HYGameCommonResult cb) {
        final Map<String, String> map = new HashMap<>();
        map.put("code", token);
        map.put("app_id", HYGameAppInfo.getAppId(activity));
        map.put("promote_id", HYGameAppInfo.getPromoteId(activity));

        // The signature is computed from the map before the sign entry exists, so the sign entry
        // has to be added after this call.
        String sign = HYGameWebApi.getInstance().getSign(activity, map);
        map.put("sign", sign);
        HYGameWebApi.getInstance().verifyCarrierToken(activity, map, new HYGameWebResult() {
            @Override
            public void result(String res) {
                // A null response is reported as a host error, with no parsing attempted.
                if (res == null) {
                    cb.onFailed(HYGameRes.instance().getString(activity, "nordevik_hosturl_error"));
                    return;
                }
                try {
                    JSONObject json = new JSONObject(res);
                    if (!json.optBoolean("success")) {
                        cb.onFailed(json.optString("msg"));
                    } else {
                        JSONObject json_data = json.optJSONObject("data");
                        String username = json_data.optString("username");
                        String password = json_data.optString("password");
                        // isRegister is a shared flag; when the server marks the account as new,
                        // createPic receives the credentials and the login-type label.
                        HYGameSettings.instance().isRegister = json_data.optBoolean("is_new");
                        if (HYGameSettings.instance().isRegister) {
                            HYGameUtils.createPic(activity, username, password, "运营商登录");
                        }

                        // The registration time is stored globally before dealLoginResult runs, so
                        // it is already set while that method executes.
                        HYGameSettings.instance().hyUserRegisterTime = json_data.optString("createDate");

                        // Hands the parsed account to the shared login handler, with "1" as its
                        // eighth argument; only that handler's callbacks decide the final result.
                        HYGameLoginCtrl.instance().dealLoginResult(activity, username, password, json_data.optString("user_id"), json_data.optString("access_token"), json_data.optString("isbindphone"), json_data.optString("isidentity"), "1", new HYGameUserCb() {
                            @Override
                            public void onSuccess(String username, String password, String userid, String token, String isBindPhone, String isIdentity) {
                                // The welcome text uses the username passed back by
                                // dealLoginResult and the activity stored in settings, not the
                                // activity passed to this method.
                                cb.onSuccess(String.format(HYGameRes.instance().getString(HYGameSettings.instance().gameActivity, "nordevik_welcome_back"), username));
                            }

                            @Override
                            public void onFailed(String msg) {
                                cb.onFailed(msg);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    cb.onFailed("PnsLogin Verify JSONException");
                }
            }
        });
    }

    /**
     * Runs the same SDK token request as login, but sends the token to the bind endpoint without
     * building or signing a map here. The server's msg is passed to the callback on both success
     * and failure.
     */
    public void clPnsBindAuth(final Activity activity, final HYGameCommonResult cb) {
        Log.d("chuanglan", "clPnsBindAuth ========== ");
        OneKeyLoginManager.getInstance().loginAuth(new LoginAuthListener() {
            @Override
            public void getLoginTokenStatus(int code, String result) {
                Log.d("chuanglan", "clPnsBindAuth, code = " + code);
                if (code == 1000) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String token = jsonObject.optString("token");

                        HYGameWebApi.getInstance().oauth2ChuanglanBindPhone(activity, token, new HYGameWebResult() {
                            @Override
                            public void result(String res) {
                                // A null response is treated as a host error, just as in
                                // verifyPnsToken.
                                if (res == null) {
                                    cb.onFailed(HYGameRes.instance().getString(activity, "nordevik_hosturl_error"));
                                    return;
                                }
                                try {
                                    JSONObject resJson = new JSONObject(res);
                                    if (resJson.optBoolean("success")) {
                                        cb.onSuccess(resJson.optString("msg"));
                                    } else {
                                        cb.onFailed(resJson.optString("msg"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    cb.onFailed("JSONException");
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        cb.onFailed("JSONException");
                    }
                } else {
                    cb.onFailed(result);
                }
            }
        });
    }

    /**
     * Like the other getters, returns null until a phone-info prefetch has succeeded.
     */
    public String getNumber() {
        return number;
    }

    public String getPnsProtocolName() {
        return pnsProtocolName;
    }

    public String getPnsProtocolUrl() {
        return pnsProtocolUrl;
    }

    public String getTelecom() {
        return telecom;
    }
}
