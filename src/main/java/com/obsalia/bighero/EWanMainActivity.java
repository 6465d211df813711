/*
 * Variant of MainActivity that routes the user-center and role-info calls to CwPlatform. Each call
 * is posted to the UI thread using the inherited activity field, and the level is passed as a
 * decimal string.
 */
package com.obsalia.bighero;

import com.cw.platform.open.CwPlatform;

public class EWanMainActivity extends MainActivity {
	@Override
	public void ShowUserCenter() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				CwPlatform.getInstance().enterCwPlatformView(activity);
			}
		});
	}

	public void SetRoleInfo(final int type, final int serverId,
			final String name, final int level, final String extend) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				CwPlatform.getInstance().collectGameData(activity, type,
						serverId, name, "" + level, extend);
			}
		});
	}
}
