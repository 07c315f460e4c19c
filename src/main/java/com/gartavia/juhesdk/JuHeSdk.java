package com.gartavia.juhesdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gartavia.callback.JuHeWebResult;
import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnBoxOpenListener;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLoginCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.container.JuHeSdkContainer;
import com.gartavia.models.JuHeLoginCtrl;
import com.gartavia.status.JuHeStatus;
import com.gartavia.tools.JuHeAppInfo;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;
import com.gartavia.utils.JuHeUtils;
import com.gartavia.utils.JuHeWebAction;
import com.gartavia.utils.JuHeWebParamsTools;
import com.nordevik.tools.HYGameRes;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 聚合SDK对游戏的接口, 渠道相关的调用都交给 JuHeSdkContainer */
public class JuHeSdk {

	private static final JuHeSdk sdk = new JuHeSdk();

	private OnLoginCallBack loginCb;
	private View ageFitView;

	public static JuHeSdk getInstance() {
		return sdk;
	}

	public void onCreate(Activity activity) {
		JuHeStatus.instance().gameActivity = activity;
	}

	/** 本次游戏由盒子带登录码启动时, 设置的监听立即收到 openFromBox */
	public void setJuHeBoxOpenListener(OnBoxOpenListener listener) {
		Activity activity = JuHeStatus.instance().gameActivity;
		if (activity != null && JuHeSdkContainer.getInstance().isOpenFromBox(activity)) {
			listener.openFromBox();
		}
	}

	/** 先取聚合后台的初始化配置(隐私协议、适龄提示, 存入 jh_init_info 供渠道读取), 再初始化渠道 */
	public void doJuHeInit(final Activity activity, final OnInitCallBack cb) {
		JuHeStatus.instance().gameActivity = activity;
		JuHeWebAction.getInstance().doJuHeInit(packageParams(activity), new JuHeWebResult() {
			@Override
			public void result(String res) {
				if (res == null) {
					cb.onInitFailed("-5", "data from jhserver is null", "-5");
					return;
				}
				try {
					JSONObject json = new JSONObject(res);
					if (!json.optBoolean("success")) {
						cb.onInitFailed(json.optString("code"), json.optString("message"), json.optString("code"));
						return;
					}
					final JSONObject data = json.getJSONObject("data");
					JuHeStatus.instance().channel_id = data.optString("channel_id");
					activity.getSharedPreferences("jh_init_info", 0).edit().putString("init_info", data.toString()).commit();
					JuHeSdkContainer.getInstance().doChannelInit(activity, new OnInitCallBack() {
						@Override
						public void onInitSuccess(JSONObject jsonObject) {
							showAgeFitView(activity, data.optJSONObject("age_approprivate_tips"));
							cb.onInitSuccess(data);
						}

						@Override
						public void onInitFailed(String code, String msg, String ext) {
							cb.onInitFailed(code, msg, ext);
						}
					});
				} catch (JSONException e) {
					cb.onInitFailed("-6", e.getMessage(), "-6");
				}
			}
		});
	}

	/** package_id 及其签名, 初始化与活动配置请求用 */
	private String packageParams(Activity activity) {
		String packageId = JuHeAppInfo.instance().getPackageId(activity);
		Map<String, String> map = new HashMap<String, String>();
		map.put("package_id", packageId);
		map.put("juhesdk_version", JuHeAppInfo.instance().getJuHeSdkVersion());
		map.put("sign", JuHeUtils.md5("package_id=" + packageId + JuHeAppInfo.instance().getAppSecret(activity)));
		return JuHeWebParamsTools.paramEncode(map);
	}

	/** 适龄提示, 游戏进入后由 hideJuHeAgeFitView 隐藏 */
	private void showAgeFitView(Activity activity, JSONObject tips) {
		hideJuHeAgeFitView();
		if (tips == null) {
			return;
		}
		TextView view = (TextView) activity.getLayoutInflater().inflate(HYGameRes.instance().getLayoutId(activity, "juhe_age_fit_view"), null);
		view.setText(tips.optString("age") + " " + tips.optString("message"));
		activity.addContentView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
		ageFitView = view;
	}

	public void hideJuHeAgeFitView() {
		if (ageFitView != null && ageFitView.getParent() != null) {
			((ViewGroup) ageFitView.getParent()).removeView(ageFitView);
		}
		ageFitView = null;
	}

	public void doJuHeSetNewParams(String packageId, String appId, String appSecret) {
		JuHeAppInfo.instance().setNewParams(packageId, appId, appSecret);
	}

	/** 渠道登录成功后由 JuHeLoginCtrl 登录聚合服务器, 结果回调 cb */
	public void doJuHeLogin(OnLoginCallBack cb) {
		loginCb = cb;
		JuHeSdkContainer.getInstance().doChannelLogin();
	}

	public OnLoginCallBack getLoginCb() {
		return loginCb;
	}

	/** 子游戏登录: 用当前聚合账号换取 doJuHeSetNewParams 所设子包的账号 */
	public void doJuHeInsideLogin(final OnLoginCallBack cb) {
		if (JuHeStatus.instance().userInfo == null) {
			cb.onLoginFailed("-1", "not login", "-1");
			return;
		}
		JuHeLoginCtrl.instance().doGetInsideLoginInfo(JuHeStatus.instance().gameActivity, new JuHeWebResult() {
			@Override
			public void result(String res) {
				if (res == null) {
					cb.onLoginFailed("-5", "data from jhserver is null", "-5");
					return;
				}
				try {
					JSONObject json = new JSONObject(res);
					if ("0".equals(json.getString("code"))) {
						cb.onLoginSuccess(JuHeStatus.instance().userInfo);
					} else {
						cb.onLoginFailed(json.getString("code"), json.optString("msg"), json.getString("code"));
					}
				} catch (JSONException e) {
					cb.onLoginFailed("-6", e.getMessage(), "-6");
				}
			}
		});
	}

	/** 先退出聚合账号, 再退出渠道账号 */
	public void doJuHeLogout(final OnLogoutCallBack cb) {
		if (JuHeStatus.instance().userInfo == null) {
			cb.onLogoutFailed("not login");
			return;
		}
		JuHeLoginCtrl.instance().doJuHeLogout(JuHeStatus.instance().gameActivity, new OnLogoutCallBack() {
			@Override
			public void onLogoutSuccess(String msg) {
				JuHeSdkContainer.getInstance().doChannelLogout(cb);
			}

			@Override
			public void onLogoutFailed(String msg) {
				cb.onLogoutFailed(msg);
			}
		});
	}

	public void doJuHeShowFloat() {
		JuHeSdkContainer.getInstance().doChannelShowFloat();
	}

	public void doJuHeHideFloat() {
		JuHeSdkContainer.getInstance().doChannelHideFloat();
	}

	public void doJuHePay(JuHePayInfo payInfo, OnPayCallBack cb) {
		JuHeSdkContainer.getInstance().doChannelPay(payInfo, cb);
	}

	public void doJuHeSubmitGameData(JuHeGameData gameData, int type) {
		JuHeSdkContainer.getInstance().doChannelSubmitGameData(gameData, type);
	}

	public void doJuHeShowGameCenter() {
		JuHeSdkContainer.getInstance().doChannelShowGameCenter();
	}

	/** 渠道没有退出框, 由游戏弹出自己的退出框 */
	public void doJuHeAppExit(OnAppExitCallBack cb) {
		cb.GameExit();
	}

	/** 聚合后台配置的活动, 原样返回给游戏; 网络失败时为null */
	public void getJuHeActiveConfiguration(Activity activity, JuHeWebResult cb) {
		JuHeWebAction.getInstance().doGetActiveConfiguration(packageParams(activity), cb);
	}

	public void onResume(Activity activity) {
		JuHeLoginCtrl.instance().onResume(activity);
		JuHeSdkContainer.getInstance().onResume(activity);
	}

	public void onPause(Activity activity) {
		JuHeLoginCtrl.instance().onPause(activity);
		JuHeSdkContainer.getInstance().onPause(activity);
	}

	public void onDestroy(Activity activity) {
		JuHeSdkContainer.getInstance().onDestroy(activity);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		JuHeSdkContainer.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	// 渠道不需要以下生命周期
	public void onStart(Activity activity) {
		Log.d("devlog", "onStart");
	}

	public void onStop(Activity activity) {
		Log.d("devlog", "onStop");
	}

	public void onRestart(Activity activity) {
		Log.d("devlog", "onRestart");
	}

	public void onBackPressed(Activity activity) {
		Log.d("devlog", "onBackPressed");
	}

	public void onNewIntent(Intent intent) {
		Log.d("devlog", "onNewIntent " + intent);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("devlog", "onActivityResult " + requestCode + " " + resultCode);
	}
}
