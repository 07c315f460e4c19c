/*
 * Runs the SDK's account flows against a web API: captcha images, quick play with a
 * server-generated account, registration, password or SMS-code login, recovery codes, token
 * refresh and a bind-phone prompt. Each server call is asynchronous and answers through a
 * callback. A null reply means the host could not be reached, and JSON whose "success" is false is
 * a failure carrying the server's "msg". Login paths meet in dealLoginResult, which writes the
 * session into the HYGameSettings singleton, saves the account locally and starts a shared
 * token-refresh thread. getPicCodeCtrl must run before any request that needs a captcha, because
 * it sets the uuid those requests send.
 */
package com.nordevik.ctrls;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.nordevik.interfaces.HYGameCb;
import com.nordevik.interfaces.HYGameCommonResult;
import com.nordevik.interfaces.HYGamePhoneCb;
import com.nordevik.interfaces.HYGameUserCb;
import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.tools.HYGameAppInfo;
import com.nordevik.tools.HYGameDeviceInfo;
import com.nordevik.tools.HYGameMD5;
import com.nordevik.tools.HYGameRes;
import com.nordevik.tools.HYGameWebApi;
import com.nordevik.tools.UserDBManager;
import com.nordevik.utils.HYGameImp;
import com.nordevik.utils.HYGameSettings;
import com.nordevik.utils.HYGameUserInfo;
import com.nordevik.utils.HYGameUtils;
import com.nordevik.views.activitys.ContainerActivity;
import com.nordevik.views.login.HYGameCLPnsBindDialog;
import com.nordevik.views.login.HYGamePhoneBindDialog;
import com.kanxd.emulator.jni.KxdEmulatorChecker;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton whose fields are shared by every caller, so overlapping flows overwrite
 * each other's uuid, debounce time and pending device-verification callback.
 */
public class HYGameLoginCtrl {

    /**
     * volatile makes the fully built instance visible to other threads that read it in the
     * double-checked locking below.
     */
    private static volatile HYGameLoginCtrl ctrl;

    private HYGameLoginCtrl() {
    }

    /**
     * Creates the instance lazily; the second null check inside the lock stops two threads that
     * both passed the first check from each building an instance.
     */
    public static HYGameLoginCtrl instance() {
        if (ctrl == null) {
            synchronized (HYGameLoginCtrl.class) {
                if (ctrl == null)
                    ctrl = new HYGameLoginCtrl();
            }
        }
        return ctrl;
    }

    /**
     * Captcha session id shared by getPicCodeCtrl, register and the SMS code requests; null until
     * an image is requested, and reset to null by every register response.
     */
    private String uuid = null;

    /**
     * Asks the server for a captcha image tied to a fresh uuid and passes data.image to onSuccess,
     * or the server's msg to onFailed. On a null reply it returns without calling either callback
     * method; a parse error reports a fixed message.
     */
    public void getPicCodeCtrl(final Activity activity, final HYGameCommonResult commonCallBack) {
        // A new random uuid for each image, so the captcha the user types matches the uuid that
        // later requests send with it.
        uuid = UUID.randomUUID().toString();
        HYGameWebApi.getInstance().personalGetCodeImage(activity, uuid, new HYGameWebResult() {
            @Override
            public void result(String res) {
                if (res == null) {
                    return;
                }
                try {
                    JSONObject codeJson = new JSONObject(res);
                    if (codeJson.optBoolean("success")) {
                        commonCallBack.onSuccess(codeJson.optJSONObject("data").optString("image"));
                    } else {
                        commonCallBack.onFailed(codeJson.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    commonCallBack.onFailed("getCodeImage json error");
                }
            }
        });
    }

    /**
     * Signs the user in without typing credentials. With an empty local user table it gets a
     * random account from the server, registers it as a fast registration, saves the credentials
     * as an image and then logs in with them. Otherwise it logs in with the first stored account
     * after sorting. complete receives only the username on success.
     */
    public void startQuickLogin(final Activity activity, final HYGameCommonResult complete) {
        if (UserDBManager.getInstance().checkTableIsEmpty()) {
            getRandomAccount(activity, new HYGameUserCb() {
                @Override
                public void onSuccess(String username, String password, String userid, String token, String isBindPhone, String isIdentity) {
                    register(activity, username, password, null, true, new HYGameUserCb() {
                        @Override
                        public void onSuccess(final String username, String password, String userid, String token, String isBindPhone, String isIdentity) {
                            // Set before login starts, so dealLoginResult sees a new registration
                            // and uploads register info as well as login info.
                            HYGameSettings.instance().isRegister = true;
                            // Stores the generated username and password as an image through
                            // createPic, with a fixed caption, before the login request is made.
                            HYGameUtils.createPic(activity, username, password, "快速游戏账号");
                            login(activity, username, password, new HYGameUserCb() {
                                @Override
                                public void onSuccess(String username, String password, String userid, String token, String isBindPhone, String isIdentity) {
                                    complete.onSuccess(username);
                                }

                                @Override
                                public void onFailed(String msg) {
                                    complete.onFailed(msg);
                                }
                            });
                        }

                        @Override
                        public void onFailed(String msg) {
                            complete.onFailed(msg);
                        }
                    });
                }

                @Override
                public void onFailed(String msg) {
                    complete.onFailed(msg);
                }
            });
        } else {
            HYGameUserInfo fUserInfo = null;
            List<HYGameUserInfo> nList = UserDBManager.getInstance().getAllUserInfo();
            if (nList != null) {
                // Sorting uses HYGameUserInfo's natural ordering; the element that ends up first
                // is the account that is reused.
                Collections.sort(nList);
                fUserInfo = nList.get(0);
            }
            // A stored account with an empty username cannot be logged in, so the user is told
            // there is no account.
            if (fUserInfo.getUsername().length() == 0) {
                complete.onFailed(HYGameRes.instance().getString(activity, "nordevik_no_account"));
                return;
            }
            // A stored password equal to the literal "0" counts as no saved password, and the
            // login is refused with a message.
            if (fUserInfo.getPassword().equals("0")) {
                complete.onFailed(HYGameRes.instance().getString(activity, "nordevik_no_password"));
                return;
            }
            // login's two-second debounce applies here too, so a quick second tap returns without
            // calling complete.
            login(activity, fUserInfo.getUsername(), fUserInfo.getPassword(), new HYGameUserCb() {
                @Override
                public void onSuccess(String username, String password, String userid, String token, String isBindPhone, String isIdentity) {
                    complete.onSuccess(username);
                }

                @Override
                public void onFailed(String msg) {
                    complete.onFailed(msg);
                }
            });
        }
    }

    /**
     * Gets a server-generated username and password and passes them to cb.onSuccess with the other
     * four fields empty. A detected emulator fails cb with the forbidden message before any
     * request is sent.
     */
    public void getRandomAccount(final Activity activity, final HYGameUserCb cb) {

        if (!HYGameSettings.instance().isOpenEmulatorCheck) {
            //模拟器检测
            if (KxdEmulatorChecker.isEmulator(activity)) {
                cb.onFailed(HYGameRes.instance().getString(activity, "nordevik_emulator_forbidden"));
                return;
            }
        }

        HYGameWebApi.getInstance().nordevikGetRandomAccount(activity, new HYGameWebResult() {
            @Override
            public void result(String res) {
                if (res == null) {
                    cb.onFailed(HYGameRes.instance().getString(activity, "nordevik_hosturl_error"));
                    return;
                }
                try {
                    JSONObject json = new JSONObject(res);

                    if (!json.optBoolean("success")) {
                        cb.onFailed(json.optString("msg"));
                    } else {
                        JSONObject data = json.optJSONObject("data");
                        String new_name = data.optString("username");
                        String new_pwd = data.optString("password");
                        // Only the credentials come back here; userid, token and the bind and
                        // identity flags stay empty strings until a real login returns them.
                        cb.onSuccess(new_name, new_pwd, "", "", "", "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    cb.onFailed("GetRandomAccount JSONException");
                }
            }
        });
    }

    /**
     * Registers an account with a signed parameter map. A 32-character password is taken as an
     * existing digest and sent as it is; any other length is hashed with HYGameMD5.upperCaseMd5
     * first. On success cb gets the username and the password as the caller passed it, not the
     * digest.
     */
    public void register(final Activity activity, final String username, String password, String picCode, boolean isFast, final HYGameUserCb cb) {

        String passwordMd5;
        // Example: a 32-character stored digest passes through unchanged, while "abc123" (6
        // characters) is hashed. A typed password of exactly 32 characters is also sent without
        // hashing.
        if (password.length() == 32) {
            passwordMd5 = password;
        } else {
            passwordMd5 = HYGameMD5.upperCaseMd5(password);
        }

        Map<String, String> map = new HashMap<>();
        map.put("app_id", HYGameAppInfo.getAppId(activity));
        map.put("username", username);
        map.put("password", passwordMd5);
        map.put("imei", HYGameDeviceInfo.instance().getDeviceId(activity));
        map.put("channel", HYGameAppInfo.getPromoteId(activity));
        map.put("version", "5.1.3");
        map.put("gamename", activity.getPackageName());
        // captcha is added only when the caller supplies a non-empty code; registrations without a
        // captcha omit the key entirely.
        if (picCode != null && !picCode.equals("")) {
            //需要验证码的，传进来
            map.put("captcha", picCode);
        }
        if (uuid != null && !uuid.equals("")) {
            //需要验证码的，都会先获取图片，就生成uuid了
            map.put("uuid", uuid);
        }
        // is_fast tells the server whether this is the quick-play registration ("1") or a normal
        // one ("0").
        if (isFast) {
            map.put("is_fast", "1");
        } else {
            map.put("is_fast", "0");
        }
        map.put("wx_openid", "");
        map.put("register_type", "1");
        map.put("promote_id", HYGameAppInfo.getPromoteId(activity));
        // getSign is called on the map before the sign key exists, and the result is added
        // afterwards; any field put after this line is not part of what was signed.
        String sign = HYGameWebApi.getInstance().getSign(activity, map);
        map.put("sign", sign);

        HYGameWebApi.getInstance().nordevikRegister(activity, map, new HYGameWebResult() {
            @Override
            public void result(String res) {
                // Cleared on every response, success or failure, so the next captcha-protected
                // request needs a new getPicCodeCtrl call to get a uuid again.
                uuid = null;
                if (res == null) {
                    cb.onFailed(HYGameRes.instance().getString(activity, "nordevik_hosturl_error"));
                    return;
                }
                try {
                    JSONObject json = new JSONObject(res);

                    if (!json.optBoolean("success")) {
                        cb.onFailed(json.optString("msg"));
                    } else {
                        // cb.onSuccess runs before isRegister is set here, so code inside the
                        // callback sees the flag's earlier value unless it sets the flag itself,
                        // as startQuickLogin does.
                        cb.onSuccess(username, password, "", "", "", "");
                        HYGameSettings.instance().isRegister = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    cb.onFailed("register JSONException");
                }
            }
        });
    }

    /**
     * Time in milliseconds of the last login call that passed the debounce; it starts at 0, so the
     * first call always passes.
     */
    private long lastLoginTime;

    public void login(final Activity activity, final String username, final String password, final HYGameUserCb cb) {

        long currentLoginTime = System.currentTimeMillis();
        // Example: calls at t=10000 and t=11500 differ by 1500 ≤ 2000, so the second returns
        // silently and its cb is never invoked. lastLoginTime stays at 10000, so a call at t=12001
        // passes.
        if (currentLoginTime - lastLoginTime <= 2000) {
            //2s防连击
            return;
        }
        lastLoginTime = currentLoginTime;

        // The server decides which login form is used. A name it reports as a phone number goes to
        // the phone-and-password login; anything else goes to the username login. If checkIsPhone
        // gets a null or unparsable reply, neither branch runs and cb is not called.
        checkIsPhone(activity, username, new HYGamePhoneCb() {

            @Override
            public void isPhone() {
                loginByPhoneAndPassword(activity, username, password, cb);
            }

            @Override
            public void notPhone() {
                loginByUsername(activity, username, password, cb);
            }
        });
    }

    /**
     * Requests an SMS login code. An empty phone or one whose length is not 11 fails at once, and
     * the server must then confirm the number as a phone. A server code of 401 is reported as the
     * literal "401", so callers can tell it from the other messages, which are passed through as
     * they are.
     */
    public void getPhoneLoginCode(final Activity activity, final String phone, String captcha, final HYGameCommonResult codeCb) {
        if (phone.length() == 0) {
            codeCb.onFailed(HYGameRes.instance().getString(activity, "nordevik_no_phone"));
            return;
        }
        // Example: a 10-digit string fails here with the error-phone message; only the length is
        // checked locally, not the characters.
        if (phone.length() != 11) {
            codeCb.onFailed(HYGameRes.instance().getString(activity, "nordevik_error_phone"));
            return;
        }
        checkIsPhone(activity, phone, new HYGamePhoneCb() {

            @Override
            public void isPhone() {
                // Sends the typed captcha and the uuid from the latest getPicCodeCtrl call. uuid
                // may be null if no image was fetched or if a register response cleared it.
                HYGameWebApi.getInstance().nordevikRequestPhoneLoginCode(activity, phone, captcha, uuid, new HYGameWebResult() {
                    @Override
                    public void result(String res) {
                        if (res == null) {
                            codeCb.onFailed(HYGameRes.instance().getString(activity, "nordevik_hosturl_error"));
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(res);

                            if (!json.optBoolean("success")) {
                                if (json.optInt("code") == 401) {
                                    codeCb.onFailed("401");
                                } else {
                                    codeCb.onFailed(json.optString("msg"));
                                }
                            } else {
                                codeCb.onSuccess("");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            codeCb.onFailed("Code JSONException");
                        }
                    }
                });
            }

            @Override
            public void notPhone() {
                // Numbers the server does not accept as phones fail with the same error-phone
                // message as the local length check.
                codeCb.onFailed(HYGameRes.instance().getString(activity, "nordevik_error_phone"));
            }
        });


    }

    /**
     * Requests an SMS code of type "3" with the same empty and 11-character checks and the same
     * 401 mapping as getPhoneLoginCode. It skips the server phone check and sends the shared
     * captcha uuid directly.
     */
    public void findPwdByPhoneCode(final Activity activity, final String phone, String captcha, final HYGameCommonResult codeCb) {

        if (phone.length() == 0) {
            codeCb.onFailed(HYGameRes.instance().getString(activity, "nordevik_no_phone"));
            return;
        }
        if (phone.length() != 11) {
            codeCb.onFailed(HYGameRes.instance().getString(activity, "nordevik_error_phone"));
            return;
        }

        HYGameWebApi.getInstance().personalSendSms(activity, phone, "3", captcha, uuid, new HYGameWebResult() {
            @Override
            public void result(String res) {
                if (res == null) {
                    codeCb.onFailed(HYGameRes.instance().getString(activity, "nordevik_hosturl_error"));
                    return;
                }
                try {
                    JSONObject json = new JSONObject(res);

                    if (!json.optBoolean("success")) {
                        if (json.optInt("code") == 401) {
                            codeCb.onFailed("401");
                        } else {
                            codeCb.onFailed(json.optString("msg"));
                        }
                    } else {
                        codeCb.onSuccess("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    codeCb.onFailed("Code JSONException");
                }
            }
        });
    }

    /**
     * Requests an email code of type "2". It checks only that the email is non-empty and has no
     * special 401 mapping; the server's msg is passed through.
     */
    public void findPwdByEmailCode(final Activity activity, final String email, final HYGameCommonResult codeCb) {

        if (email.length() == 0) {
            codeCb.onFailed(HYGameRes.instance().getString(activity, "nordevik_enter_email"));
            return;
        }

        HYGameWebApi.getInstance().personalSendEmail(activity, email, "2", new HYGameWebResult() {
            @Override
            public void result(String res) {
                if (res == null) {
                    codeCb.onFailed(HYGameRes.instance().getString(activity, "nordevik_hosturl_error"));
                    return;
                }
                try {
                    JSONObject json = new JSONObject(res);

                    if (!json.optBoolean("success")) {
                        codeCb.onFailed(json.optString("msg"));
                    } else {
                        codeCb.onSuccess("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    codeCb.onFailed("Code JSONException");
                }
            }
        });
    }


    /**
     * Asks the server whether name counts as a phone number: isPhone when success is true,
     * notPhone otherwise. A null reply shows a host-error toast and a parse error only prints the
     * trace; in both cases neither callback method runs.
     */
    private void checkIsPhone(final Activity activity, final String name, final HYGamePhoneCb phoneCb) {
        HYGameWebApi.getInstance().nordevikJudgePhoneNum(activity, name, new HYGameWebResult() {
            @Override
            public void result(String res) {
                if (res == null) {
                    HYGameUtils.showToastAtSDK(activity,
                            HYGameRes.instance().getString(activity, "nordevik_hosturl_error"),
                            2, 3);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(res);
                    if (json.optBoolean("success")) {
                        phoneCb.isPhone();
                    } else {
                        phoneCb.notPhone();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //用用户名密码登录
    public void loginByUsername(final Activity activity, final String username, String password, final HYGameUserCb cb) {

        // Logs in with a username (login_type "1") and the same password rule as register: a
        // 32-character value is sent as a digest, anything else is hashed first.
        String passwordMd5;
        if (password.length() == 32) {
            passwordMd5 = password;
        } else {
            passwordMd5 = HYGameMD5.upperCaseMd5(password);
        }

        Map<String, String> map = new HashMap<>();
        map.put("app_id", HYGameAppInfo.getAppId(activity));
        map.put("imei", HYGameDeviceInfo.instance().getDeviceId(activity));
        map.put("channel", HYGameAppInfo.getPromoteId(activity));
        map.put("username", username);
        map.put("password", passwordMd5);
        map.put("version", "5.1.3");
        map.put("gamename", activity.getPackageName());
        map.put("login_type", "1");
        map.put("promote_id", HYGameAppInfo.getPromoteId(activity));
        String sign = HYGameWebApi.getInstance().getSign(activity, map);
        map.put("sign", sign);

        HYGameWebApi.getInstance().nordevikLogin(activity, map, new HYGameWebResult() {
            @Override
            public void result(String res) {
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
                        // createDate from the reply is stored as the user's registration time
                        // before the session is set up.
                        HYGameSettings.instance().hyUserRegisterTime = json_data.optString("createDate");
                        // Passes on the password as the caller gave it, plain or digest, so that
                        // is what dealLoginResult saves locally; "0" marks the stored record as a
                        // non-phone account.
                        dealLoginResult(activity, username, password, json_data.optString("user_id"), json_data.optString("access_token"), json_data.optString("isbindphone"), json_data.optString("isidentity"), "0", cb);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    cb.onFailed("Login1 JSONException");
                }
            }
        });
    }

    //用手机号和密码登录
    public void loginByPhoneAndPassword(final Activity activity, final String phone, String password, final HYGameUserCb cb) {
        // Phone variant of the username login: same hashing rule, a phone key instead of username,
        // login_type "2", and "1" as the phone marker in the stored record.
        String passwordMd5;
        if (password.length() == 32) {
            passwordMd5 = password;
        } else {
            passwordMd5 = HYGameMD5.upperCaseMd5(password);
        }

        Map<String, String> map = new HashMap<>();
        map.put("app_id", HYGameAppInfo.getAppId(activity));
        map.put("imei", HYGameDeviceInfo.instance().getDeviceId(activity));
        map.put("channel", HYGameAppInfo.getPromoteId(activity));
        map.put("phone", phone);
        map.put("password", passwordMd5);
        map.put("version", "5.1.3");
        map.put("gamename", activity.getPackageName());
        map.put("login_type", "2");
        map.put("promote_id", HYGameAppInfo.getPromoteId(activity));
        String sign = HYGameWebApi.getInstance().getSign(activity, map);
        map.put("sign", sign);

        HYGameWebApi.getInstance().nordevikLogin(activity, map, new HYGameWebResult() {
            @Override
            public void result(String res) {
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
                        HYGameSettings.instance().hyUserRegisterTime = json_data.optString("createDate");
                        // The phone number is used as the account name for the session and the
                        // local record.
                        dealLoginResult(activity, phone, password, json_data.optString("user_id"), json_data.optString("access_token"), json_data.optString("isbindphone"), json_data.optString("isidentity"), "1", cb);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    cb.onFailed("PhoneLogin1 JSONException");
                }
            }
        });
    }

    //用手机号和验证码登录
    public void loginByPhoneAndCode(final Activity activity, final String phone, final String code, final HYGameUserCb cb) {

        // Logs in with an SMS code and sends no password. On success the reply supplies a
        // password, and that password, not the code, is what dealLoginResult saves locally.
        Map<String, String> map = new HashMap<>();
        map.put("app_id", HYGameAppInfo.getAppId(activity));
        map.put("imei", HYGameDeviceInfo.instance().getDeviceId(activity));
        map.put("channel", HYGameAppInfo.getPromoteId(activity));
        map.put("phone", phone);
        map.put("verify_code", code);
        map.put("gamename", activity.getPackageName());
        map.put("promote_id", HYGameAppInfo.getPromoteId(activity));
        String sign = HYGameWebApi.getInstance().getSign(activity, map);
        map.put("sign", sign);
        HYGameWebApi.getInstance().nordevikPhoneLoginByCode(activity, map, new HYGameWebResult() {
            @Override
            public void result(String res) {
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
                        HYGameSettings.instance().hyUserRegisterTime = json_data.optString("createDate");
                        // Overwritten from is_new on each successful code login, so a false value
                        // clears a flag left by an earlier registration.
                        HYGameSettings.instance().isRegister = json_data.optBoolean("is_new");
                        if (HYGameSettings.instance().isRegister) {
                            // Only newly created accounts get their server-issued credentials
                            // saved as an image, with a fixed caption.
                            HYGameUtils.createPic(activity, phone, json_data.optString("password"), "手机登录");
                        }
                        dealLoginResult(activity, phone, json_data.optString("password"), json_data.optString("user_id"), json_data.optString("access_token"), json_data.optString("isbindphone"), json_data.optString("isidentity"), "1", cb);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    cb.onFailed("PhoneLogin1 JSONException");
                }
            }
        });
    }

    /**
     * Common finish for every successful login. It writes the session into HYGameSettings and
     * uploads register info (only while isRegister is set) and login info. Then it runs the
     * completion steps at once, or after device verification when isOpenDeviceVerification is set.
     * Those steps save the account locally, notify the game, record policy acceptance, create a
     * file for the name, call userCb and start token refresh.
     */
    public void dealLoginResult(final Activity activity, final String name, String password, final String userid, final String token, String isBindPhone, String isIdentity, String isPhone, final HYGameUserCb userCb) {

        HYGameSettings.instance().hyUserName = name;
        HYGameSettings.instance().hyUserId = userid;
        HYGameSettings.instance().accessToken = token;
        // Only the exact string "1" counts as bound; an empty string or "0" gives false.
        HYGameSettings.instance().isBindPhone = isBindPhone.equals("1");

        if (HYGameSettings.instance().isRegister) {
            HYGameBoxCtrl.instance().upLoadRegisterInfoToBox(activity);
        }

        HYGameBoxCtrl.instance().upLoadLoginInfoToBox(activity);

        if (!HYGameSettings.instance().isOpenDeviceVerification) {

            // In this branch the completion steps run at once on the thread that delivered the
            // login reply.
            UserDBManager.getInstance().addNormalUserInfo(name, password, "0", isBindPhone, isPhone, isIdentity);
            HYGameImp.instance().getHYGameCb().onLoginSuccess(userid, token, name);
            HYGamePolicyController.instance().savePolicyStatus(activity, true);
            HYGameUtils.createFile(activity, "", name);
            userCb.onSuccess(name, password, userid, token, isBindPhone, isIdentity);
            refreshTokenHandler(activity);

        } else {
            // deviceVerification stores this callback, which getDeviceVerificationCb exposes.
            // Until something calls complete(), the account is not saved, the game is not told
            // about the login and userCb is not called.
            deviceVerification(activity, name, new HYGameCb() {
                @Override
                public void complete() {
                    UserDBManager.getInstance().addNormalUserInfo(name, password, "0", isBindPhone, isPhone, isIdentity);
                    HYGameImp.instance().getHYGameCb().onLoginSuccess(userid, token, name);
                    HYGamePolicyController.instance().savePolicyStatus(activity, true);
                    HYGameUtils.createFile(activity, "", name);
                    userCb.onSuccess(name, password, userid, token, isBindPhone, isIdentity);
                    refreshTokenHandler(activity);
                }
            });
        }
    }

    /**
     * Completion of the pending device verification; each deviceVerification call replaces it, and
     * it is read through getDeviceVerificationCb.
     */
    private HYGameCb deviceVerificationCompleteCb;

    public HYGameCb getDeviceVerificationCb() {
        return deviceVerificationCompleteCb;
    }

    /**
     * Completes at once if this device has logged in to the account before. Otherwise it asks the
     * server for the account's bound phone. With a phone, it opens ContainerActivity carrying the
     * phone, the username and function code 10, and leaves completion to that screen. Without one,
     * it shows a toast and completes. A null reply, a server failure or a parse error leaves
     * completion pending.
     */
    private void deviceVerification(final Activity activity, final String name, final HYGameCb completeCb) {
        deviceVerificationCompleteCb = completeCb;
        if (HYGameUtils.checkUserLoginOnThisDevice(activity, name)) {
            //该设备登录过此账号,则不需要验证设备
            completeCb.complete();
        } else {
            //没登录过则需要验证码验证设备
            //判断用户有没有绑定手机
            HYGameWebApi.getInstance().nordevikCheckIsBindPhone(activity, name, new HYGameWebResult() {
                @Override
                public void result(String res) {
                    if (res == null) {
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(res);

                        if (!json.optBoolean("success")) {
                            HYGameUtils.showToastAtSDK(activity, json.optString("msg"), 2, 3);
                        } else {
                            JSONObject json_data = json.optJSONObject("data");

                            // optString returns "" for a missing field, so an account without a
                            // phone takes the else branch.
                            if (json_data.optString("phone") != null && !json_data.optString("phone").equals("")) {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putString("phone", json_data.optString("phone"));
                                bundle.putString("username", name);
                                bundle.putInt("FUNCTION_CODE", 10);
                                intent.putExtras(bundle);
                                intent.setClass(activity, ContainerActivity.class);
                                activity.startActivity(intent);
                                // Passing 0 for both animations starts the screen without a
                                // transition animation.
                                activity.overridePendingTransition(0, 0);
                            } else {
                                //用户没有绑定手机则直接提示成功登录的toast，并执行complete
                                HYGameUtils.showToast(activity, HYGameRes.instance().getString(activity, "nordevik_device_verification_msg3"), 3);
                                completeCb.complete();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Static and set only once, so later logins reuse the running loop instead of starting another
     * one.
     */
    private static Thread refreshTokenThread;

    /**
     * Sets isLogined and starts the refresh loop on the first call only; later calls just set the
     * flag again.
     */
    private void refreshTokenHandler(final Activity activity) {
        //定时刷新token，2小时一次
        HYGameSettings.instance().isLogined = true;

        if (refreshTokenThread == null) {
            refreshTokenThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    // Each pass sleeps two hours (1000*60*60*2 = 7,200,000 ms), then refreshes if
                    // still logged in. The loop has no exit, so after a logout it keeps waking and
                    // skips the request while isLogined is false.
                    while (true) {

                        Log.d("kxd", "refreshTokenThread run ==== isLogined = " + HYGameSettings.instance().isLogined);
                        try {
                            Thread.currentThread().sleep(1000 * 60 * 60 * 2);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (HYGameSettings.instance().isLogined) {
                            Log.d("kxd", "start refreshToken ==== ");
                            // Uses the activity stored in HYGameSettings.gameActivity, not the one
                            // passed in, and reads the token when the thread wakes, so a token set
                            // by a newer login is the one refreshed.
                            HYGameWebApi.getInstance().refreshToken(HYGameSettings.instance().gameActivity, HYGameSettings.instance().accessToken, new HYGameWebResult() {
                                @Override
                                public void result(String res) {
                                    // A null reply leaves the session unchanged, and the refresh
                                    // is tried again after the next sleep.
                                    if (res == null) {
                                        return;
                                    }
                                    try {
                                        JSONObject json = new JSONObject(res);

                                        // A refused refresh acts as a forced logout: the session
                                        // fields are cleared, the game gets onLogoutSuccess, the
                                        // user-center float is hidden and switch-user clicks are
                                        // enabled.
                                        if (!json.optBoolean("success")) {

                                            HYGameSettings.instance().isRegister = false;
                                            HYGameSettings.instance().hyUserName = null;
                                            HYGameSettings.instance().hyUserId = null;
                                            HYGameSettings.instance().accessToken = null;
                                            HYGameSettings.instance().isBindPhone = false;
                                            HYGameSettings.instance().isLogined = false;

                                            HYGameImp.instance().getHYGameCb().onLogoutSuccess();
                                            //隐藏服务中心悬浮窗
                                            HYGameImp.instance().impHideUserCenter();
                                            HYGameImp.instance().setSwitchUserClick(true);
                                        } else {
                                            HYGameSettings.instance().isLogined = true;
                                            // The new token replaces the old one and is what the
                                            // next cycle sends.
                                            HYGameSettings.instance().accessToken = json.optJSONObject("data").optString("access_token");
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                }
            });
            refreshTokenThread.start();
        }
    }

    /**
     * Asks the server whether to prompt for binding a phone and, if so, shows a dialog. The
     * one-tap dialog is used only when isOpenFastLogin and isSupportPnsLogin are both set;
     * otherwise the SMS-code dialog is shown. After a successful bind the user center is hidden
     * and shown again to refresh it; failures are only logged.
     */
    public void showBindPhoneView(final Activity activity) {
        shouldShowBindPhoneViewOrNot(activity, new HYGameCommonResult() {
            @Override
            public void onSuccess(String info) {
                Log.d("kxd", "需要弹出绑定手机弹窗， " + info);

                // The web callback may arrive off the main thread, so the dialog is created and
                // shown on the activity's UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (HYGameSettings.instance().isOpenFastLogin && HYGameSettings.instance().isSupportPnsLogin) {
                            //启动一键登录绑定手机号界面
                            HYGameCLPnsBindDialog dialog = new HYGameCLPnsBindDialog(activity, new HYGameCommonResult() {
                                //结果回调
                                @Override
                                public void onSuccess(String info) {
                                    Log.d("kxd", "一键登录绑定成功， " + info);
                                    //需要刷新服务中心
                                    HYGameImp.instance().impHideUserCenter();
                                    HYGameImp.instance().impShowUserCenter();
                                }

                                @Override
                                public void onFailed(String info) {
                                    Log.d("kxd", "一键登录绑定失败， " + info);
                                }
                            });
                            dialog.show();
                        } else {
                            //启动手机验证码绑定手机号界面
                            HYGamePhoneBindDialog dialog = new HYGamePhoneBindDialog(activity, new HYGameCommonResult() {
                                //结果回调
                                @Override
                                public void onSuccess(String info) {
                                    Log.d("kxd", "手机验证码绑定成功， " + info);
                                    //需要刷新服务中心
                                    HYGameImp.instance().impHideUserCenter();
                                    HYGameImp.instance().impShowUserCenter();
                                }

                                @Override
                                public void onFailed(String info) {
                                    Log.d("kxd", "手机验证码绑定失败， " + info);
                                }
                            });
                            dialog.show();
                        }
                    }
                });

            }

            @Override
            public void onFailed(String info) {
                // Both "hide" and real errors arrive here, so a failed check simply shows no
                // dialog.
                Log.d("kxd", "不需要弹出绑定手机弹窗， " + info);
            }
        });
    }

    //判断是否显示绑定手机view,
    private void shouldShowBindPhoneViewOrNot(final Activity activity, final HYGameCommonResult cb) {
        // Fetches the current user with the access token. is_show_phone_popup true logs an "open"
        // event and gives onSuccess("show"); false gives onFailed("hide"); errors give onFailed
        // with a message.
        Map<String, String> map = new HashMap<>();
        map.put("app_id", HYGameAppInfo.getAppId(activity));
        // accessToken is null before any login or after a refused refresh; the request is still
        // signed and sent.
        map.put("access_token", HYGameSettings.instance().accessToken);
        String sign = HYGameWebApi.getInstance().getSign(activity, map);
        map.put("sign", sign);
        HYGameWebApi.getInstance().nordevikUserMe(activity, map, new HYGameWebResult() {
            @Override
            public void result(String res) {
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

                        boolean is_show_phone_popup = json_data.optBoolean("is_show_phone_popup");
                        // optBoolean returns false for a missing field, so a reply without it
                        // counts as hide.
                        if(is_show_phone_popup){
                            //打点：打开绑定手机弹窗
                            HYGameDataUploadCtrl.instance().upLoadPhoneBind(activity, "open");
                            cb.onSuccess("show");
                        } else {
                            cb.onFailed("hide");
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    cb.onFailed("UserMe JSONException");
                }
            }
        });
    }

}
