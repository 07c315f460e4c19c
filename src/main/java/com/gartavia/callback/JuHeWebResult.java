package com.gartavia.callback;

public interface JuHeWebResult {
	/** res 为 null 表示网络请求失败 */
	void result(String res);
}
