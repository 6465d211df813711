/* Stand-in for the stores' billing libraries that no registry serves (Google Play, Amazon,
 * T store, KT, Alipay, PayPal, Taiwan Mobile) and for the markets' pay screens: a payment answers
 * unpaid, cancelled by the player, unless a test sets paid. */
package billing;

import android.content.Context;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinToastUtil;

public class StoreBilling {
	public interface Callback {
		void onResult(boolean paid, String message);
	}

	public static boolean paid;
	/** The order that the last payment was for. */
	public static String lastOrderId;

	public static void pay(Context context, String store, String item, String orderId, Callback callback) {
		lastOrderId = orderId;
		System.out.println("sdk> " + store + " billing: " + item + " for order " + orderId);
		callback.onResult(paid, paid ? "paid" : "cancelled");
	}

	/** A market's pay screen closed unpaid: the market's toast, then the purchase's close. */
	public static void closeUnpaid(Context context, String market, String orderId) {
		lastOrderId = orderId;
		System.out.println("sdk> " + market + " pay screen: order " + orderId + " not paid");
		BeldelinToastUtil.showMessage(context, "支付未完成");
		Beldelin.purchaseClose(market + " onPaymentCompleted");
	}
}
