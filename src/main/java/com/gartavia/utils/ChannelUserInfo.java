package com.gartavia.utils;

/** 渠道登录成功后交给聚合登录的渠道用户信息 */
public class ChannelUserInfo {

	private final String channel_userid;
	private final String channel_username;
	private final String channel_token;
	private final String channel_deviceid;

	public ChannelUserInfo(String channel_userid, String channel_username, String channel_token, String channel_deviceid) {
		this.channel_userid = channel_userid;
		this.channel_username = channel_username;
		this.channel_token = channel_token;
		this.channel_deviceid = channel_deviceid;
	}

	public String getChannel_userid() { return channel_userid; }

	public String getChannel_username() { return channel_username; }

	public String getChannel_token() { return channel_token; }

	public String getChannel_deviceid() { return channel_deviceid; }
}
