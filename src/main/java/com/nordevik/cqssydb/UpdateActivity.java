/*
 * Startup screen that sets the update server address, shows an initial status message full-screen
 * and then calls the base class's enterGame. It closes at once when it was brought to the front of
 * an existing task. Its permission check asks for any of four runtime permissions not yet granted.
 * It reaches getCDN either directly, when all four are already held, or once the request result
 * arrives, whatever that result is.
 */
package com.nordevik.cqssydb;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.nordevik.android.platform.BaseUpdateActivity;
import com.nordevik.android.platform.utils.SDKUtils;
import com.mox.ymaz.R;

import java.util.LinkedList;
import java.util.List;

public class UpdateActivity extends BaseUpdateActivity {

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult here does not compare
     * it.
     */
    int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("GCODE_TAG", "UpdateActivity....1");
        // Assigned before super.onCreate so the field already holds this address while the base
        // class's onCreate runs.
        devopsUrl = "https://update.example/getLauncher.php";

        super.onCreate(savedInstanceState);

        final Intent intent=this.getIntent();
        // Bit test on the launch flags; any other flag combination falls through to normal setup.
        if((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)!=0){
            //Activity是被带到前台的（已在任务栈中），直接关闭Update
            this.finish();
            return;
        }

        Log.i("GCODE_TAG", "UpdateActivity....2");
        Log.i("GCODE_TAG", this.getApplication().getExternalFilesDir("").toString());

        this.setContentView(R.layout.update_layout);
        this.hideBottomUIMenu();

        // labTip is not declared in this class and is assigned here before its first use.
        labTip = (TextView) this.findViewById(R.id.labTip);
        labTip.setText(R.string.update_init);

        this.enterGame();
    }

    /**
     * 检查运行时权限
     */
    @Override
    public void checkPermissions() {

        // Only ungranted permissions are collected, so with just CAMERA missing the request array
        // holds that single entry.
        List<String> permissionList = new LinkedList<>();
        addPermission(permissionList, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        addPermission(permissionList, Manifest.permission.CAMERA);
        addPermission(permissionList, Manifest.permission.RECORD_AUDIO);
        addPermission(permissionList, Manifest.permission.READ_PHONE_STATE);

        if (!permissionList.isEmpty()) {//有未授予的权限，发起申请
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        }else{
            getCDN();
        }
    }
    private void addPermission(List<String> permissionList, String permissionName) {
        if (ActivityCompat.checkSelfPermission(this, permissionName) != PackageManager.PERMISSION_GRANTED) {//权限没有授予
            permissionList.add(permissionName);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        SDKUtils.LogInfo("权限结果：" + permissions);
        // Called for every result, including denials, so startup continues even when permissions
        // are refused.
        getCDN();
    }

    /**
     * 隐藏虚拟按键
     */
    @Override
    protected void hideBottomUIMenu() {
        // API 12 to 18 hide only the navigation bar, and API 11 and below change nothing.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            // Immersive sticky needs API 19, which is why the flags are combined only in this
            // branch.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }
}
