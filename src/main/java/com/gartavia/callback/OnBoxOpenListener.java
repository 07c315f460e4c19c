package com.gartavia.callback;

public interface OnBoxOpenListener {
	/** 本次游戏由盒子启动 */
	void openFromBox();
}
