package com.gartavia.callback;

public interface OnPayCallBack {
	void onPaySuccess(String msg);

	void onPayFailed(String error_code, String error_msg, String error_ext);
}
