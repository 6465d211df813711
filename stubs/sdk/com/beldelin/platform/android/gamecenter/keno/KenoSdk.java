/* Stand-in for the Keno (Samsung) market adapter and its vendor SDK (billing, not rebuilt): its
 * pay screen closes unpaid. */
package com.beldelin.platform.android.gamecenter.keno;

import android.content.Context;

import billing.StoreBilling;

public class KenoSdk {
	public static void pay(Context context, String title, String userId, String desc, String orderId, String price,
			String notifyUrl, String callback, Boolean isProd) {
		StoreBilling.closeUnpaid(context, "keno", orderId);
	}
}
