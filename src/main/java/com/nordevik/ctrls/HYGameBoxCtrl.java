package com.nordevik.ctrls;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.nordevik.interfaces.HYGameCommonResult;
import com.nordevik.utils.HYGameSettings;
import com.nordevik.utils.HYGameUtils;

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

    public void verifyBoxLoginCode(Activity activity, String code, String extra, HYGameCommonResult cb) {
        cb.onFailed("盒子登录暂不可用");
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
