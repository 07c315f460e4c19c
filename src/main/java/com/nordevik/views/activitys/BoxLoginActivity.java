package com.nordevik.views.activitys;

import android.app.Activity;

/** 盒子登录页 */
public class BoxLoginActivity extends Activity {
}
