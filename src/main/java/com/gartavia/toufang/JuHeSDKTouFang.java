package com.gartavia.toufang;

import android.app.Activity;
import android.util.Log;

import com.nordevik.tools.HYGameAppInfo;

/** 投放统计: 投放渠道来自清单 meta-data JuHe_TouFang_Channel */
public class JuHeSDKTouFang {

	private static final JuHeSDKTouFang touFang = new JuHeSDKTouFang();

	public static JuHeSDKTouFang instance() {
		return touFang;
	}

	public void onPause(Activity activity) {
		Log.d("devlog", "toufang " + HYGameAppInfo.getMetaData(activity, "JuHe_TouFang_Channel") + " onPause");
	}

	public void onResume(Activity activity) {
		Log.d("devlog", "toufang " + HYGameAppInfo.getMetaData(activity, "JuHe_TouFang_Channel") + " onResume");
	}
}
