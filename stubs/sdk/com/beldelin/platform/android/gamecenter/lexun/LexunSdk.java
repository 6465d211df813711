/* Stand-in for the Lexun market adapter and its vendor SDK (sign-in and billing, not rebuilt):
 * sign-in makes a user from the area and partner ids that init took (-101 before init); the pay
 * screen closes unpaid. */
package com.beldelin.platform.android.gamecenter.lexun;

import android.content.Context;

import com.beldelin.platform.android.Beldelin;

import billing.StoreBilling;

public class LexunSdk {
	private static String areaId;
	private static String partnerId;

	public static void init(Context context, String area, String partner) {
		areaId = area;
		partnerId = partner;
	}

	public static void login(Context context, boolean debug, Beldelin.RegistListener listener) {
		if (partnerId == null) {
			listener.onComplete(-101, "登录失败", null);
			return;
		}
		Beldelin.thirdPartyLogin(context, "{\"partnerid\":\"" + partnerId + "\",\"areaid\":\"" + areaId
				+ "\",\"uid\":\"lx" + Math.abs((partnerId + areaId).hashCode()) + "\"}", "lexun", debug, listener);
	}

	public static void pay(Context context, String orderId, String notifyUrl) {
		StoreBilling.closeUnpaid(context, "lexun", orderId);
	}
}
