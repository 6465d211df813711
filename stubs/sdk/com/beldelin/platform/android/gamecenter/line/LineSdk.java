/* Stand-in for the LINE market adapter and its vendor SDK (sign-in, not rebuilt): sign-in makes a
 * user from the app's package once init ran (-101 before). */
package com.beldelin.platform.android.gamecenter.line;

import android.content.Context;

import com.beldelin.platform.android.Beldelin;

public class LineSdk {
	private static String channel;

	public static void init(Context context) {
		channel = context.getPackageName();
	}

	public static void login(Context context, boolean skipFriendInviteView, Beldelin.RegistListener listener) {
		if (channel == null) {
			listener.onComplete(-101, "LINE login failed", null);
			return;
		}
		Beldelin.thirdPartyLogin(context, "{\"uid\":\"ln" + Math.abs(channel.hashCode()) + "\",\"token\":\""
				+ Long.toHexString(System.nanoTime()) + "\"}", "line", false, listener);
	}

	public static void logout() {
		System.out.println("sdk> LINE logout");
	}
}
