package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.LoginAuthListener;

import org.json.JSONObject;

/**
 * Stand-in for the ShanYan SDK's OneKeyLoginManager (carrier one-key sign-in). It answers from the device's SIM as
 * TelephonyManager reports it (state, operator, line number): 1022 = init / pre-fetch done, 1000 = token; the token
 * is "CL" + Base64 of "number:time", which the platform server stand-in maps back to the phone. No SIM: 1023.
 * Answers arrive on the main thread, as the SDK's do.
 */
public class OneKeyLoginManager {

    private static final OneKeyLoginManager manager = new OneKeyLoginManager();
    private Context context;
    private boolean debug;

    public static OneKeyLoginManager getInstance() {
        return manager;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void init(Context context, String appId, final InitListener listener) {
        this.context = context.getApplicationContext();
        answer(new Runnable() {
            @Override
            public void run() {
                listener.getInitStatus(1022, "{\"message\":\"init success\"}");
            }
        });
    }

    public void getPhoneInfo(final GetPhoneInfoListener listener) {
        final String number = number();
        answer(new Runnable() {
            @Override
            public void run() {
                if (number == null) {
                    listener.getPhoneInfoStatus(1023, "{\"message\":\"no SIM card\"}");
                    return;
                }
                String telecom = telecom();
                String[] protocol = telecom.equals("CTCC") ? new String[]{"天翼账号服务与隐私协议", "https://e.189.cn/sdk/agreement/detail.do"}
                        : telecom.equals("CUCC") ? new String[]{"联通统一认证服务条款", "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html"}
                        : new String[]{"中国移动认证服务条款", "https://wap.cmpassport.com/resources/html/contract.html"};
                try {
                    listener.getPhoneInfoStatus(1022, new JSONObject().put("number", number.substring(0, 3) + "****" + number.substring(7))
                            .put("telecom", telecom).put("protocolName", protocol[0]).put("protocolUrl", protocol[1]).toString());
                } catch (Exception e) {
                    listener.getPhoneInfoStatus(1023, "{\"message\":\"" + e + "\"}");
                }
            }
        });
    }

    public void loginAuth(final LoginAuthListener listener) {
        final String number = number();
        answer(new Runnable() {
            @Override
            public void run() {
                if (number == null) {
                    listener.getLoginTokenStatus(1023, "{\"message\":\"no SIM card\"}");
                } else {
                    String token = "CL" + Base64.encodeToString((number + ":" + System.currentTimeMillis()).getBytes(), Base64.NO_WRAP);
                    listener.getLoginTokenStatus(1000, "{\"token\":\"" + token + "\"}");
                }
            }
        });
    }

    /** The SIM's 11-digit line number, or null without a ready SIM. */
    private String number() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String number = tm.getSimState() == TelephonyManager.SIM_STATE_READY ? tm.getLine1Number() : null;
        if (number != null && number.startsWith("+86")) {
            number = number.substring(3);
        }
        if (debug) {
            Log.d("shanyan", "SIM " + tm.getSimOperator() + " " + number);
        }
        return number != null && number.length() == 11 ? number : null;
    }

    private String telecom() {
        String op = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        if (op.matches("4600[169]")) {
            return "CUCC";
        }
        if (op.matches("4600[35]|46011")) {
            return "CTCC";
        }
        return op.startsWith("454") ? "CMHK" : "CMCC";
    }

    private static void answer(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
