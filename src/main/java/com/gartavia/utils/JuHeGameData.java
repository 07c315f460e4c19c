package com.gartavia.utils;

import org.json.JSONObject;

/** 游戏上报的角色数据 */
public class JuHeGameData {

	private String roleCreateTime;
	private String roleId;
	private String roleLevel;
	private String roleName;
	private String serverId;
	private String serverName;
	private String roleVip;
	private String rolePower;
	private String roleParty;
	private String roleBalance;
	private String roleReincarnation;
	private JSONObject extendInfo;

	public String getRoleCreateTime() { return roleCreateTime; }
	public void setRoleCreateTime(String roleCreateTime) { this.roleCreateTime = roleCreateTime; }

	public String getRoleId() { return roleId; }
	public void setRoleId(String roleId) { this.roleId = roleId; }

	public String getRoleLevel() { return roleLevel; }
	public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }

	public String getRoleName() { return roleName; }
	public void setRoleName(String roleName) { this.roleName = roleName; }

	public String getServerId() { return serverId; }
	public void setServerId(String serverId) { this.serverId = serverId; }

	public String getServerName() { return serverName; }
	public void setServerName(String serverName) { this.serverName = serverName; }

	public void setRoleVip(String roleVip) { this.roleVip = roleVip; }

	public void setRolePower(String rolePower) { this.rolePower = rolePower; }

	public void setRoleParty(String roleParty) { this.roleParty = roleParty; }

	public void setRoleBalance(String roleBalance) { this.roleBalance = roleBalance; }

	public void setRoleReincarnation(String roleReincarnation) { this.roleReincarnation = roleReincarnation; }

	public void setExtendInfo(JSONObject extendInfo) { this.extendInfo = extendInfo; }

	@Override
	public String toString() {
		return "role " + roleId + " " + roleName + " lv" + roleLevel + " server " + serverId + " " + serverName + " created " + roleCreateTime
				+ " vip " + roleVip + " power " + rolePower + " party " + roleParty + " balance " + roleBalance
				+ " reincarnation " + roleReincarnation + " extend " + extendInfo;
	}
}
