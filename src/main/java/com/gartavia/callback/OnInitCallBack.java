package com.gartavia.callback;

import org.json.JSONObject;

public interface OnInitCallBack {
	void onInitSuccess(JSONObject jsonObject);

	void onInitFailed(String code, String msg, String ext);
}
