package com.nordevik.android.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.pm.PackageInfoCompat;
import com.nordevik.tools.HYGameXmlTools;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 启动界面基类：申请权限后向更新服务器(devopsUrl)查询能否进入游戏及资源CDN，允许时启动MainActivity
 * <p>
 * 更新服务器的回答：{"code":0,"msg":"","data":{"start":true,"msg":"","cdn":"资源地址","il2cpp":false}}，
 * code不为0是查询出错，start为false时不能进入游戏(msg说明原因，如版本过低)
 */
public class BaseUpdateActivity extends Activity {

    /**
     * 更新服务器地址，子类在super.onCreate之前设置；juhe_config.xml有Update_Url时用它
     */
    protected String devopsUrl;

    /**
     * 显示检查进度和错误
     */
    protected TextView labTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = HYGameXmlTools.readXmlMsg(this, "juhe_config.xml", "Update_Url");
        if (url != null && !url.isEmpty()) {
            devopsUrl = url;
        }
        Log.i("GCODE_TAG", "devopsUrl = " + devopsUrl);
    }

    /**
     * 隐藏虚拟按键
     */
    protected void hideBottomUIMenu() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * 进入游戏：权限 -> 检查更新 -> 游戏
     */
    protected void enterGame() {
        if (Build.VERSION.SDK_INT >= 23) {
            checkPermissions();
        } else {
            getCDN();
        }
    }

    /**
     * 检查运行时权限，子类申请需要的权限，有结果后调用getCDN
     */
    public void checkPermissions() {
        getCDN();
    }

    /**
     * 向更新服务器查询本版本能否进入游戏，在子线程请求，结果回到主线程
     */
    protected void getCDN() {
        showTip("正在检查更新...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String answer;
                String error = null;
                try {
                    answer = request();
                } catch (Exception e) {
                    Log.e("GCODE_TAG", "检查更新失败", e);
                    answer = null;
                    error = e.getMessage() == null ? e.toString() : e.getMessage();
                }
                final String finalAnswer = answer;
                final String finalError = error;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onUpdateInfo(finalAnswer, finalError);
                    }
                });
            }
        }).start();
    }

    private String request() throws Exception {
        long version = PackageInfoCompat.getLongVersionCode(getPackageManager().getPackageInfo(getPackageName(), 0));
        String url = devopsUrl + (devopsUrl.contains("?") ? "&" : "?") + "package="
                + URLEncoder.encode(getPackageName(), "UTF-8") + "&version=" + version;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private void onUpdateInfo(String answer, String error) {
        if (isFinishing()) {
            return;
        }
        if (answer == null) {
            showTip("检查更新失败：" + error);
            return;
        }
        Log.i("GCODE_TAG", "更新信息：" + answer);
        try {
            JSONObject json = new JSONObject(answer);
            JSONObject data = json.optJSONObject("data");
            if (json.optInt("code", -1) != 0 || data == null) {
                showTip("检查更新失败：" + json.optString("msg"));
            } else if (!data.optBoolean("start")) {
                showTip(data.optString("msg"));
            } else {
                showTip("正在进入游戏...");
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtras(getIntent()); //启动时带的参数交给游戏，如盒子的登录码
                intent.putExtra("Il2cpp", data.optBoolean("il2cpp"));
                intent.putExtra("installpath", getApplicationInfo().nativeLibraryDir);
                intent.putExtra("cachedpath", new File(getFilesDir(), "il2cpp").getPath());
                intent.putExtra("cdn", data.optString("cdn"));
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            showTip("检查更新失败：" + e.getMessage());
        }
    }

    private void showTip(String tip) {
        Log.i("GCODE_TAG", tip);
        if (labTip != null) {
            labTip.setText(tip);
        }
    }
}
