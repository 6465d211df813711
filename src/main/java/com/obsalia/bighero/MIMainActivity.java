/*
 * Reports role details to BeldelinProxy in one Bundle whose values are all strings. Numbers are
 * converted by concatenation with "", and partyName is always sent empty. The report runs on
 * whichever thread calls SetRoleInfo.
 */
package com.obsalia.bighero;

import android.os.Bundle;

import com.beldelin.platform.android.BeldelinProxy;

/**
 * MainActivity variant that reports role details to BeldelinProxy as a Bundle.
 */
public class MIMainActivity extends MainActivity {
	public void SetRoleInfo(int id, String name, int level,
			int balance, int vipLevel, String serverName) {
		Bundle mBundle = new Bundle();
		mBundle.putString("balance", "" + balance);
		mBundle.putString("vip", "" + vipLevel);
		mBundle.putString("lv", "" + level);
		mBundle.putString("partyName", "");
		mBundle.putString("roleName", name);
		mBundle.putString("roleId", "" + id);
		mBundle.putString("serverName", serverName);
		BeldelinProxy.getInstance().setRoleInfo(mBundle);
	}
}
