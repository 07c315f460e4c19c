package com.gartavia.callback;

import com.gartavia.utils.JuHeUserInfo;

public interface OnLoginCallBack {
	void onLoginSuccess(JuHeUserInfo info);

	void onLoginFailed(String error_code, String error_msg, String error_ext);

	void onLogoutSuccess(String msg);
}
