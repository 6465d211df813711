/* Stand-in for the Duoku platform SDK, a sign-in and billing service that is not rebuilt. Its
 * login screen answers loginStateCode (1021, signed in, with a user made from the app id it was
 * initialised with); its pay centre answers -1, closed unpaid, unless a test sets paid. A test's
 * suspendWindowLogout() plays the float window's logout (2005). */
package com.duoku.platform;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

public class DkPlatform {
	public static int loginStateCode = 1021;
	public static boolean paid;
	public static boolean destroyed;
	private static DkPlatformSettings settings;
	private static IDKSDKCallBack suspendWindowCallBack;
	private static String userId;

	public static void init(Activity activity, DkPlatformSettings dkSettings) {
		settings = dkSettings;
		destroyed = false;
	}

	public static void setDKSuspendWindowCallBack(IDKSDKCallBack callBack) {
		suspendWindowCallBack = callBack;
	}

	public static void suspendWindowLogout() {
		userId = null;
		suspendWindowCallBack.onResponse("{\"state_code\":2005}");
	}

	public static void invokeActivity(Activity activity, Intent intent, IDKSDKCallBack callBack) {
		JSONObject answer = new JSONObject();
		try {
			if (intent.getIntExtra("function_code", 0) == 1001) {
				answer.put("state_code", loginStateCode);
				if (loginStateCode == 1021) {
					userId = "dk" + settings.appid;
					answer.put("user_id", userId).put("user_sessionid",
							Integer.toHexString((userId + settings.appkey + System.nanoTime()).hashCode()));
				}
			} else {
				answer.put("state_code", paid ? 0 : -1).put("message", paid ? "paid" : "closed")
						.put("cp_order_id", intent.getStringExtra("cp_order_id"));
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		callBack.onResponse(answer.toString());
	}

	public static void doDKUserLogout() {
		userId = null;
	}

	public static void destroy(Activity activity) {
		destroyed = true;
	}
}
