package com.nordevik.ctrls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.nordevik.interfaces.HYGameCb;
import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.tools.HYGameWebApi;

import org.json.JSONObject;

/** 检查新版本: 有新版本时提示下载, 非强制更新可以跳过 */
public class HYGameUpdateCtrl {

    private static final HYGameUpdateCtrl ctrl = new HYGameUpdateCtrl();

    public static HYGameUpdateCtrl instance() {
        return ctrl;
    }

    public void checkUpdate(final Activity activity, final HYGameCb cb) {
        int versionCode = 0;
        try {
            versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Log.e("kxd", "checkUpdate versionCode", e);
        }
        HYGameWebApi.getInstance().nordevikCheckUpdate(activity, versionCode, new HYGameWebResult() {
            @Override
            public void result(String res) {
                JSONObject data = null;
                try {
                    data = res == null ? null : new JSONObject(res).optJSONObject("data");
                } catch (Exception e) {
                    Log.e("kxd", "checkUpdate json", e);
                }
                if (data == null || !data.optBoolean("is_update")) {
                    cb.complete();
                    return;
                }
                final String url = data.optString("url");
                final boolean force = data.optBoolean("is_force");
                AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("发现新版本")
                        .setMessage(data.optString("content")).setCancelable(false)
                        .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                if (!force) {
                                    cb.complete();
                                }
                            }
                        });
                if (!force) {
                    builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cb.complete();
                        }
                    });
                }
                builder.show();
            }
        });
    }
}
