package com.gartavia.status;

import android.app.Activity;

import com.gartavia.utils.JuHeUserInfo;

/** 聚合SDK运行状态 */
public class JuHeStatus {

	private static final JuHeStatus status = new JuHeStatus();

	public static JuHeStatus instance() {
		return status;
	}

	/** 游戏主Activity */
	public volatile Activity gameActivity;

	/** 聚合后台为本包配置的渠道id, 初始化时获得 */
	public volatile String channel_id;

	/** 当前登录的聚合用户, 未登录时为null */
	public volatile JuHeUserInfo userInfo;
}
