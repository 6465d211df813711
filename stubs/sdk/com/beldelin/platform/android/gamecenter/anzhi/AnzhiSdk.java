/* Stand-in for the Anzhi market adapter and its vendor SDK (billing, not rebuilt): its pay screen
 * closes unpaid. */
package com.beldelin.platform.android.gamecenter.anzhi;

import android.content.Context;

import billing.StoreBilling;

public class AnzhiSdk {
	public static void pay(Context context, String productName, String productDesc, float price, String callBackUrl,
			String orderId) {
		StoreBilling.closeUnpaid(context, "anzhi", orderId);
	}
}
