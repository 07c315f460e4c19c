package com.nordevik.ctrls;

import android.content.Context;

/** 用户是否已同意用户协议和隐私政策 */
public class HYGamePolicyController {

    private static final HYGamePolicyController ctrl = new HYGamePolicyController();

    public static HYGamePolicyController instance() {
        return ctrl;
    }

    public void savePolicyStatus(Context context, boolean agreed) {
        context.getSharedPreferences("SJ_SETTINGS", 0).edit().putBoolean("POLICY_AGREED", agreed).apply();
    }

    public boolean getPolicyStatus(Context context) {
        return context.getSharedPreferences("SJ_SETTINGS", 0).getBoolean("POLICY_AGREED", false);
    }
}
