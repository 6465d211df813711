/* Stand-in for the 2324 game SDK, a sign-in and billing service that is not rebuilt. Sign-in
 * answers 1 with a user made from the game and cp ids once Init took them, 0 before; a recharge
 * answers no order id (not paid). */
package com.jiubang.game2324;

import android.content.Context;

public class Game2324Manager {
	private static final Game2324Manager instance = new Game2324Manager();
	private int gameId;
	private int cpId;
	private String userId;

	public static Game2324Manager getInstance() {
		return instance;
	}

	public void Init(Context context, int gameId, int cpId, InitCallBack callBack) {
		this.gameId = gameId;
		this.cpId = cpId;
		callBack.callback(gameId > 0 ? 1 : 0);
	}

	public void Login(Context context, LoginCallBack callBack) {
		if (gameId <= 0) {
			callBack.callback(0, null, null);
			return;
		}
		userId = "u" + cpId + "_" + gameId;
		callBack.callback(1, userId, Integer.toHexString((userId + System.nanoTime()).hashCode()));
	}

	public void ClearUserInfo() {
		userId = null;
	}

	public void Recharge(Context context, float amount, RechargeCallBack callBack, String extra) {
		callBack.callback(null);
	}
}
