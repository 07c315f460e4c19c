package com.nordevik.ctrls;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.nordevik.interfaces.HYGameCommonResult;
import com.nordevik.interfaces.HYGameUserCb;
import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.tools.HYGameRes;
import com.nordevik.tools.HYGameWebApi;
import com.nordevik.utils.HYGameSettings;
import com.nordevik.utils.HYGameUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** 游戏盒子: 盒子带登录码拉起游戏, 游戏把账号、角色、订单信息广播给盒子 */
public class HYGameBoxCtrl {

    public static final String BOX_PACKAGE = "com.nordevik.box";
    public static final String BOX_ACTION = "com.nordevik.box.GAME_INFO";
    public static final String BOX_LOGIN_CODE = "box_login_code";

    private static final HYGameBoxCtrl ctrl = new HYGameBoxCtrl();

    public static HYGameBoxCtrl instance() {
        return ctrl;
    }

    public boolean hasBoxLoginInfo(Activity activity) {
        return !HYGameUtils.checkEmpty(activity.getIntent().getStringExtra(BOX_LOGIN_CODE));
    }

    /** 用盒子的登录码登录; code为null时取拉起游戏的登录码 */
    public void verifyBoxLoginCode(final Activity activity, String code, String extra, final HYGameCommonResult cb) {
        HYGameWebApi.getInstance().nordevikBoxLogin(activity, code == null ? activity.getIntent().getStringExtra(BOX_LOGIN_CODE) : code, new HYGameWebResult() {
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
                        return;
                    }
                    JSONObject data = json.optJSONObject("data");
                    HYGameSettings.instance().isRegister = false;
                    HYGameSettings.instance().hyUserRegisterTime = data.optString("createDate");
                    HYGameLoginCtrl.instance().dealLoginResult(activity, data.optString("username"), data.optString("password"), data.optString("user_id"), data.optString("access_token"), data.optString("isbindphone"), data.optString("isidentity"), "0", new HYGameUserCb() {
                        @Override
                        public void onSuccess(String username, String password, String userid, String token, String isBindPhone, String isIdentity) {
                            cb.onSuccess(String.format(HYGameRes.instance().getString(activity, "nordevik_welcome_back"), username));
                        }

                        @Override
                        public void onFailed(String msg) {
                            cb.onFailed(msg);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    cb.onFailed("BoxLogin JSONException");
                }
            }
        });
    }

    public void upLoadRoleCreateInfoToBox(Activity activity) {
        HYGameSettings s = HYGameSettings.instance();
        sendToBox(activity, "role_create", "role_id", s.roleId, "role_name", s.roleName, "server_id", s.serverId, "server_name", s.serverName);
    }

    public void upLoadRegisterInfoToBox(Activity activity) {
        sendToBox(activity, "register", "register_time", HYGameSettings.instance().hyUserRegisterTime);
    }

    public void upLoadLoginInfoToBox(Activity activity) {
        sendToBox(activity, "login");
    }

    public void upLoadOrderInfoToBox(Activity activity, String hyOrderId, String orderCreateTime, String orderPrice) {
        sendToBox(activity, "order", "order_id", hyOrderId, "create_time", orderCreateTime, "price", orderPrice);
    }

    private void sendToBox(Activity activity, String type, String... keyValues) {
        Intent intent = new Intent(BOX_ACTION);
        intent.setPackage(BOX_PACKAGE);
        intent.putExtra("type", type);
        intent.putExtra("game", activity.getPackageName());
        intent.putExtra("user_id", HYGameSettings.instance().hyUserId);
        intent.putExtra("username", HYGameSettings.instance().hyUserName);
        for (int i = 0; i < keyValues.length; i += 2) {
            intent.putExtra(keyValues[i], keyValues[i + 1]);
        }
        Log.d("kxd", "sendToBox " + type);
        activity.sendBroadcast(intent);
    }
}
