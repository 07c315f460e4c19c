package com.gartavia.container;

import android.app.Activity;
import android.util.Log;

import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.callback.OnShiMingCallBack;
import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.models.JuHeLoginCtrl;
import com.gartavia.status.JuHeStatus;
import com.gartavia.tools.JuHeAppInfo;
import com.gartavia.tools.JuHeDeviceInfo;
import com.gartavia.utils.ChannelUserInfo;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;
import com.gartavia.utils.JuHeUserInfo;
import com.nordevik.ctrls.HYGameBoxCtrl;
import com.nordevik.interfaces.HYGameCallBack;
import com.nordevik.interfaces.HYGameSmrzResult;
import com.nordevik.utils.HYGameImp;

import org.json.JSONObject;

/** 聚合层与渠道SDK(HYGame)之间唯一的桥: 把聚合调用交给 HYGameImp, 把渠道回调交回聚合层 */
public class JuHeSdkContainer implements HYGameCallBack {

	private static final String CHANNEL_SDK_VERSION = "1.0.0";

	private static final JuHeSdkContainer container = new JuHeSdkContainer();

	private HYGameImp imp;
	private Activity activity;
	private OnInitCallBack initCb;
	private OnPayCallBack payCb;
	private OnLogoutCallBack logoutCb;
	private ChannelUserInfo channelUserInfo;

	public static JuHeSdkContainer getInstance() {
		return container;
	}

	public String getChannelSdkVersion() {
		return CHANNEL_SDK_VERSION;
	}

	/** 盒子带登录码启动了游戏 */
	public boolean isOpenFromBox(Activity activity) {
		return HYGameBoxCtrl.instance().hasBoxLoginInfo(activity);
	}

	public void doChannelInit(Activity activity, OnInitCallBack cb) {
		this.activity = activity;
		this.initCb = cb;
		imp = new HYGameImp();
		imp.impInit(activity, this);
	}

	public void doChannelLogin() {
		imp.impLogin();
	}

	public void doChannelLogout(OnLogoutCallBack cb) {
		logoutCb = cb;
		imp.impLogout();
	}

	/** 未实名: 打开渠道的实名认证界面; 认证成功后继续聚合登录, 失败则登录失败 */
	public void doChannelShiMing(int type, final OnShiMingCallBack cb) {
		imp.showShiMingRenZhengView(activity, type, new HYGameSmrzResult() {
			@Override
			public void onSuccess(String info) {
				cb.onShiMingResult(info);
				JuHeLoginCtrl.instance().startLogin(activity, channelUserInfo, JuHeSdk.getInstance().getLoginCb());
			}

			@Override
			public void onFailed(String info) {
				cb.onShiMingResult(info);
				JuHeSdk.getInstance().getLoginCb().onLoginFailed("-2", info, "-2");
			}
		});
	}

	public void doChannelPay(JuHePayInfo payInfo, OnPayCallBack cb) {
		Log.d("devlog", "pay " + payInfo);
		payCb = cb;
		imp.impPay(payInfo.getCpOrderId(), payInfo.getProductName(), payInfo.getProductId(), payInfo.getProductPrice(),
				Integer.parseInt(payInfo.getProductNumber()), payInfo.getExtra(), payInfo.getServerId(), payInfo.getRoleId(),
				payInfo.getRoleLevel(), payInfo.getRoleName());
	}

	public void doChannelShowFloat() {
		imp.impShowUserCenter();
	}

	public void doChannelHideFloat() {
		imp.impHideUserCenter();
	}

	public void doChannelShowGameCenter() {
		imp.impOpenGameBBS();
	}

	public void doChannelSubmitGameData(JuHeGameData data, int type) {
		Log.d("devlog", "submit game data " + type + " " + data);
		JuHeUserInfo userInfo = JuHeStatus.instance().userInfo;
		imp.refreshUserCenter(JuHeAppInfo.instance().getJuHeAppId(activity), JuHeAppInfo.instance().getPackageId(activity),
				userInfo == null ? "" : userInfo.getJuhe_userid(), data.getRoleId(), data.getRoleName(), data.getServerId(), data.getServerName());
		switch (type) {
			case JuHeConstants.JUHE_DATA_CREATE_ROLE:
				imp.createRole(data.getRoleId(), data.getRoleName(), data.getRoleLevel(), data.getServerId(), data.getServerName(), data.getRoleCreateTime());
				break;
			case JuHeConstants.JUHE_DATA_ROLE_LOGIN:
				imp.roleLogin(data.getRoleId(), data.getRoleName(), data.getRoleLevel(), data.getServerId(), data.getServerName(), data.getRoleCreateTime());
				break;
			case JuHeConstants.JUHE_DATA_ROLE_LEVELUP:
				imp.roleLevelUp(data.getRoleId(), data.getRoleName(), data.getRoleLevel(), data.getServerId(), data.getServerName(), data.getRoleCreateTime());
				break;
			default:
				// 渠道没有入会上报
				break;
		}
	}

	public void onResume(Activity activity) {
		if (imp != null) {
			imp.onResume(activity);
		}
	}

	public void onPause(Activity activity) {
		if (imp != null) {
			imp.onPause(activity);
		}
	}

	public void onDestroy(Activity activity) {
		if (imp != null) {
			imp.destory(activity);
		}
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (imp != null) {
			imp.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	// ---- 渠道回调 ----

	@Override
	public void onInitSuccess(String info) {
		initCb.onInitSuccess(null);
	}

	@Override
	public void onInitFailed(String code, String msg, String extra) {
		initCb.onInitFailed(code, msg, extra);
	}

	/** 渠道登录成功, 用渠道账号登录聚合服务器 */
	@Override
	public void onLoginSuccess(String userId, String accessToken, String userName) {
		channelUserInfo = new ChannelUserInfo(userId, userName, accessToken, JuHeDeviceInfo.instance().getImei(activity));
		JuHeLoginCtrl.instance().startLogin(activity, channelUserInfo, JuHeSdk.getInstance().getLoginCb());
	}

	@Override
	public void onLoginFailed(String code, String msg, String extra) {
		JuHeSdk.getInstance().getLoginCb().onLoginFailed(code, msg, extra);
	}

	/** 主动退出时回调 doChannelLogout 的调用者; 否则是渠道强制下线(如token刷新失败) */
	@Override
	public void onLogoutSuccess() {
		OnLogoutCallBack cb = logoutCb;
		logoutCb = null;
		if (cb != null) {
			cb.onLogoutSuccess("logout success");
			return;
		}
		JuHeStatus.instance().userInfo = null;
		if (JuHeSdk.getInstance().getLoginCb() != null) {
			JuHeSdk.getInstance().getLoginCb().onLogoutSuccess("channel logout");
		}
	}

	@Override
	public void onPaySuccess(JSONObject result) {
		payCb.onPaySuccess(String.valueOf(result));
	}

	@Override
	public void onPayFailed(String code, String msg, String extra) {
		payCb.onPayFailed(code, msg, extra);
	}
}
