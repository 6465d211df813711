/* Stand-in for Baidu's game SDK: what a payment asks for. */
package com.baidu.game.adapter;

public class PaymentInfo {
	int amount;
	String serverId;
	String serverName;
	String customInfo;

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setCustomInfo(String customInfo) {
		this.customInfo = customInfo;
	}
}
