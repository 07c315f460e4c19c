package com.nordevik.interfaces;

import android.content.Intent;
import android.view.KeyEvent;

/** ContainerActivity 中承载的一个界面 */
public interface IContainerView {
    boolean onKeyDown(int keyCode, KeyEvent event);

    /** @return true 表示已处理返回键 */
    boolean onBackPressed();

    void onResume();

    void onDestory();

    void onResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onNewIntent(Intent intent);

    int getIdentifier(String name, String type);
}
