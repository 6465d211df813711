/* Stand-in for CMGE's Douwan SDK, a sign-in and billing service that is not rebuilt. Sign-in
 * answers status 0 with a user made from the app's package; a payment answers its handler with
 * arg1 -1, not paid, and the order it was given. */
package cn.douwan.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public class DouwanSDKManager {
	private static DouwanSDKManager instance;
	private final Activity activity;
	private boolean floatViewShown;

	private DouwanSDKManager(Activity activity) {
		this.activity = activity;
	}

	public static DouwanSDKManager getInstance(Activity activity) {
		if (instance == null) {
			instance = new DouwanSDKManager(activity);
		}
		return instance;
	}

	public void showLoginView(boolean cancelable, Handler handler, int what) {
		LoginCallbackInfo info = new LoginCallbackInfo();
		info.statusCode = 0;
		info.userId = "dw" + Math.abs(activity.getPackageName().hashCode());
		info.timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		info.sign = Integer.toHexString((info.userId + info.timestamp).hashCode());
		handler.sendMessage(Message.obtain(handler, what, info));
	}

	public void showPaymentView(int price, String productName, int exchangerate, String orderNumber, String attach,
			int count, int type, Handler handler, int what) {
		handler.sendMessage(Message.obtain(handler, what, -1, price, attach));
	}

	public void showFloatView(Activity activity, int x, int y) {
		floatViewShown = true;
		System.out.println("sdk> Douwan float view at " + x + "," + y);
	}

	public void removeFloatView() {
		if (floatViewShown) {
			System.out.println("sdk> Douwan float view removed");
		}
		floatViewShown = false;
	}

	public void recycle() {
		instance = null;
	}
}
