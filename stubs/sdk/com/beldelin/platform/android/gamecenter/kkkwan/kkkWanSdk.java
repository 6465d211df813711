/* Stand-in for the kkkwan market adapter and its vendor SDK (sign-in and billing, not rebuilt):
 * sign-in makes a user from the game id it was given (-101 without one) and keeps the session that
 * kkkwan's pay reads; the account screen answers the signed-in uid; the pay screen closes unpaid. */
package com.beldelin.platform.android.gamecenter.kkkwan;

import android.content.Context;

import com.beldelin.platform.android.Beldelin;
import com.kkkwan.loginpayweb.callback.AccountCallbackListener;

import billing.StoreBilling;

public class kkkWanSdk {
	private static final String PREF = "beldelin.kkkwan.auth.pref.key";

	public static void login(Context context, String centerUrl, String gid, String productId,
			boolean disPlayCustmeService, Beldelin.RegistListener listener) {
		if (gid == null || gid.length() == 0) {
			listener.onComplete(-101, "登录失败", null);
			return;
		}
		String uid = "kw" + Math.abs((gid + productId).hashCode());
		String token = Long.toHexString(System.nanoTime());
		context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().putString("uid", uid)
				.putString("client_id", gid).putString("fromid", productId).putString("access_token", "at" + token)
				.putString("refresh_token", "rt" + token).commit();
		Beldelin.thirdPartyLogin(context, "{\"uid\":\"" + uid + "\",\"access_token\":\"at" + token + "\"}",
				"kkkwan", false, listener);
	}

	public static void showAccount(Context context, AccountCallbackListener listener) {
		String uid = context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString("uid", "");
		listener.onCallback(uid.length() > 0 ? 0 : -1, uid);
	}

	public static void pay(Context context, String fromId, String uid, String areaId, String areaName, String sign,
			String notifyUrl, String accessToken, String extra, String notifyStr, float price) {
		StoreBilling.closeUnpaid(context, "kkkwan", notifyStr);
	}

	public static void exit(Context context, String uid) {
		System.out.println("sdk> kkkwan exit " + uid);
	}
}
