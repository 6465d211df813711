/* Stand-in for the Duoku game SDK's lifecycle hooks: it counts the calls it gets. */
package com.duoku.game;

import android.app.Activity;

public class DKGameSDK {
	public static int pauses;
	public static int resumes;

	public static void onPause(Activity activity, String appKey) {
		pauses++;
	}

	public static void onResume(Activity activity, String appKey) {
		resumes++;
	}
}
