/* Stand-in for the Appota market adapter's screen (sign-in and billing, not rebuilt). "login"
 * signs in a user made from the app id extra; the top-ups and in-app purchases close unpaid. */
package com.beldelin.platform.android.gamecenter.appota;

import android.app.Activity;
import android.os.Bundle;

import com.beldelin.platform.android.Beldelin;

import billing.StoreBilling;

public class AppotaActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppotaSdkApi api = AppotaSdkApi.getInstance();
		String action = getIntent().getStringExtra("action");
		if ("login".equals(action)) {
			String appId = getIntent().getStringExtra("appId");
			Beldelin.thirdPartyLogin(this, "{\"appid\":\"" + appId + "\",\"uid\":\"ap" + Math.abs(String.valueOf(appId)
					.hashCode()) + "\"}", "appota", false, api.handler);
		} else if (action != null && action.startsWith("inApp")) {
			StoreBilling.closeUnpaid(this, "appota " + action, getIntent().getStringExtra("orderId"));
			api.unpaid(action + " not paid");
		} else {
			api.unpaid(action + " not paid");
		}
		finish();
	}
}
