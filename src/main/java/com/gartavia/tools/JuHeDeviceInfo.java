package com.gartavia.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class JuHeDeviceInfo {

	private static final JuHeDeviceInfo deviceInfo = new JuHeDeviceInfo();

	public static JuHeDeviceInfo instance() {
		return deviceInfo;
	}

	public String getDeviceModel() {
		return Build.MODEL;
	}

	public String getDeviceUserName() {
		return Build.DEVICE;
	}

	public String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	/** 设备标识, 系统不再开放IMEI, 用 ANDROID_ID */
	public String getImei(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public String getMacAddr(Context context) {
		WifiInfo info = wifiInfo(context);
		return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
	}

	public String getWifiSSID(Context context) {
		WifiInfo info = wifiInfo(context);
		return info == null || info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
	}

	public String getNetIsp(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null || tm.getNetworkOperatorName() == null ? "" : tm.getNetworkOperatorName();
	}

	/** WIFI / MOBILE / NONE */
	public String getNetworkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "NONE";
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
	}

	private WifiInfo wifiInfo(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wm == null ? null : wm.getConnectionInfo();
	}
}
