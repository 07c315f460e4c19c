package com.gartavia.tools;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.gartavia.utils.JuHeConstants;
import com.nordevik.tools.HYGameXmlTools;

public class JuHeAppInfo {

	private static final JuHeAppInfo appInfo = new JuHeAppInfo();

	// doJuHeSetNewParams 设置的参数, 未设置时读 juhe_config.xml
	private volatile String packageId;
	private volatile String appId;
	private volatile String appSecret;

	public static JuHeAppInfo instance() {
		return appInfo;
	}

	public void setNewParams(String packageId, String appId, String appSecret) {
		this.packageId = packageId;
		this.appId = appId;
		this.appSecret = appSecret;
	}

	public String getPackageId(Context context) {
		return packageId != null ? packageId : HYGameXmlTools.readXmlMsg(context, "juhe_config.xml", "JuHe_Package_Id");
	}

	public String getAppSecret(Context context) {
		return appSecret != null ? appSecret : HYGameXmlTools.readXmlMsg(context, "juhe_config.xml", "JuHe_AppSecret");
	}

	public String getJuHeAppId(Context context) {
		return appId != null ? appId : HYGameXmlTools.readXmlMsg(context, "juhe_config.xml", "JuHe_AppId");
	}

	public String getBundleId(Context context) {
		return context.getPackageName();
	}

	public String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public String getAppVersionCode(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? "0" : String.valueOf(info.getLongVersionCode());
	}

	public String getAppVersionName(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public String getJuHeSdkVersion() {
		return JuHeConstants.JUHE_SDK_VERSION;
	}

	private PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}
}
