/* Stand-in for Appota's second SDK (sign-in and billing, not rebuilt): init keeps the listener;
 * login signs in a user made from the api key; pay closes unpaid. */
package com.beldelin.platform.android.gamecenter.appota;

import android.content.Context;

import com.beldelin.platform.android.Beldelin;

import billing.StoreBilling;

public class AppotaSdk {
	private static Context context;
	private static String apiKey;
	private static Beldelin.RegistListener listener;

	public static void init(Context ctx, String configUrl, String paymentUrl, String key, String secret,
			boolean isDebug, Beldelin.RegistListener registListener) {
		context = ctx;
		apiKey = key;
		listener = registListener;
	}

	public static void login(Context ctx) {
		Beldelin.thirdPartyLogin(ctx, "{\"appid\":\"" + apiKey + "\",\"uid\":\"ap2" + Math.abs(String.valueOf(apiKey)
				.hashCode()) + "\"}", "appota", false, listener);
	}

	public static void pay(String orderInfo) {
		StoreBilling.closeUnpaid(context, "appota", orderInfo);
	}

	public static void logout() {
		System.out.println("sdk> Appota logout");
	}

	public static void finish() {
		System.out.println("sdk> Appota finish");
	}

	public static void showUserInfo() {
		System.out.println("sdk> Appota user info");
	}
}
