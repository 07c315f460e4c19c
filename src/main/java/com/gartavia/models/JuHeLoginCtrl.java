/*
 * Turns a channel login into a server session through a chain of signed HTTP calls: access token,
 * real-name status, user info, login permission, and for some minors a play-time query. Each step
 * builds a parameter map plus an MD5 signature and starts the next step only inside the previous
 * step's callback, so the steps run strictly in order. Static flags for adult status, ID binding,
 * play-time reporting and heartbeat activity are shared by the login chain, the heartbeat thread,
 * the lifecycle hooks and the inside-login switch. A finished login stores a JuHeUserInfo in
 * JuHeStatus, reports it through OnLoginCallBack and starts the heartbeat.
 */
package com.gartavia.models;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.hydata.HyData;
import com.hydata.tools.HyDataUtils;
import com.gartavia.callback.JuHeWebResult;
import com.gartavia.callback.OnLoginCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnShiMingCallBack;
import com.gartavia.container.JuHeSdkContainer;
import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.status.JuHeStatus;
import com.gartavia.tools.JuHeAppInfo;
import com.gartavia.tools.JuHeDeviceInfo;
import com.gartavia.toufang.JuHeSDKTouFang;
import com.gartavia.utils.ChannelUserInfo;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeUserInfo;
import com.gartavia.utils.JuHeUtils;
import com.gartavia.utils.JuHeWebAction;
import com.gartavia.utils.JuHeWebParamsTools;
import com.nordevik.tools.HYGameRes;
import com.nordevik.tools.HYGameXmlTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in static fields, so every caller shares one set of flags even though the class
 * has instance methods.
 */
public class JuHeLoginCtrl {

	/**
	 * Set only when the server answers allow_login; doGetInsideLoginInfo signs and sends it, so
	 * that method needs a completed login first.
	 */
	private String baseAccessToken;
	/**
	 * Registration time as the server's string of seconds; it is converted to milliseconds for
	 * analytics and copied into each JuHeUserInfo built here.
	 */
	private String reg_time;
	/**
	 * Boxed and initially null; doSendHeartData sets it to true before the heartbeat thread
	 * starts, so the thread never reads the null value.
	 */
	private static Boolean isLogin;

	/**
	 * Lazily created by instance(); public, so other code can read it directly.
	 */
	public static JuHeLoginCtrl loginCtrl;
	/**
	 * The last restriction dialog shown to a minor; kept so it can be dismissed before a new one
	 * is shown or before login completes.
	 */
	private static AlertDialog wcn_dialog;
	/**
	 * Body text for the restriction dialog, taken from the real-name response or reset to empty.
	 */
	private static String wcn_message1;
	/**
	 * Default true; apiOauthAuthInfo overwrites this from ageFit, and the inside-login switch
	 * reads whatever the last login left here.
	 */
	private static Boolean isChengNian = true;
	/**
	 * Default true; apiOauthAuthInfo overwrites it from binded.
	 */
	private static Boolean isBindIDCard = true;
	/**
	 * Cleared when the server returns can_play false; while false the heartbeat thread skips its
	 * play-time queries.
	 */
	private static Boolean needSendPlayTime = true;

	/**
	 * Creates the shared controller on the first call and returns the same object afterwards.
	 */
	public static JuHeLoginCtrl instance() {
		if (loginCtrl == null) {
			loginCtrl = new JuHeLoginCtrl();
		}
		return loginCtrl;
	}

	/**
	 * Entry point of the login chain; returns at once, and the outcome arrives later through
	 * loginCb.
	 */
	public void startLogin(final Activity activity, ChannelUserInfo userinfo, final OnLoginCallBack loginCb) {
		apiOauthAccessToken(activity, userinfo, loginCb);
	}

	/**
	 * First step: exchanges the channel credentials for an access token, then records analytics
	 * data and continues with apiOauthAuthInfo.
	 */
	private void apiOauthAccessToken(final Activity activity, ChannelUserInfo channelUserInfo, final OnLoginCallBack loginCb) {

		// The four channel credentials travel as one JSON string in the channel_extends parameter
		// and are not part of the signature.
		JSONObject channel_extends = new JSONObject();
		try {
			channel_extends.put("channel_uid", channelUserInfo.getChannel_userid());
			channel_extends.put("channel_username", channelUserInfo.getChannel_username());
			channel_extends.put("channel_token", channelUserInfo.getChannel_token());
			channel_extends.put("channel_deviceid", channelUserInfo.getChannel_deviceid());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Signed keys are in alphabetical order and joined with "&"; idfa, idfv and uuid are sent
		// empty, and the app secret is appended right after the version value with no separator,
		// e.g. "...&version=10" followed by the secret.
		String unsignStr = "device_name=" + JuHeDeviceInfo.instance().getDeviceModel() + "&" + "idfa=&" + "idfv=&" + "imei="
				+ JuHeDeviceInfo.instance().getImei(activity) + "&" + "mac=" + JuHeDeviceInfo.instance().getMacAddr(activity) + "&"
				+ "package_id=" + JuHeAppInfo.instance().getPackageId(activity) + "&" + "platform=2&" + "uuid=&" + "version="
				+ JuHeDeviceInfo.instance().getSystemVersion() + JuHeAppInfo.instance().getAppSecret(activity);
		String sign = JuHeUtils.md5(unsignStr);

		// The request carries many more fields than the signature covers; only the device fields,
		// package_id and platform are signed.
		Map<String, String> map = new HashMap<String, String>();
		map.put("package_id", JuHeAppInfo.instance().getPackageId(activity));
		map.put("bundleid", JuHeAppInfo.instance().getBundleId(activity));
		map.put("channel_extends", channel_extends.toString());
		map.put("idfa", "");
		map.put("idfv", "");
		map.put("uuid", "");
		map.put("imei", JuHeDeviceInfo.instance().getImei(activity));
		map.put("mac", JuHeDeviceInfo.instance().getMacAddr(activity));
		map.put("platform", "2");
		map.put("version", JuHeDeviceInfo.instance().getSystemVersion());
		map.put("device_name", JuHeDeviceInfo.instance().getDeviceModel());
		map.put("device_user_name", JuHeDeviceInfo.instance().getDeviceUserName());
		map.put("app_name", JuHeAppInfo.instance().getAppName(activity));
		map.put("app_version", JuHeAppInfo.instance().getAppVersionCode(activity));
		map.put("app_build_version", JuHeAppInfo.instance().getAppVersionName(activity));
		map.put("juhesdk_version", JuHeAppInfo.instance().getJuHeSdkVersion());
		map.put("channel_version", JuHeSdkContainer.getInstance().getChannelSdkVersion());
		map.put("net_isp", JuHeDeviceInfo.instance().getNetIsp(activity));
		map.put("net_status", JuHeDeviceInfo.instance().getNetworkStatus(activity));
		map.put("wifi_ssid", JuHeDeviceInfo.instance().getWifiSSID(activity));
		map.put("sign", sign);

		// The encoded parameters go to the token endpoint; the callback receives the raw body, or
		// null when there is no response.
		String param_str = JuHeWebParamsTools.paramEncode(map);
		JuHeWebAction.getInstance().doGetJuHeLoginAccessToken(param_str, new JuHeWebResult() {
			@Override
			public void result(String res) {
				// No response ends the login with code "-5" and the same string as the third
				// argument.
				if (res == null) {
					loginCb.onLoginFailed("-5", "data from jhserver is null", "-5");
					return;
				}
				try {
					JSONObject token_json = new JSONObject(res);
					if (token_json.optBoolean("success")) {
						// getJSONObject throws when data is missing, which ends in the catch below
						// without any callback.
						JSONObject tokenDataJson = token_json.getJSONObject("data");
						// 记录用户注册时间
						reg_time = tokenDataJson.optString("reg_time");

						// Hands the server user id and the cp user id to the HyData analytics
						// layer before the super properties are built.
						HyData.setAccountId(tokenDataJson.optString("user_id"));
						HyData.setChannelUserId(tokenDataJson.optString("cp_user_id"));
						JSONObject superJson = new JSONObject();
						superJson.put("channel_id", JuHeStatus.instance().channel_id);
						superJson.put("game_id", JuHeAppInfo.instance().getJuHeAppId(JuHeStatus.instance().gameActivity));
						// package_id is read from juhe_config.xml and parsed as an int; a
						// non-numeric value throws NumberFormatException, which the JSONException
						// catch does not handle.
						superJson.put("package_id", Integer.parseInt(HYGameXmlTools.readXmlMsg(JuHeStatus.instance().gameActivity,
								"juhe_config.xml", "JuHe_Package_Id")));
						// reg_time is in seconds and multiplied by 1000 for milliseconds, e.g.
						// "1000" becomes 1000000; an empty reg_time throws NumberFormatException
						// here.
						superJson.put("register_time", HyDataUtils.getTimeFormate(Long.parseLong(reg_time) * 1000, null));
						HyData.setSuperProperty(superJson);

						// 如果是新注册用户
						if (tokenDataJson.optBoolean("is_insert")) {
							// For a newly inserted account, the id used for ad attribution depends
							// on the ad gid.
							String uid;

							String gid = JuHeAdCtrl.instance().getAdGid(activity);
							// A gid above 2000 selects the server user id, otherwise the channel
							// user id: "2001" uses user_id, "1500" uses the channel uid; a
							// non-numeric gid throws NumberFormatException.
							if (Integer.parseInt(gid) > 2000) {
								uid = tokenDataJson.getString("user_id");
							} else {
								uid = channelUserInfo.getChannel_userid();
							}
							// Registers the new user with the ad layer and logs an sdk_register
							// event carrying the same id.
							JuHeAdCtrl.instance().doNewAdRegister(activity, uid);
							JSONObject event = new JSONObject();
							try {
								event.put("account_id", uid);
								HyData.event("sdk_register", event);
							} catch (JSONException e) {
								// A JSON failure while building this event is rethrown unchecked
								// and is not caught by the outer handler.
								throw new RuntimeException(e);
							}
						}
						// Registration handling is finished, so the real-name check runs next with
						// the token data.
						apiOauthAuthInfo(activity, tokenDataJson, loginCb);
					} else {
						// Only code 500107 shows a blocking dialog with the server message; its
						// button only closes it, and the failure callback below still fires.
						// getString throws when code is absent, which skips the callback.
						if (token_json.getString("code").equals("500107")) {
							AlertDialog.Builder builder = new AlertDialog.Builder(activity);
							builder.setTitle(HYGameRes.instance().getString(activity, "juhe_fcm_str7"));
							builder.setMessage(token_json.getString("message"));
							builder.setPositiveButton(HYGameRes.instance().getString(activity, "juhe_fcm_str4"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									});
							builder.setCancelable(false);
							builder.show();
						}
						// Failure reports the server code twice, as the first and third arguments,
						// with the message between them.
						loginCb.onLoginFailed(token_json.optString("code"), token_json.optString("message"), token_json.optString("code"));
						return;
					}
				} catch (JSONException e) {
					// A malformed body lands here and is only logged; loginCb gets no call on this
					// path.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Second step: asks whether the user has a bound ID and is of age, stores the answers in the
	 * static flags, then calls apiOauthUserInfo.
	 */
	private void apiOauthAuthInfo(final Activity activity, final JSONObject tokenDataJson, final OnLoginCallBack loginCb) {
		// Signed over package_id and user_id in alphabetical order with the app secret appended.
		String unsignSMStr = "package_id=" + JuHeAppInfo.instance().getPackageId(activity) + "&" + "user_id="
				+ tokenDataJson.optString("user_id") + JuHeAppInfo.instance().getAppSecret(activity);
		String signSM = JuHeUtils.md5(unsignSMStr);

		Map<String, String> map = new HashMap<String, String>();
		map.put("package_id", JuHeAppInfo.instance().getPackageId(activity));
		map.put("user_id", tokenDataJson.optString("user_id"));
		map.put("sign", signSM);

		String fcm_param = JuHeWebParamsTools.paramEncode(map);
		JuHeWebAction.getInstance().doGetShiMingInfo(fcm_param, new JuHeWebResult() {
			@Override
			public void result(String res) {
				if (res == null) {
					loginCb.onLoginFailed("-5", "data from jhserver is null", "-5");
					return;
				}
				try {
					JSONObject sm_json = new JSONObject(res);
					if (sm_json.optBoolean("success")) {
						// An unbound account starts the channel's real-name flow and returns; its
						// result is only logged, so this login neither succeeds nor fails through
						// loginCb.
						if (!sm_json.optJSONObject("data").optBoolean("binded")) {
							JuHeSdkContainer.getInstance().doChannelShiMing(1, new OnShiMingCallBack() {
								@Override
								public void onShiMingResult(String result) {
									Log.d("devlog", "doChannelShiMing result----" + result);
								}
							});
							return;
						} else {
							// Defaults apply when keys are missing: binded true, ageFit false
							// (treated as a minor), message1 empty.
							isBindIDCard = sm_json.optJSONObject("data").optBoolean("binded", true);
							isChengNian = sm_json.optJSONObject("data").optBoolean("ageFit", false);
							wcn_message1 = sm_json.optJSONObject("data").optString("message1", "");
						}
					} else {
						// An unsuccessful answer is treated as bound and adult with no message,
						// and login goes on.
						isBindIDCard = true;
						isChengNian = true;
						wcn_message1 = "";
					}
					// sm_json is passed along so apiDataAllowLogin can check whether ageFit was
					// present at all.
					apiOauthUserInfo(activity, tokenDataJson, sm_json, loginCb);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Third step: fetches the account profile with the access token, then asks whether login is
	 * allowed.
	 */
	private void apiOauthUserInfo(final Activity activity, final JSONObject tokenDataJson, final JSONObject smJson, final OnLoginCallBack loginCb) {
		// Same signing scheme as the token step with access_token added first, which keeps the
		// alphabetical key order.
		String unsignStr = "access_token=" + tokenDataJson.optString("access_token") + "&" + "device_name="
				+ JuHeDeviceInfo.instance().getDeviceModel() + "&" + "idfa=&" + "idfv=&" + "imei="
				+ JuHeDeviceInfo.instance().getImei(activity) + "&" + "mac=" + JuHeDeviceInfo.instance().getMacAddr(activity)
				+ "&" + "package_id=" + JuHeAppInfo.instance().getPackageId(activity) + "&" + "platform=2&" + "uuid=&"
				+ "version=" + JuHeDeviceInfo.instance().getSystemVersion() + JuHeAppInfo.instance().getAppSecret(activity);
		String sign = JuHeUtils.md5(unsignStr);

		Map<String, String> map = new HashMap<String, String>();
		map.put("package_id", JuHeAppInfo.instance().getPackageId(activity));
		map.put("bundleid", JuHeAppInfo.instance().getBundleId(activity));
		map.put("access_token", tokenDataJson.optString("access_token"));
		map.put("idfa", "");
		map.put("idfv", "");
		map.put("uuid", "");
		map.put("imei", JuHeDeviceInfo.instance().getImei(activity));
		map.put("mac", JuHeDeviceInfo.instance().getMacAddr(activity));
		map.put("platform", "2");
		map.put("version", JuHeDeviceInfo.instance().getSystemVersion());
		map.put("device_name", JuHeDeviceInfo.instance().getDeviceModel());
		map.put("device_user_name", JuHeDeviceInfo.instance().getDeviceUserName());
		map.put("app_name", JuHeAppInfo.instance().getAppName(activity));
		map.put("app_version", JuHeAppInfo.instance().getAppVersionCode(activity));
		map.put("app_build_version", JuHeAppInfo.instance().getAppVersionName(activity));
		map.put("juhesdk_version", JuHeAppInfo.instance().getJuHeSdkVersion());
		map.put("channel_version", JuHeSdkContainer.getInstance().getChannelSdkVersion());
		map.put("net_isp", JuHeDeviceInfo.instance().getNetIsp(activity));
		map.put("net_status", JuHeDeviceInfo.instance().getNetworkStatus(activity));
		map.put("wifi_ssid", JuHeDeviceInfo.instance().getWifiSSID(activity));
		map.put("sign", sign);

		String login_param = JuHeWebParamsTools.paramEncode(map);
		JuHeWebAction.getInstance().doGetJuHeLoginUserInfo(login_param, new JuHeWebResult() {
			@Override
			public void result(String res) {
				if (res == null) {
					loginCb.onLoginFailed("-5", "data from jhserver is null", "-5");
					return;
				}
				try {
					JSONObject loginInfo_json = new JSONObject(res);
					if (loginInfo_json.optBoolean("success")) {
						// optJSONObject returns null when data is absent, and that null is passed
						// on to the next step.
						JSONObject userInfoDataJson = loginInfo_json.optJSONObject("data");

						apiDataAllowLogin(activity, tokenDataJson, smJson, userInfoDataJson, loginCb);
					} else {
						loginCb.onLoginFailed(loginInfo_json.optString("code"), loginInfo_json.optString("message"),
								loginInfo_json.optString("code"));
						return;
					}
				} catch (JSONException e) {
					// Only this step reports a parse failure to the caller, as code "-6" with the
					// exception message.
					e.printStackTrace();
					loginCb.onLoginFailed("-6", e.getMessage(), "-6");
				}
			}
		});
	}

	/**
	 * Fourth step: asks the server whether this user may log in now, then finishes login or
	 * applies the rules for minors.
	 */
	private void apiDataAllowLogin(final Activity activity, final JSONObject tokenDataJson, final JSONObject smJson,
								   final JSONObject userInfoDataJson, final OnLoginCallBack loginCb) {
		// Unlike the other steps, version here is the app version code rather than the system
		// version, and user_id is the profile id.
		String unsignStr = "device_name=" + JuHeDeviceInfo.instance().getDeviceModel() + "&" + "idfa=&" + "idfv=&" + "imei="
				+ JuHeDeviceInfo.instance().getImei(activity) + "&" + "mac=" + JuHeDeviceInfo.instance().getMacAddr(activity) + "&" +
				"package_id=" + JuHeAppInfo.instance().getPackageId(activity) + "&" + "platform=2&" + "user_id="
				+ userInfoDataJson.optString("id") + "&" + "uuid=&" + "version=" + JuHeAppInfo.instance().getAppVersionCode(activity)
				+ JuHeAppInfo.instance().getAppSecret(activity);
		String sign = JuHeUtils.md5(unsignStr);
		Map<String, String> map = new HashMap<String, String>();
		map.put("package_id", JuHeAppInfo.instance().getPackageId(activity));
		map.put("bundleid", JuHeAppInfo.instance().getBundleId(activity));
		map.put("user_id", userInfoDataJson.optString("id"));
		map.put("idfa", "");
		map.put("idfv", "");
		map.put("uuid", "");
		map.put("imei", JuHeDeviceInfo.instance().getImei(activity));
		map.put("mac", JuHeDeviceInfo.instance().getMacAddr(activity));
		map.put("platform", "2");
		map.put("version", JuHeAppInfo.instance().getAppVersionCode(activity));
		map.put("device_name", JuHeDeviceInfo.instance().getDeviceModel());
		map.put("device_user_name", JuHeDeviceInfo.instance().getDeviceUserName());
		map.put("app_name", JuHeAppInfo.instance().getAppName(activity));
		map.put("app_version", JuHeAppInfo.instance().getAppVersionCode(activity));
		map.put("app_build_version", JuHeAppInfo.instance().getAppVersionName(activity));
		map.put("juhesdk_version", JuHeAppInfo.instance().getJuHeSdkVersion());
		map.put("channel_version", JuHeSdkContainer.getInstance().getChannelSdkVersion());
		map.put("net_isp", JuHeDeviceInfo.instance().getNetIsp(activity));
		map.put("net_status", JuHeDeviceInfo.instance().getNetworkStatus(activity));
		map.put("wifi_ssid", JuHeDeviceInfo.instance().getWifiSSID(activity));
		map.put("sign", sign);

		String accesslogin_param = JuHeWebParamsTools.paramEncode(map);
		JuHeWebAction.getInstance().doCheckUserIsAccessLogin(accesslogin_param, new JuHeWebResult() {
			@Override
			public void result(String res) {
				if (res == null) {
					loginCb.onLoginFailed("-5", "data from jhserver is null", "-5");
					return;
				}
				try {
					JSONObject allowLogin_json = new JSONObject(res);
					if (allowLogin_json.optBoolean("success")) {
						// getJSONObject throws if data is missing, so a success without data
						// produces no callback.
						JSONObject allowLogin_data = allowLogin_json.getJSONObject("data");
						if (allowLogin_data.optBoolean("allow_login")) {
							// The token is stored only once login is allowed, so a refused login
							// leaves the previous value in place.
							baseAccessToken = tokenDataJson.optString("access_token");

							// The adult check applies only when the real-name response contained
							// ageFit; otherwise login completes directly below.
							if (smJson.has("data") && smJson.optJSONObject("data").has("ageFit")) {
								// 是否成年
								
								if (isChengNian) {
									// Any restriction dialog still open from an earlier attempt is
									// closed before login completes.
									if (wcn_dialog != null && wcn_dialog.isShowing()) {
										Log.d("devlog", "wcn_dialog.isShowing()");
										wcn_dialog.dismiss();
									}
									setUserInfo(activity, userInfoDataJson, baseAccessToken, reg_time, loginCb);
								} else {
										// For a minor a non-cancellable dialog shows wcn_message1;
										// login continues only when its button is pressed.
										AlertDialog.Builder builder = new AlertDialog.Builder(activity);
										builder.setCancelable(false);
										builder.setTitle("实名限制");
										builder.setMessage(wcn_message1);
										builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// A bound minor must pass the play-time query first;
												// otherwise login completes right away.
												if (isBindIDCard) {
													apiDataOnlineTime(activity, userInfoDataJson, baseAccessToken, reg_time, loginCb);
												} else {
													setUserInfo(activity, userInfoDataJson, baseAccessToken, reg_time, loginCb);
												}
											}
										});
										// The old dialog is dismissed before the field is pointed
										// at the new one, so only one stays tracked.
										if (wcn_dialog != null && wcn_dialog.isShowing()) {
											Log.d("devlog", "wcn_dialog.isShowing()");
											wcn_dialog.dismiss();
										}
										wcn_dialog = builder.create();
										Log.d("devlog", "wcn_dialog show");
										wcn_dialog.show();
								}
							} else {
								// 无成年信息时直接登录
								if (wcn_dialog != null && wcn_dialog.isShowing()) {
									Log.d("devlog", "wcn_dialog.isShowing()");
									wcn_dialog.dismiss();
								}
								setUserInfo(activity, userInfoDataJson, baseAccessToken, reg_time, loginCb);
							}
						} else {
							// A refused login reports the fixed code "-20001" with the server's
							// message.
							loginCb.onLoginFailed("-20001", allowLogin_data.optString("message"), "-20001");
						}
					} else {
						// An unsuccessful response passes the server code and message through
						// unchanged.
						loginCb.onLoginFailed(allowLogin_json.optString("code"), allowLogin_json.optString("message"),
								allowLogin_json.optString("code"));
						return;
					}
				} catch (JSONException e) {
					// Parse errors are only logged, and loginCb gets no call.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Queries the minor's play time with type=query; the signature covers package_id, type and
	 * user_id in alphabetical order.
	 */
	private void apiDataOnlineTime(final Activity activity, final JSONObject userInfoDataJson, final String baseAccessToken, final String reg_time, final OnLoginCallBack loginCb) {

		String unsignTimeStr = "package_id=" + JuHeAppInfo.instance().getPackageId(activity) + "&type=query&" + "user_id="
				+ userInfoDataJson.optString("id") + JuHeAppInfo.instance().getAppSecret(activity);
		String signTime = JuHeUtils.md5(unsignTimeStr);

		Map<String, String> map = new HashMap<String, String>();
		map.put("package_id", JuHeAppInfo.instance().getPackageId(activity));
		map.put("user_id", userInfoDataJson.optString("id"));
		map.put("type", "query");
		map.put("sign", signTime);

		String param_time = JuHeWebParamsTools.paramEncode(map);
		JuHeWebAction.getInstance().doJuHeSendOnlineTime(param_time, new JuHeWebResult() {
			@Override
			public void result(String res) {
				// No response ends the chain silently: no dialog and no login callback.
				if (res == null) {
					return;
				}

				try {
					JSONObject json = new JSONObject(res);
					// getBoolean is guarded by has, so a missing success key skips the block
					// instead of throwing.
					if (json.has("success") && json.getBoolean("success")) {
						if (json.has("data")) {
							final JSONObject data = json.optJSONObject("data");
							// can_play defaults to true, so only an explicit false blocks play;
							// the block also stops the heartbeat's play-time queries.
							if (!data.optBoolean("can_play", true)) {
								//can_play字段为true是可以玩
								needSendPlayTime = false;
								// The callback may run off the main thread, so the dialog is built
								// and shown on the UI thread.
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										AlertDialog.Builder builder = new  AlertDialog.Builder(activity);
										builder.setTitle(data.optString("notice_title"));
										builder.setMessage(data.optString("notice_message"));
										builder.setPositiveButton(HYGameRes.instance().getString(activity, "juhe_fcm_str4"), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Closing the notice logs out of the channel only
												// when the SDK has a login callback registered; on
												// success the heartbeat pauses and the logout is
												// forwarded.
												if (JuHeSdk.getInstance().getLoginCb() != null) {
													JuHeSdkContainer.getInstance().doChannelLogout(new OnLogoutCallBack() {
														@Override
														public void onLogoutSuccess(String msg) {
															isLogin = false;
															JuHeSdk.getInstance().getLoginCb().onLogoutSuccess(msg);
														}

														@Override
														public void onLogoutFailed(String msg) {
														}
													});
												}
											}
										});
										builder.setCancelable(false);
										builder.show();
									}
								});
							} else {
								// Play is allowed, so the flag is re-armed for the heartbeat and
								// login completes.
								needSendPlayTime = true;
								Log.d("devlog", "not adult, game time below 60min, can play");
								setUserInfo(activity, userInfoDataJson, baseAccessToken, reg_time, loginCb);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Created at most once per process by doSendHeartData; it loops forever and is paused through
	 * isLogin instead of being stopped.
	 */
	private static Thread heartThread;

	/**
	 * Marks the session active and starts the heartbeat only on the first call; later calls just
	 * set the flag, while the running thread keeps the context from the first call.
	 */
	private void doSendHeartData(Context context) {
		isLogin = true;

		if (heartThread == null) {
			heartThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Each pass with an active session and a user sends a heartbeat, waits five
					// minutes, maybe queries play time, then sleeps one more second, about 301
					// seconds per cycle.
					while (true) {
						if (isLogin) {
							// The user is read fresh on every pass, so a user replaced by the
							// inside-login switch is picked up without restarting the thread.
							if (JuHeStatus.instance().userInfo != null) {
								String unsignStr = "package_id=" + JuHeAppInfo.instance().getPackageId(context) + "&user_id="
										+ JuHeStatus.instance().userInfo.getJuhe_userid() + JuHeAppInfo.instance().getAppSecret(context);
								String sign = JuHeUtils.md5(unsignStr);
								Map<String, String> map = new HashMap<String, String>();
								map.put("package_id", JuHeAppInfo.instance().getPackageId(context));
								map.put("user_id", JuHeStatus.instance().userInfo.getJuhe_userid());
								map.put("wifi_ssid", JuHeDeviceInfo.instance().getWifiSSID(context));
								map.put("sdk_version", JuHeConstants.JUHE_SDK_VERSION);
								map.put("sign", sign);
								String param_str = JuHeWebParamsTools.paramEncode(map);
								JuHeWebAction.getInstance().doSendHeartData(param_str);

								// 等待300秒
								try {
									// 5 * 60 * 1000 = 300000 ms; isLogin is not checked again
									// after this wait, so a pause that starts during it does not
									// stop the check below.
									Thread.sleep(5 * 60 * 1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								Log.d("devlog", "isChengNian = " + isChengNian);
								// Play time is queried only for bound minors whose play is not
								// already blocked and while a user is still stored.
								if (isBindIDCard && !isChengNian && needSendPlayTime && JuHeStatus.instance().userInfo != null) {
									// The context given to doSendHeartData must be an Activity, or
									// this cast throws on the heartbeat thread.
									final Activity ac = (Activity) context;
									String unsignTimeStr = "package_id=" + JuHeAppInfo.instance().getPackageId(context) + "&user_id="
											+ JuHeStatus.instance().userInfo.getJuhe_userid() + JuHeAppInfo.instance().getAppSecret(context);
									String signTime = JuHeUtils.md5(unsignTimeStr);
									Map<String, String> mapTime = new HashMap<String, String>();
									mapTime.put("package_id", JuHeAppInfo.instance().getPackageId(context));
									mapTime.put("user_id", JuHeStatus.instance().userInfo.getJuhe_userid());
									mapTime.put("wifi_ssid", JuHeDeviceInfo.instance().getWifiSSID(context));
									mapTime.put("juhesdk_version", JuHeAppInfo.instance().getJuHeSdkVersion());
									// sign equals signTime here, because both unsigned strings are
									// built from the same parts in the same order.
									mapTime.put("sign", sign);
									String param_time = JuHeWebParamsTools.paramEncode(mapTime);
									// This periodic query sends no type field, unlike the
									// query=type calls made during login.
									JuHeWebAction.getInstance().doJuHeSendOnlineTime(param_time, new JuHeWebResult() {
										@Override
										public void result(String res) {
											if (res == null) {
												return;
											}

											try {
												JSONObject json = new JSONObject(res);
												if (json.has("success") && json.optBoolean("success")) {
													if (json.has("data")) {
														final JSONObject data = json.optJSONObject("data");
														// A block shows the same logout notice as during
														// login; an allowed answer only re-arms the flag
														// because the user is already logged in.
														if (!data.optBoolean("can_play", true)) {
															needSendPlayTime = false;
															ac.runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	AlertDialog.Builder builder = new AlertDialog.Builder(ac);
																	builder.setTitle(data.optString("notice_title"));
																	builder.setMessage(data.optString("notice_message"));
																	builder.setPositiveButton(HYGameRes.instance().getString(ac, "juhe_fcm_str4"),
																			new DialogInterface.OnClickListener() {
																				@Override
																				public void onClick(DialogInterface dialog, int which) {
																					if (JuHeSdk.getInstance().getLoginCb() != null) {
																						JuHeSdkContainer.getInstance().doChannelLogout(new OnLogoutCallBack() {
																							@Override
																							public void onLogoutSuccess(String msg) {
																								isLogin = false;
																								JuHeSdk.getInstance().getLoginCb().onLogoutSuccess(msg);
																							}

																							@Override
																							public void onLogoutFailed(String msg) {

																							}
																						});
																					}
																				}
																			});
																	builder.setCancelable(false);
																	builder.show();
																}
															});
														} else {
															needSendPlayTime = true;
															Log.d("devlog", "not adult, game time below 60min, can play");
														}
													}
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									});
								}
							}
						}
						// 未登录或暂停时每秒查看一次
						try {
							// Runs on every pass, so an inactive session or a missing user is
							// checked again once per second.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
			heartThread.start();
		}
	}

	/**
	 * Pauses heartbeats only after the thread exists, then forwards the lifecycle event to
	 * JuHeSDKTouFang.
	 */
	public void onPause(Activity activity) {
		if (heartThread != null) {
			isLogin = false;
		}
		JuHeSDKTouFang.instance().onPause(activity);
	}

	/**
	 * Re-enables heartbeats whenever the thread exists, whatever cleared isLogin before.
	 */
	public void onResume(Activity activity) {
		if (heartThread != null) {
			isLogin = true;
		}
		JuHeSDKTouFang.instance().onResume(activity);
	}

	/**
	 * Builds the session user from the profile data; the user is stored in JuHeStatus before the
	 * success callback, so code in that callback already sees it.
	 */
	private void setUserInfo(Activity activity, JSONObject userInfoDataJson, String baseAccessToken, String reg_time, OnLoginCallBack loginCb) {
		JuHeUserInfo userInfo = new JuHeUserInfo();
		userInfo.setCode("0");
		userInfo.setMsg("login success");
		userInfo.setChannel_id(userInfoDataJson.optString("channel_id"));
		userInfo.setChannel_name(userInfoDataJson.optString("channel_name"));
		userInfo.setChannel_userid(userInfoDataJson.optString("channel_uid"));
		userInfo.setJuhe_nickname(userInfoDataJson.optString("nickname"));
		userInfo.setJuhe_token(baseAccessToken);
		userInfo.setJuhe_userid(userInfoDataJson.optString("id"));
		userInfo.setJuhe_username(userInfoDataJson.optString("username"));
		// 注册时间戳
		userInfo.setRegTime(reg_time);
		JuHeStatus.instance().userInfo = userInfo;
		loginCb.onLoginSuccess(userInfo);
		// The heartbeat starts only after the success callback has returned.
		doSendHeartData(activity);
	}

	/**
	 * Switches to an account for another package using the current session; needs a stored user
	 * and baseAccessToken. The result string is null, a code/msg failure, or a merged user JSON.
	 */
	public void doGetInsideLoginInfo(final Context context, final JuHeWebResult juHeWebResult) {
		// package_id here comes from juhe_config.xml, while target_package_id comes from
		// JuHeAppInfo; both go into the signature in alphabetical key order.
		String unsignStr = "access_token=" + baseAccessToken + "&" + "channel_userid=" + JuHeStatus.instance().userInfo.getChannel_userid()
				+ "&" + "channel_username=" + JuHeStatus.instance().userInfo.getChannel_userid() + "&" + "device_name="
				+ JuHeDeviceInfo.instance().getDeviceModel() + "&" + "idfa=&" + "idfv=&" + "imei=" + JuHeDeviceInfo.instance().getImei(context)
				+ "&" + "juhe_userid=" + JuHeStatus.instance().userInfo.getJuhe_userid() + "&" +
				"mac=" + JuHeDeviceInfo.instance().getMacAddr(context) + "&" + "package_id="
				+ HYGameXmlTools.readXmlMsg(context, "juhe_config.xml", "JuHe_Package_Id") + "&" +
				"platform=2&" + "target_package_id=" + JuHeAppInfo.instance().getPackageId(context) +
				"&" + "uuid=&" + "version=" + JuHeDeviceInfo.instance().getSystemVersion() + JuHeAppInfo.instance().getAppSecret(context);
		String sign = JuHeUtils.md5(unsignStr);

		Map<String, String> map = new HashMap<String, String>();
		map.put("package_id", HYGameXmlTools.readXmlMsg(context, "juhe_config.xml", "JuHe_Package_Id"));
		map.put("bundleid", JuHeAppInfo.instance().getBundleId(context));
		map.put("idfa", "");
		map.put("idfv", "");
		map.put("uuid", "");
		map.put("imei", JuHeDeviceInfo.instance().getImei(context));
		map.put("mac", JuHeDeviceInfo.instance().getMacAddr(context));
		map.put("platform", "2");
		map.put("version", JuHeDeviceInfo.instance().getSystemVersion());
		map.put("device_name", JuHeDeviceInfo.instance().getDeviceModel());
		map.put("device_user_name", JuHeDeviceInfo.instance().getDeviceUserName());
		map.put("app_name", JuHeAppInfo.instance().getAppName(context));
		map.put("app_version", JuHeAppInfo.instance().getAppVersionCode(context));
		map.put("app_build_version", JuHeAppInfo.instance().getAppVersionName(context));
		map.put("juhesdk_version", JuHeAppInfo.instance().getJuHeSdkVersion());
		map.put("channel_version", JuHeSdkContainer.getInstance().getChannelSdkVersion());
		map.put("net_isp", JuHeDeviceInfo.instance().getNetIsp(context));
		map.put("net_status", JuHeDeviceInfo.instance().getNetworkStatus(context));
		map.put("wifi_ssid", JuHeDeviceInfo.instance().getWifiSSID(context));
		map.put("target_package_id", JuHeAppInfo.instance().getPackageId(context));
		map.put("channel_userid", JuHeStatus.instance().userInfo.getChannel_userid());
		map.put("channel_username", JuHeStatus.instance().userInfo.getChannel_userid());
		map.put("juhe_userid", JuHeStatus.instance().userInfo.getJuhe_userid());
		map.put("access_token", baseAccessToken);
		map.put("sign", sign);

		String param_str = JuHeWebParamsTools.paramEncode(map);

		JuHeWebAction.getInstance().doGetInsideLoginInfo(param_str, new JuHeWebResult() {
			@Override
			public void result(String res) {
				// No response is passed on as a null result.
				if (res == null) {
					juHeWebResult.result(null);
					return;
				}

				try {
					JSONObject json = new JSONObject(res);
					// getBoolean throws when success is missing, which ends in the catch without
					// any result.
					if (!json.getBoolean("success")) {
						JSONObject final_res = new JSONObject();
						final_res.put("code", json.getString("code"));
						final_res.put("msg", json.getString("message"));
						juHeWebResult.result(final_res.toString());
						return;
					}

					// Old values are captured first; only user id and token come from the
					// response, and everything else is copied into the merged result.
					String old_channel_id = JuHeStatus.instance().userInfo.getChannel_id();
					String old_channel_name = JuHeStatus.instance().userInfo.getChannel_name();
					String old_channel_userid = JuHeStatus.instance().userInfo.getChannel_userid();
					String old_juhe_nickname = JuHeStatus.instance().userInfo.getJuhe_nickname();
					String old_juhe_token = JuHeStatus.instance().userInfo.getJuhe_token();
					String old_juhe_userid = JuHeStatus.instance().userInfo.getJuhe_userid();
					String old_juhe_username = JuHeStatus.instance().userInfo.getJuhe_username();

					String new_juhe_userid = json.getJSONObject("data").optString("user_id");
					String new_juhe_token = json.getJSONObject("data").optString("access_token");

					JSONObject final_res = new JSONObject();
					final_res.put("code", "0");
					final_res.put("msg", "login success");
					final_res.put("juhe_userid", new_juhe_userid);
					final_res.put("juhe_token", new_juhe_token);
					final_res.put("juhe_username", old_juhe_username);
					final_res.put("juhe_nickname", old_juhe_nickname);
					final_res.put("channel_userid", old_channel_userid);
					final_res.put("channel_id", old_channel_id);
					final_res.put("channel_name", old_channel_name);

					// 不需要实名认证则直接返回
					if (isChengNian) {
						JuHeUserInfo userInfo = new JuHeUserInfo();
						userInfo.setCode("0");
						userInfo.setMsg("login success");
						userInfo.setChannel_id(old_channel_id);
						userInfo.setChannel_name(old_channel_name);
						userInfo.setChannel_userid(old_channel_userid);
						userInfo.setJuhe_nickname(old_juhe_nickname);
						userInfo.setJuhe_token(new_juhe_token);
						userInfo.setJuhe_userid(new_juhe_userid);
						userInfo.setJuhe_username(old_juhe_username);
						// 注册时间戳
						userInfo.setRegTime(reg_time);
						JuHeStatus.instance().userInfo = userInfo;
						doSendHeartData(context);
						juHeWebResult.result(final_res.toString());
						return;
					} else {
						// A bound minor must pass a play-time query for the new user id before the
						// switch is delivered; if play is blocked, juHeWebResult never receives a
						// result.
						if (isBindIDCard) {
							String unsignTimeStr = "package_id=" + JuHeAppInfo.instance().getPackageId(context) + "&type=query&" + "user_id="
									+ new_juhe_userid + JuHeAppInfo.instance().getAppSecret(context);
							String signTime = JuHeUtils.md5(unsignTimeStr);

							Map<String, String> map = new HashMap<String, String>();
							map.put("package_id", JuHeAppInfo.instance().getPackageId(context));
							map.put("user_id", new_juhe_userid);
							map.put("type", "query");
							map.put("sign", signTime);

							String param_time = JuHeWebParamsTools.paramEncode(map);
							JuHeWebAction.getInstance().doJuHeSendOnlineTime(param_time, new JuHeWebResult() {
								@Override
								public void result(String res) {
									if (res == null) {
										juHeWebResult.result(null);
										return;
									}

									try {
										JSONObject json = new JSONObject(res);
										if (json.has("success") && json.getBoolean("success")) {
											if (json.has("data")) {
												final JSONObject data = json.optJSONObject("data");
												// Same block handling as during login: stop the
												// play-time queries and show the logout notice on
												// the UI thread.
												if (!data.optBoolean("can_play", true)) {
													needSendPlayTime = false;
													// The context must be an Activity for this cast.
													final Activity ac = (Activity) context;
													ac.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															AlertDialog.Builder builder = new AlertDialog.Builder(ac);
															builder.setTitle(data.optString("notice_title"));
															builder.setMessage(data.optString("notice_message"));
															builder.setPositiveButton(HYGameRes.instance().getString(ac, "juhe_fcm_str4"),
																	new DialogInterface.OnClickListener() {
																		@Override
																		public void onClick(DialogInterface dialog, int which) {
																			if (JuHeSdk.getInstance().getLoginCb() != null) {
																				JuHeSdkContainer.getInstance().doChannelLogout(new OnLogoutCallBack() {
																					@Override
																					public void onLogoutSuccess(String msg) {
																						isLogin = false;
																						JuHeSdk.getInstance().getLoginCb().onLogoutSuccess(msg);
																					}

																					@Override
																					public void onLogoutFailed(String msg) {

																					}
																				});
																			}
																		}
																	});
															builder.setCancelable(false);
															builder.show();
														}
													});
												} else {
													needSendPlayTime = true;
													Log.d("devlog", "not adult, game time below 60min, can play");

													JuHeUserInfo userInfo = new JuHeUserInfo();
													userInfo.setCode("0");
													userInfo.setMsg("login success");
													userInfo.setChannel_id(old_channel_id);
													userInfo.setChannel_name(old_channel_name);
													userInfo.setChannel_userid(old_channel_userid);
													userInfo.setJuhe_nickname(old_juhe_nickname);
													userInfo.setJuhe_token(new_juhe_token);
													userInfo.setJuhe_userid(new_juhe_userid);
													userInfo.setJuhe_username(old_juhe_username);
													// 注册时间戳
													userInfo.setRegTime(reg_time);
													// Here the result is delivered before the heartbeat
													// starts, the reverse of the adult path.
													JuHeStatus.instance().userInfo = userInfo;
													juHeWebResult.result(final_res.toString());
													doSendHeartData(context);
												}
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
						} else {
							// A minor without a bound ID skips the play-time query and switches
							// right away.
							JuHeUserInfo userInfo = new JuHeUserInfo();
							userInfo.setCode("0");
							userInfo.setMsg("login success");
							userInfo.setChannel_id(old_channel_id);
							userInfo.setChannel_name(old_channel_name);
							userInfo.setChannel_userid(old_channel_userid);
							userInfo.setJuhe_nickname(old_juhe_nickname);
							userInfo.setJuhe_token(new_juhe_token);
							userInfo.setJuhe_userid(new_juhe_userid);
							userInfo.setJuhe_username(old_juhe_username);
							// 注册时间戳
							userInfo.setRegTime(reg_time);
							JuHeStatus.instance().userInfo = userInfo;
							juHeWebResult.result(final_res.toString());
							doSendHeartData(context);
						}
					}
				} catch (JSONException e) {
					// Parse errors are only logged, and juHeWebResult gets no call.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Logs the current user out on the server; needs a stored user, whose id is both signed and
	 * sent.
	 */
	public void doJuHeLogout(final Context context, final OnLogoutCallBack logoutcb) {
		String unsignStr = "device_name=" + JuHeDeviceInfo.instance().getDeviceModel() + "&" + "idfa=&" + "idfv=&" + "imei="
				+ JuHeDeviceInfo.instance().getImei(context) + "&" + "juhe_userid=" + JuHeStatus.instance().userInfo.getJuhe_userid() + "&"
				+
				"mac=" + JuHeDeviceInfo.instance().getMacAddr(context) + "&" + "package_id=" + JuHeAppInfo.instance().getPackageId(context)
				+ "&" + "platform=2&" + "uuid=&" + "version="
				+ JuHeDeviceInfo.instance().getSystemVersion() + JuHeAppInfo.instance()
				.getAppSecret(context);
		String sign = JuHeUtils.md5(unsignStr);
		Map<String, String> map = new HashMap<String, String>();
		map.put("package_id", JuHeAppInfo.instance().getPackageId(context));
		map.put("bundleid", JuHeAppInfo.instance().getBundleId(context));
		map.put("juhe_userid", JuHeStatus.instance().userInfo.getJuhe_userid());
		map.put("idfa", "");
		map.put("idfv", "");
		map.put("uuid", "");
		map.put("imei", JuHeDeviceInfo.instance().getImei(context));
		map.put("mac", JuHeDeviceInfo.instance().getMacAddr(context));
		map.put("platform", "2");
		map.put("version", JuHeDeviceInfo.instance().getSystemVersion());
		map.put("device_name", JuHeDeviceInfo.instance().getDeviceModel());
		map.put("device_user_name", JuHeDeviceInfo.instance().getDeviceUserName());
		map.put("app_name", JuHeAppInfo.instance().getAppName(context));
		map.put("app_version", JuHeAppInfo.instance().getAppVersionCode(context));
		map.put("app_build_version", JuHeAppInfo.instance().getAppVersionName(context));
		map.put("juhesdk_version", JuHeAppInfo.instance().getJuHeSdkVersion());
		map.put("channel_version", JuHeSdkContainer.getInstance().getChannelSdkVersion());
		map.put("net_isp", JuHeDeviceInfo.instance().getNetIsp(context));
		map.put("net_status", JuHeDeviceInfo.instance().getNetworkStatus(context));
		map.put("wifi_ssid", JuHeDeviceInfo.instance().getWifiSSID(context));
		map.put("sign", sign);
		String param_str = JuHeWebParamsTools.paramEncode(map);
		JuHeWebAction.getInstance().doJuHeLogout(param_str, new JuHeWebResult() {
			@Override
			public void result(String res) {
				// No response builds a code/msg object, but only the message reaches the callback.
				if (res == null) {
					try {
						JSONObject fail_json = new JSONObject();
						fail_json.put("code", "-5");
						fail_json.put("msg", "data from jhserver is null");
						logoutcb.onLogoutFailed(fail_json.getString("msg"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return;
				}
				try {
					JSONObject logout_json = new JSONObject(res);
					if (logout_json.getBoolean("success")) {
						// The callback runs before the user is cleared, so it still sees the old
						// user; the heartbeat keeps looping and skips sending while no user is
						// stored.
						logoutcb.onLogoutSuccess(logout_json.getString("message"));
						JuHeStatus.instance().userInfo = null;
					} else {
						// A failed logout keeps the stored user unchanged.
						logoutcb.onLogoutFailed(logout_json.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
