package com.gartavia.callback;

public interface OnAppExitCallBack {
	/** 渠道没有退出框, 由游戏弹出自己的退出框 */
	void GameExit();

	/** 渠道已处理退出 */
	void ChannelSDKExit();
}
