/* Stand-in for Baidu's pay SDK (Baifubao), a sign-in and billing service that is not rebuilt.
 * Sign-in succeeds (34950) with a user made from the app id and the signature it was given, and
 * fails (2183) without an app id; a payment answers cancelled (1003). */
package com.baifubao.mpay.ifmgr;

import android.app.Activity;

import com.baifubao.mpay.tools.PayRequest;

public class SDKApi {
	public static void init(Activity activity, int mode, String appid) {
	}

	public static void loginUI(Activity activity, String appid, String timestamp, String sign, ILoginCallback callback) {
		if (appid == null || appid.length() == 0) {
			callback.onCallBack(2183, null, 0, null);
			return;
		}
		String token = PayRequest.md5(appid + sign);
		callback.onCallBack(34950, "bd_" + token.substring(0, 6), Long.parseLong(token.substring(0, 8), 16), token);
	}

	public static void startPay(Activity activity, String urlParams, IPayResultCallback callback) {
		callback.onPayResult(1003, null, null);
	}
}
