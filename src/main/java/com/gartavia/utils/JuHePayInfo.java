package com.gartavia.utils;

/** 游戏传入的支付信息, 价格以元为单位 */
public class JuHePayInfo {

	private String productName;
	private String productId;
	private String cpOrderId;
	private String productDesc;
	private String productPrice;
	private String productNumber;
	private String extra;
	private String roleId;
	private String roleName;
	private String roleLevel;
	private String serverId;
	private String serverName;

	public String getProductName() { return productName; }
	public void setProductName(String productName) { this.productName = productName; }

	public String getProductId() { return productId; }
	public void setProductId(String productId) { this.productId = productId; }

	public String getCpOrderId() { return cpOrderId; }
	public void setCpOrderId(String cpOrderId) { this.cpOrderId = cpOrderId; }

	public void setProductDesc(String productDesc) { this.productDesc = productDesc; }

	public String getProductPrice() { return productPrice; }
	public void setProductPrice(String productPrice) { this.productPrice = productPrice; }

	public String getProductNumber() { return productNumber; }
	public void setProductNumber(String productNumber) { this.productNumber = productNumber; }

	public String getExtra() { return extra; }
	public void setExtra(String extra) { this.extra = extra; }

	public String getRoleId() { return roleId; }
	public void setRoleId(String roleId) { this.roleId = roleId; }

	public String getRoleName() { return roleName; }
	public void setRoleName(String roleName) { this.roleName = roleName; }

	public String getRoleLevel() { return roleLevel; }
	public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }

	public String getServerId() { return serverId; }
	public void setServerId(String serverId) { this.serverId = serverId; }

	public void setServerName(String serverName) { this.serverName = serverName; }

	@Override
	public String toString() {
		return cpOrderId + " " + productId + " " + productName + "(" + productDesc + ") " + productPrice + "元 x" + productNumber
				+ " role " + roleId + " " + roleName + " lv" + roleLevel + " server " + serverId + " " + serverName;
	}
}
