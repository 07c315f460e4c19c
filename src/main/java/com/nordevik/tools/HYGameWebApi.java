package com.nordevik.tools;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.utils.HYGameConstants;
import com.nordevik.utils.HYGameSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/** 渠道服务器接口: 请求在后台线程执行, 结果在主线程回调, 网络错误时结果为null */
public class HYGameWebApi {

    private static final HYGameWebApi api = new HYGameWebApi();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static HYGameWebApi getInstance() {
        return api;
    }

    /** 除sign外的参数按名字排序, 拼成 k=v& 后接 key=AppKey, 取大写MD5 */
    public String getSign(Activity activity, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!e.getKey().equals("sign")) {
                sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue()).append('&');
            }
        }
        sb.append("key=").append(HYGameXmlTools.readXmlMsg(activity, "juhe_config.xml", "HYGame_AppKey"));
        return HYGameMD5.upperCaseMd5(sb.toString());
    }

    public void nordevikInitConfig(Activity activity, HYGameWebResult cb) {
        post(activity, "sdk/init", params("gamename", activity.getPackageName()), cb);
    }

    public void nordevikCheckUpdate(Activity activity, int versionCode, HYGameWebResult cb) {
        post(activity, "sdk/update", params("gamename", activity.getPackageName(), "version_code", String.valueOf(versionCode)), cb);
    }

    public void verifyCarrierToken(Activity activity, Map<String, String> params, HYGameWebResult cb) {
        post(activity, "sdk/user/carrier_login", params, cb);
    }

    public void oauth2ChuanglanBindPhone(Activity activity, String token, HYGameWebResult cb) {
        post(activity, "sdk/user/carrier_bind", params("code", token), cb);
    }

    public void nordevikCreateRole(Activity activity, JSONObject params, HYGameWebResult cb) {
        post(activity, "sdk/role/create", toMap(params), cb);
    }

    public void nordevikRoleLogin(Activity activity, JSONObject params, HYGameWebResult cb) {
        post(activity, "sdk/role/login", toMap(params), cb);
    }

    public void nordevikRoleLevelUp(Activity activity, JSONObject params, HYGameWebResult cb) {
        post(activity, "sdk/role/level_up", toMap(params), cb);
    }

    public void nordevikDataPhoneBindPopup(Activity activity, String action, HYGameWebResult cb) {
        post(activity, "sdk/data/phone_bind_popup", params("action", action), cb);
    }

    public void nordevikDataQuickVerification(Activity activity, String action, HYGameWebResult cb) {
        post(activity, "sdk/data/quick_verification", params("action", action), cb);
    }

    public void personalGetCodeImage(Activity activity, String uuid, HYGameWebResult cb) {
        post(activity, "sdk/captcha", params("uuid", uuid), cb);
    }

    public void nordevikGetRandomAccount(Activity activity, HYGameWebResult cb) {
        post(activity, "sdk/user/random", params(), cb);
    }

    public void nordevikRegister(Activity activity, Map<String, String> params, HYGameWebResult cb) {
        post(activity, "sdk/user/register", params, cb);
    }

    public void nordevikRequestPhoneLoginCode(Activity activity, String phone, String captcha, String uuid, HYGameWebResult cb) {
        personalSendSms(activity, phone, "1", captcha, uuid, cb);
    }

    /** type: 0 绑定手机, 1 手机登录, 3 找回密码 */
    public void personalSendSms(Activity activity, String phone, String type, String captcha, String uuid, HYGameWebResult cb) {
        post(activity, "sdk/sms/send", params("phone", phone, "type", type, "captcha", captcha, "uuid", uuid), cb);
    }

    public void personalSendEmail(Activity activity, String email, String type, HYGameWebResult cb) {
        post(activity, "sdk/email/send", params("email", email, "type", type), cb);
    }

    public void nordevikJudgePhoneNum(Activity activity, String name, HYGameWebResult cb) {
        post(activity, "sdk/user/judge_phone", params("phone", name), cb);
    }

    public void nordevikLogin(Activity activity, Map<String, String> params, HYGameWebResult cb) {
        post(activity, "sdk/user/login", params, cb);
    }

    public void nordevikPhoneLoginByCode(Activity activity, Map<String, String> params, HYGameWebResult cb) {
        post(activity, "sdk/user/phone_login", params, cb);
    }

    public void nordevikCheckIsBindPhone(Activity activity, String username, HYGameWebResult cb) {
        post(activity, "sdk/user/bind_info", params("username", username), cb);
    }

    public void refreshToken(Activity activity, String accessToken, HYGameWebResult cb) {
        post(activity, "sdk/user/refresh_token", params("access_token", accessToken), cb);
    }

    public void nordevikUserMe(Activity activity, Map<String, String> params, HYGameWebResult cb) {
        post(activity, "sdk/user/me", params, cb);
    }

    public void nordevikCreateOrder(Activity activity, String accessToken, String userId, String productName, String productId, String productPrice, String cpOrderId, String serverId, String webSource, String payChannel, String productExt, String roleId, String roleName, HYGameWebResult cb) {
        post(activity, "sdk/pay/create_order", params("access_token", accessToken, "user_id", userId, "product_name", productName,
                "product_id", productId, "product_price", productPrice, "cp_order_id", cpOrderId, "server_id", serverId,
                "web_source", webSource, "pay_channel", payChannel, "product_ext", productExt, "role_id", roleId, "role_name", roleName), cb);
    }

    public void nordevikCheckOrder(Activity activity, String hyOrderId, HYGameWebResult cb) {
        post(activity, "sdk/pay/check_order", params("order_id", hyOrderId), cb);
    }

    public void nordevikPayUrl(Activity activity, String hyOrderId, HYGameWebResult cb) {
        post(activity, "sdk/pay/pay_url", params("order_id", hyOrderId), cb);
    }

    public void nordevikBoxLogin(Activity activity, String code, HYGameWebResult cb) {
        post(activity, "sdk/user/box_login", params("code", code, "imei", HYGameDeviceInfo.instance().getDeviceId(activity), "gamename", activity.getPackageName()), cb);
    }

    public void nordevikLogout(Activity activity, String userId, HYGameWebResult cb) {
        post(activity, "sdk/user/logout", params("user_id", userId), cb);
    }

    public void nordevikInstall(Activity activity, HYGameWebResult cb) {
        post(activity, "sdk/data/install", params("imei", HYGameDeviceInfo.instance().getDeviceId(activity), "gamename", activity.getPackageName()), cb);
    }

    public void personalConfig(Activity activity, String accessToken, HYGameWebResult cb) {
        post(activity, "sdk/personal/config", params("access_token", accessToken), cb);
    }

    public void personalBindPhone(Activity activity, String phone, String code, HYGameWebResult cb) {
        post(activity, "sdk/user/bind_phone", params("phone", phone, "code", code), cb);
    }

    public String nordevikLandscapeLogoUrl() {
        return HYGameConstants.HY_SERVER_URL_USE + "sdk/pic/logo_landscape.png";
    }

    public String nordevikPortaitLogoUrl() {
        return HYGameConstants.HY_SERVER_URL_USE + "sdk/pic/logo_portrait.png";
    }

    public String nordevikBindedIconUrl() {
        return HYGameConstants.HY_SERVER_URL_USE + "sdk/pic/float_normal.png";
    }

    /** 下载图片到SDK目录, 下载完整后才出现该文件 */
    public void downLoadHYGamePic(final String url, final String fileName) {
        HYGameConstants.initFileRootPath(HYGameSettings.instance().gameActivity);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                byte[] bytes = fetch(url, null);
                if (bytes == null) {
                    Log.e("kxd", "downLoadHYGamePic failed: " + url);
                    return;
                }
                File tmp = new File(HYGameConstants.FILE_ROOT_PATH, fileName + ".tmp");
                try (FileOutputStream out = new FileOutputStream(tmp)) {
                    out.write(bytes);
                } catch (Exception e) {
                    Log.e("kxd", "downLoadHYGamePic write failed", e);
                    return;
                }
                tmp.renameTo(new File(HYGameConstants.FILE_ROOT_PATH, fileName));
            }
        });
    }

    public void jhAntiFlag(Activity activity, String url, Map<String, String> params, HYGameWebResult cb) {
        request(url, params == null ? null : form(params), cb);
    }

    public void jhFloatViewPosition(Activity activity, String url, Map<String, String> params, HYGameWebResult cb) {
        request(url, params == null ? null : form(params), cb);
    }

    public void onPause() {
        Log.d("kxd", "HYGameWebApi onPause");
    }

    public void onResume() {
        Log.d("kxd", "HYGameWebApi onResume");
    }

    private static Map<String, String> params(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        }
        return map;
    }

    private static Map<String, String> toMap(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.optString(key));
        }
        return map;
    }

    /** 补上app_id、登录令牌和签名后POST到渠道服务器 */
    private void post(Activity activity, String path, Map<String, String> params, HYGameWebResult cb) {
        if (!params.containsKey("sign")) {
            if (!params.containsKey("app_id")) {
                params.put("app_id", HYGameAppInfo.getAppId(activity));
            }
            if (!params.containsKey("access_token") && HYGameSettings.instance().accessToken != null) {
                params.put("access_token", HYGameSettings.instance().accessToken);
            }
            params.put("sign", getSign(activity, params));
        }
        request(HYGameConstants.HY_SERVER_URL_USE + path, form(params), cb);
    }

    private static String form(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        } catch (Exception e) {
            Log.e("kxd", "form error", e);
        }
        return sb.toString();
    }

    /** body为null时GET */
    private void request(final String url, final String body, final HYGameWebResult cb) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                byte[] bytes = fetch(url, body);
                final String res = bytes == null ? null : new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
                Log.d("kxd", url + " -> " + res);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        cb.result(res);
                    }
                });
            }
        });
    }

    private static byte[] fetch(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            if (conn.getResponseCode() != 200) {
                return null;
            }
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    data.write(buffer, 0, n);
                }
            }
            return data.toByteArray();
        } catch (Exception e) {
            Log.e("kxd", "request " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
