/*
 * Holds a channel build's own login, purchase, exit and lifecycle flows, which BeldelinProxy calls
 * in place of its defaults once init has loaded the channel's implementation.
 */
package com.beldelin.platform.android;

import android.app.Activity;
import android.content.Intent;

/**
 * A channel build's own flows; BeldelinProxy hands every call to the one that its channel names.
 */
public interface BeldelinProxyStub {
	void init(Activity activity, Beldelin.initCallback callback);

	void doLogin(Activity activity, Beldelin.LoginListener listener);

	void reLogin(Activity activity, Beldelin.LoginListener listener);

	/**
	 * BeldelinProxy.purchase passes the game's partner order id as attach.
	 */
	void purchase(Activity activity, String productName, int price, int exchangerate, String attach,
			Beldelin.PurchaseDialogListener listener);

	void exit(Activity activity, Beldelin.ExitCallback callback);

	void onCreate(Activity activity);

	void onDestroy(Activity activity);

	void onPause(Activity activity);

	void onRestart(Activity activity);

	void onResume(Activity activity);

	void onStop(Activity activity);

	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
