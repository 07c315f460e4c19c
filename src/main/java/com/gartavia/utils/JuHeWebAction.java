package com.gartavia.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gartavia.callback.JuHeWebResult;
import com.gartavia.status.JuHeStatus;
import com.nordevik.tools.HYGameXmlTools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 聚合服务器接口. 请求在子线程执行, 结果回到主线程; 网络失败时结果为null.
 * 服务器地址为 juhe_config.xml 的 JuHe_Server_Url.
 */
public class JuHeWebAction {

	private static final JuHeWebAction action = new JuHeWebAction();

	public static JuHeWebAction getInstance() {
		return action;
	}

	public void doJuHeInit(String params, JuHeWebResult cb) {
		post("api/sdk/init", params, cb);
	}

	public void doGetActiveConfiguration(String params, JuHeWebResult cb) {
		post("api/sdk/active_config", params, cb);
	}

	public void doGetJuHeLoginAccessToken(String params, JuHeWebResult cb) {
		post("api/oauth/access_token", params, cb);
	}

	public void doGetShiMingInfo(String params, JuHeWebResult cb) {
		post("api/oauth/shiming", params, cb);
	}

	public void doGetJuHeLoginUserInfo(String params, JuHeWebResult cb) {
		post("api/oauth/user_info", params, cb);
	}

	public void doCheckUserIsAccessLogin(String params, JuHeWebResult cb) {
		post("api/oauth/allow_login", params, cb);
	}

	public void doGetInsideLoginInfo(String params, JuHeWebResult cb) {
		post("api/oauth/inside_login", params, cb);
	}

	public void doJuHeLogout(String params, JuHeWebResult cb) {
		post("api/oauth/logout", params, cb);
	}

	public void doJuHeSendOnlineTime(String params, JuHeWebResult cb) {
		post("api/data/online_time", params, cb);
	}

	public void doSendHeartData(String params) {
		post("api/data/heart", params, null);
	}

	private void post(final String path, final String params, final JuHeWebResult cb) {
		final Context context = JuHeStatus.instance().gameActivity;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String res = request(context, path, params);
				if (cb != null) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							cb.result(res);
						}
					});
				}
			}
		}).start();
	}

	private String request(Context context, String path, String params) {
		HttpURLConnection conn = null;
		try {
			URL url = new URL(HYGameXmlTools.readXmlMsg(context, "juhe_config.xml", "JuHe_Server_Url") + path);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(params.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e("devlog", path + " http " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				body.write(buffer, 0, n);
			}
			in.close();
			Log.d("devlog", path + " <- " + body.toString("UTF-8"));
			return body.toString("UTF-8");
		} catch (Exception e) {
			Log.e("devlog", path + " error " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
