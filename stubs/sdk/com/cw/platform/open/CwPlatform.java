/* Stand-in for EWan's CwPlatform (sign-in and user centre service, not rebuilt): it prints each
 * call and keeps the last role data it got. */
package com.cw.platform.open;

import android.app.Activity;

public class CwPlatform {
	private static final CwPlatform instance = new CwPlatform();
	/** The last role report: type, server, name, level, extend. */
	public static String lastGameData;

	public static CwPlatform getInstance() {
		return instance;
	}

	public void enterCwPlatformView(Activity activity) {
		System.out.println("sdk> CwPlatform.enterCwPlatformView");
	}

	public void collectGameData(Activity activity, int type, int serverId, String name, String level, String extend) {
		lastGameData = type + "|" + serverId + "|" + name + "|" + level + "|" + extend;
		System.out.println("sdk> CwPlatform.collectGameData " + lastGameData);
	}
}
