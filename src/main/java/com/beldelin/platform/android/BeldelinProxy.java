/*
 * Gives the game one object for the platform: init reads the application meta-data, sets
 * Beldelin.PRODUCT_ID and loads a channel stub by reflection from the Beldelin.channel entry. When
 * a stub is loaded, login, relogin, purchase, exit and the lifecycle calls go to it. Without one,
 * login and purchase use Beldelin's own requests and pay page, exit reports no dialog, and
 * lifecycle calls do nothing. Calls made before init take the no-stub path with an empty product
 * id.
 */
package com.beldelin.platform.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

/**
 * The game's one way into the platform. init reads the application meta-data; where
 * gamecenter.&lt;channel&gt;.BeldelinProxyStubImpl4&lt;channel&gt; exists for Beldelin.channel, every call goes to
 * it, else the platform's own flows run.
 */
public class BeldelinProxy {

	private static BeldelinProxy instance;

	public Beldelin.LogoutListener logoutListener;
	public Beldelin.PurchaseDialogListener purchaseListener;
	/**
	 * Read by Beldelin.userParams and the pay page; empty until setBeldelinServerId runs.
	 */
	String serverId = "";
	private Bundle metaData = new Bundle();
	/**
	 * Null when no channel is set or its class could not be loaded; every delegating method tests
	 * it.
	 */
	private BeldelinProxyStub stub;

	/**
	 * Synchronized so that threads racing on first use cannot create two instances.
	 */
	public static synchronized BeldelinProxy getInstance() {
		if (instance == null) {
			instance = new BeldelinProxy();
		}
		return instance;
	}

	public void init(Activity activity, Beldelin.initCallback callback) {
		try {
			ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA);
			// Missing meta-data becomes an empty Bundle, so the lookups below need no null check.
			metaData = info.metaData != null ? info.metaData : new Bundle();
		} catch (PackageManager.NameNotFoundException e) {
			metaData = new Bundle();
		}
		// get with String.valueOf keeps numeric ids: meta-data 1001 is stored as an Integer and
		// becomes the text 1001.
		Beldelin.PRODUCT_ID = metaData.containsKey("Beldelin.productId") ? String.valueOf(metaData.get("Beldelin.productId")) : "";
		String channel = metaData.getString("Beldelin.channel");
		stub = null;
		if (channel != null) {
			try {
				// The channel name appears twice: channel abc gives
				// com.beldelin.platform.android.gamecenter.abc.BeldelinProxyStubImpl4abc. Any
				// failure, such as a missing class, no public no-arg constructor or a class of the
				// wrong type, leaves stub null.
				stub = (BeldelinProxyStub) Class.forName("com.beldelin.platform.android.gamecenter." + channel
						+ ".BeldelinProxyStubImpl4" + channel).newInstance();
			} catch (Exception e) {
				BeldelinUtil.logd("BeldelinProxy", "no stub for channel " + channel);
			}
		}
		// With a stub, it decides when callback fires.
		if (stub != null) {
			stub.init(activity, callback);
		} else {
			callback.onComplete(0, "finish");
		}
	}

	public Bundle getMetaData() {
		return metaData;
	}

	public void setLogoutListener(Beldelin.LogoutListener listener) {
		logoutListener = listener;
	}

	public void setBeldelinServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setRoleInfo(Bundle role) {
		Beldelin.reportRole(role);
	}

	public void doLogin(Activity activity, Beldelin.LoginListener listener) {
		if (stub != null) {
			stub.doLogin(activity, listener);
		} else {
			Beldelin.doLogin(activity, listener);
		}
	}

	/**
	 * Without a stub the logout listener hears first, then a fresh device sign-in runs.
	 */
	public void reLogin(Activity activity, Beldelin.LoginListener listener) {
		if (stub != null) {
			stub.reLogin(activity, listener);
			return;
		}
		if (logoutListener != null) {
			logoutListener.onLogout("reLogin");
		}
		Beldelin.doLogin(activity, listener);
	}

	/** Without a channel stub the platform's pay page opens for the product, price and order. */
	public void purchase(final Activity activity, String productName, int price, int exchangerate,
			String partnerOrderId, Beldelin.PurchaseDialogListener listener) {
		if (stub != null) {
			stub.purchase(activity, productName, price, exchangerate, partnerOrderId, listener);
			return;
		}
		// Keeps the order id and listener so purchaseClose can report, then builds the pay page
		// URL, with Uri.Builder encoding each query value.
		Beldelin.prepareSingleChannelPurchase(activity, partnerOrderId, listener);
		final String url = Uri.parse(Beldelin.PAY_PAGE_URL).buildUpon()
				.appendQueryParameter("product_id", Beldelin.PRODUCT_ID)
				.appendQueryParameter("user_id",
						Beldelin.BELDELIN_USER_ENTITY == null ? "" : Beldelin.BELDELIN_USER_ENTITY.getUserId())
				.appendQueryParameter("server_id", serverId)
				.appendQueryParameter("subject", productName)
				.appendQueryParameter("price", String.valueOf(price))
				.appendQueryParameter("exchangerate", String.valueOf(exchangerate))
				.appendQueryParameter("partners_order_id", partnerOrderId).build().toString();
		// The dialog is shown on the UI thread, so purchase may be called from any thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new BeldeLinDialog(activity, url).show();
			}
		});
	}

	public void exit(Activity activity, Beldelin.ExitCallback callback) {
		if (stub != null) {
			stub.exit(activity, callback);
		} else {
			callback.onNodialog();
		}
	}

	/**
	 * Lifecycle calls reach only a loaded stub; without one they do nothing.
	 */
	public void onDestroy(Activity activity) {
		if (stub != null) {
			stub.onDestroy(activity);
		}
	}

	public void onPause(Activity activity) {
		if (stub != null) {
			stub.onPause(activity);
		}
	}

	public void onRestart(Activity activity) {
		if (stub != null) {
			stub.onRestart(activity);
		}
	}

	public void onResume(Activity activity) {
		if (stub != null) {
			stub.onResume(activity);
		}
	}

	public void onStop(Activity activity) {
		if (stub != null) {
			stub.onStop(activity);
		}
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (stub != null) {
			stub.onActivityResult(activity, requestCode, resultCode, data);
		}
	}
}
