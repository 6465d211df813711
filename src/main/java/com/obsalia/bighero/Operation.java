package com.obsalia.bighero;

/**
 * Codes sent to Unity in the "op" field; the numbers must match the Unity side.
 */
public enum Operation {
	OpLogin(1), // 登陆
	OpRegister(2), // 注册
	OpLogout(3), // 注销
	OpGetServerList(4), // 获取服务器列表
	OpInitServer(5), // 初始化玩家游戏区服信息
	OpPurchase(6), // 请求付款
	OpLeavePlatform(7), // 离开渠道SDK
	OpLoginSDK(8);// 重登陆

	private int value = 0;

	private Operation(int value) {
		this.value = value;
	}

	public int value() {
		return this.value;
	}
}
