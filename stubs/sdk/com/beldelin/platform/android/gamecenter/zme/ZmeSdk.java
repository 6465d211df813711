/* Stand-in for the ZingMe market adapter and its vendor SDK (sign-in and billing, not rebuilt):
 * sign-in makes a user from the application id that init took (-101 before init); the pay screen
 * closes unpaid. */
package com.beldelin.platform.android.gamecenter.zme;

import android.content.Context;

import com.beldelin.platform.android.Beldelin;

import billing.StoreBilling;

public class ZmeSdk {
	private static String applicationId;

	public static void init(String applicationKey, String appId, String authKey, boolean isMMSmsEnable,
			boolean isNFCPaymentEnable, boolean isWEBPaymentEnable, int bannerAlign) {
		applicationId = appId;
	}

	public static void login(Context context, boolean debug, Beldelin.RegistListener listener) {
		if (applicationId == null) {
			listener.onComplete(-101, "ZingMe login failed", null);
			return;
		}
		Beldelin.thirdPartyLogin(context, "{\"appid\":\"" + applicationId + "\",\"uid\":\"zm"
				+ Math.abs(applicationId.hashCode()) + "\"}", "zingme", debug, listener);
	}

	public static void logout(Context context) {
		System.out.println("sdk> ZingMe logout");
	}

	public static void pay(Context context, String payInfo, String encodedData) {
		StoreBilling.closeUnpaid(context, "zingme", encodedData);
	}
}
