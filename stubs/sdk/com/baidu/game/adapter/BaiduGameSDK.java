/* Stand-in for Baidu's game SDK, a sign-in and billing service that is not rebuilt. Sign-in
 * answers 1 with a user made from the api key it was initialised with (0 before init); a payment
 * answers 0, cancelled, with its order. */
package com.baidu.game.adapter;

import android.content.Context;

public class BaiduGameSDK {
	private static final BaiduGameSDK sdk = new BaiduGameSDK();
	private String apiKey;

	public static BaiduGameSDK getInstance(Context context) {
		return sdk;
	}

	public void initSDK(Context context, String apiKey, String appId, int mode) {
		this.apiKey = apiKey;
	}

	public void showLoginView(Context context, BdGameCallbackListener<UserInfo> listener) {
		if (apiKey == null) {
			listener.callback(0, null);
			return;
		}
		listener.callback(1, new UserInfo("bdg" + Math.abs(apiKey.hashCode()), "session-" + apiKey));
	}

	public void showPayView(Context context, PaymentInfo info, BdGameCallbackListener<OrderInfo> listener) {
		listener.callback(0, new OrderInfo(info.customInfo));
	}

	public void showIdentifyView(Context context, BdGameCallbackListener listener) {
		listener.callback(0, null);
	}
}
