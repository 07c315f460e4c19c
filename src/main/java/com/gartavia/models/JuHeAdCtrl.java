package com.gartavia.models;

import android.app.Activity;
import android.util.Log;

import com.nordevik.tools.HYGameAppInfo;

/** 广告归因: 投放分组(gid)来自清单 meta-data JuHe_Ad_Gid, 没有时为0 */
public class JuHeAdCtrl {

	private static final JuHeAdCtrl adCtrl = new JuHeAdCtrl();

	public static JuHeAdCtrl instance() {
		return adCtrl;
	}

	public String getAdGid(Activity activity) {
		String gid = HYGameAppInfo.getMetaData(activity, "JuHe_Ad_Gid");
		return gid == null || gid.isEmpty() ? "0" : gid;
	}

	public void doNewAdRegister(Activity activity, String uid) {
		Log.d("devlog", "ad register gid = " + getAdGid(activity) + ", uid = " + uid);
	}
}
