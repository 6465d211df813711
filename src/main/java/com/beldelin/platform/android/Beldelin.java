/*
 * Signs players in, fetches orders, the server list and version info, reports activation and
 * roles, and downloads update APKs, all against the platform's HTTP services. Each call fills a
 * Bundle of form fields and passes it to request, which posts it on a cached thread pool, parses
 * the JSON reply and answers a Reply on the main looper. Static fields link the flows: a
 * successful login stores BELDELIN_USER_ENTITY, whose user id and session then go out through
 * userParams with later calls. A store purchase sets PAY_ORDER_EXT, gets an order id through
 * getOrder, runs StoreBilling, and ends in purchaseClose, which tells the listener that
 * prepareSingleChannelPurchase kept.
 */
package com.beldelin.platform.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import billing.StoreBilling;

/**
 * The Beldelin platform: sign-in, orders, server list, version check and the store purchases that
 * the pay page starts. Every request runs on a worker thread and answers its listener on the main
 * thread.
 */
public class Beldelin {

	/**
	 * BeldelinProxy.init answers through this; without a channel stub it gets retCode 0 and the
	 * text finish at once.
	 */
	public interface initCallback {
		void onComplete(int retCode, Object obj);
	}

	/**
	 * On success errorCode is 0 and result is the user, which is also stored in
	 * BELDELIN_USER_ENTITY; otherwise result is null and errorCode is never 0.
	 */
	public interface LoginListener {
		void onComplete(int errorCode, String message, BeldelinEntity result);
	}

	public interface RegistListener extends LoginListener {
	}

	/**
	 * Without a channel stub, BeldelinProxy.reLogin calls this with the string reLogin before it
	 * signs in again.
	 */
	public interface LogoutListener {
		void onLogout(Object arg0);
	}

	/**
	 * kve is null whenever the reply had no data object, and retCode is then never 0.
	 */
	public interface CheckVersionListListener {
		void onComplete(int retCode, String retMsg, BeldelinVersionEntity kve);
	}

	public interface DownloadListener {
		void onChangeStat(int stat, String reason);
	}

	/**
	 * list is never null; result is the data array's JSON text on success and null on failure.
	 */
	public interface GetServerListListener {
		void onComplete(int error, String message, ArrayList<BeldelinServerListEntity> list, String result);
	}

	/**
	 * dataObj is never null; its text is empty when no reply was parsed or the reply had no data.
	 */
	public interface GetOrderListener {
		void onComplete(int errorCode, String msg, BeldelinDataEntity dataObj);
	}

	/**
	 * purchaseClose always passes errorCode 0, whether the payment went through or not; message
	 * tells the outcome.
	 */
	public interface PurchaseDialogListener {
		void onComplete(int errorCode, String message);
	}

	/**
	 * Without a channel stub, BeldelinProxy.exit calls onNodialog right away.
	 */
	public interface ExitCallback {
		void onComplete();

		void onNodialog();
	}

	public interface OnExitCompleteListener {
		void onComplete();
	}

	/**
	 * Base of every platform request URL below; the pay page and notify URLs build on PAY_URL
	 * instead.
	 */
	public static final String API_URL = "http://api.beldelin.example/";
	public static final String PAY_URL = "http://pay.beldelin.example/";
	public static final String LOGIN_URL = API_URL + "user/login";
	public static final String THIRD_LOGIN_URL = API_URL + "user/thirdLogin";
	public static final String ORDER_URL = API_URL + "order/create";
	public static final String SERVER_LIST_URL = API_URL + "server/list";
	public static final String VERSION_URL = API_URL + "version/check";
	public static final String ACTIVATE_URL = API_URL + "ad/activate";
	public static final String ROLE_URL = API_URL + "role/report";
	public static final String PAY_PAGE_URL = PAY_URL + "index.html";
	public static final String MOBILE_CENTER_URL = "http://mobile.beldelin.example/";
	public static final String BAIDU_PAYMENT_INTERFACE = PAY_URL + "notify/baidu";
	public static final String APPOTA_PAYMENT_INTERFACE = PAY_URL + "notify/appota";
	public static final String APPOTA_CONFIG_INTERFACE = PAY_URL + "config/appota";
	public static final String KKKWAN_PAYMENT_INTERFACE = PAY_URL + "notify/kkkwan";
	public static final String LEXUN_PAYMENT_INTERFACE = PAY_URL + "notify/lexun";
	public static final String SUMSUNG_PAYMENT_INTERFACE = PAY_URL + "notify/sumsung";

	public static final String NOTICE_LANAGE_1 = "确定要离开支付页面吗？";
	public static final String NOTICE_LANAGE_2 = "确定";
	public static final String NOTICE_LANAGE_3 = "取消";
	/**
	 * request hands this text on, with retCode -1 and a null json, whenever the connection or the
	 * JSON parse throws.
	 */
	static final String NETWORK_ERROR = "网络连接失败，请稍后再试";

	/**
	 * Gates BeldelinUtil.logd; while it is false nothing is logged.
	 */
	public static boolean DEBUG_MODE = false;
	/**
	 * Set by BeldelinProxy.init from the Beldelin.productId meta-data and sent by every request
	 * here; empty until then.
	 */
	public static String PRODUCT_ID = "";
	/**
	 * The game's own order id for the current purchase; getOrder sends it as partners_order_id.
	 */
	public static String PAY_PARTENERS_ORDER_ID = "";
	/**
	 * JSON text that getOrder sends as ext; storePurchase rewrites it before each order.
	 */
	public static String PAY_ORDER_EXT = "";
	/**
	 * Replaced by each successful login and read by userParams and the pay page; null until a
	 * login succeeds.
	 */
	public static BeldelinEntity BELDELIN_USER_ENTITY;
	/**
	 * Only one purchase listener is kept at a time; a later purchase replaces it.
	 */
	public static PurchaseDialogListener BELDELIN_PURCHASE_DIALOG_LISTENER;

	/**
	 * Runs every request and download off the main thread, reusing idle workers or starting new
	 * ones.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();
	/**
	 * Replies are posted here so listeners run on the main thread and may touch views.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** Answer of one platform request, delivered on the main thread. */
	interface Reply {
		/**
		 * json is the whole parsed reply, or null when the request failed; retCode comes from
		 * retcode (default -1) and retMsg from retmsg (default empty).
		 */
		void onReply(int retCode, String retMsg, JSONObject json);
	}

	/** Posts params to the platform and hands its {"retcode","retmsg","data"} reply back. */
	static void request(final String url, final Bundle params, final Reply reply) {
		// Each failure path ends in the same post, so reply runs once per call, with either the
		// parsed reply or -1 and NETWORK_ERROR.
		executor.execute(new Runnable() {
			public void run() {
				int code;
				String msg;
				JSONObject json = null;
				try {
					json = BeldelinUtil.parseJson(BeldelinUtil.openUrl(url, "POST", params, ""));
					// A reply without retcode counts as -1, so callers that test for 0 treat it as
					// a failure.
					code = json.optInt("retcode", -1);
					msg = json.optString("retmsg", "");
				} catch (Exception e) {
					BeldelinUtil.logd("Beldelin", url + ": " + e);
					code = -1;
					msg = NETWORK_ERROR;
				}
				// Copied into final locals so the main-thread Runnable can capture them.
				final int c = code;
				final String m = msg;
				final JSONObject j = json;
				mainHandler.post(new Runnable() {
					public void run() {
						reply.onReply(c, m, j);
					}
				});
			}
		});
	}

	/**
	 * Each call gets a fresh Bundle, so callers may add their own keys; user id and klsso are
	 * present only after a login, and server_id is whatever BeldelinProxy.setBeldelinServerId last
	 * set.
	 */
	private static Bundle userParams() {
		Bundle params = new Bundle();
		params.putString("product_id", PRODUCT_ID);
		if (BELDELIN_USER_ENTITY != null) {
			params.putString("user_id", BELDELIN_USER_ENTITY.getUserId());
			params.putString("klsso", BELDELIN_USER_ENTITY.getKLSSO());
		}
		params.putString("server_id", BeldelinProxy.getInstance().serverId);
		return params;
	}

	/**
	 * Both sign-ins end here: success needs retcode 0 and a data object, and a 0 without data
	 * becomes -1, so a listener never sees 0 with a null user. The new user is stored before the
	 * listener runs, so the listener can already use userParams.
	 */
	private static void login(String url, Bundle params, final LoginListener listener) {
		request(url, params, new Reply() {
			public void onReply(int retCode, String retMsg, JSONObject json) {
				JSONObject data = json == null ? null : json.optJSONObject("data");
				if (retCode == 0 && data != null) {
					BELDELIN_USER_ENTITY = new BeldelinEntity(data);
					listener.onComplete(0, retMsg, BELDELIN_USER_ENTITY);
				} else {
					listener.onComplete(retCode == 0 ? -1 : retCode, retMsg, null);
				}
			}
		});
	}

	/** The platform's own sign-in of this device. */
	public static void doLogin(Context context, LoginListener listener) {
		// No user fields go out here, only the product and the Android id.
		Bundle params = new Bundle();
		params.putString("product_id", PRODUCT_ID);
		params.putString("device_id", BeldelinUtil.getLocalAndroidId(context));
		login(LOGIN_URL, params, listener);
	}

	/** Trades a market's session (a JSON string) for the platform's user. */
	public static void thirdPartyLogin(Context context, String params, String channel, boolean debug,
			RegistListener listener) {
		Bundle bundle = new Bundle();
		bundle.putString("product_id", PRODUCT_ID);
		bundle.putString("device_id", BeldelinUtil.getLocalAndroidId(context));
		bundle.putString("channel", channel);
		bundle.putString("params", params);
		// The flag travels as the text 1 or 0.
		bundle.putString("debug", debug ? "1" : "0");
		login(THIRD_LOGIN_URL, bundle, listener);
	}

	public static void setPartenersOrderId(String partenersOrderId) {
		PAY_PARTENERS_ORDER_ID = partenersOrderId;
	}

	/** Keeps the order id and the listener of a purchase that a channel's own pay screen runs. */
	public static void prepareSingleChannelPurchase(Activity activity, String partenersOrderId,
			PurchaseDialogListener listener) {
		// Both values stay in statics until the next purchase replaces them; purchaseClose does
		// not clear them.
		setPartenersOrderId(partenersOrderId);
		BELDELIN_PURCHASE_DIALOG_LISTENER = listener;
	}

	/** Asks the platform for an order of the given store, carrying PAY_ORDER_EXT. */
	public static void getOrder(String channel, final GetOrderListener listener) {
		// Built on userParams, so the order carries the signed-in user, the session and the
		// server.
		Bundle params = userParams();
		params.putString("channel", channel);
		params.putString("partners_order_id", PAY_PARTENERS_ORDER_ID);
		params.putString("ext", PAY_ORDER_EXT);
		request(ORDER_URL, params, new Reply() {
			public void onReply(int retCode, String retMsg, JSONObject json) {
				// retCode is passed on unchanged, and a BeldelinDataEntity is built even on
				// failure; its text is the data field as a string, which for a data object is its
				// JSON text.
				listener.onComplete(retCode, retMsg,
						new BeldelinDataEntity(json == null ? "" : json.optString("data")));
			}
		});
	}

	/** Ends the running purchase: the kept purchase listener hears of it. */
	public static void purchaseClose(String message) {
		// When no purchase listener is kept, this only logs.
		BeldelinUtil.logd("Beldelin", "purchaseClose:" + message);
		if (BELDELIN_PURCHASE_DIALOG_LISTENER != null) {
			BELDELIN_PURCHASE_DIALOG_LISTENER.onComplete(0, message);
		}
	}

	public static void checkVersion(String packageName, final CheckVersionListListener listener) {
		Bundle params = new Bundle();
		params.putString("product_id", PRODUCT_ID);
		params.putString("package", packageName);
		request(VERSION_URL, params, new Reply() {
			public void onReply(int retCode, String retMsg, JSONObject json) {
				JSONObject data = json == null ? null : json.optJSONObject("data");
				// As in login, a 0 without a data object becomes -1; a nonzero code keeps its
				// value with a null kve.
				listener.onComplete(data == null && retCode == 0 ? -1 : retCode, retMsg,
						data == null ? null : new BeldelinVersionEntity(data));
			}
		});
	}

	/**
	 * Downloads the APK of a new version and hands it to the installer. Stat 1 starts, 2 finishes
	 * with the file's path; -101 is a failed download.
	 */
	public static void downloadApk(final Activity activity, final String version, final String url,
			boolean showProgress, final DownloadListener listener) {
		// The dialog is shown on the calling thread and dismissed on the main thread once the
		// download ends either way.
		final ProgressDialog progress = showProgress ? ProgressDialog.show(activity, "", "下载中：" + version)
				: null;
		// Stat 1 fires at once on the calling thread, before the worker starts.
		listener.onChangeStat(1, url);
		executor.execute(new Runnable() {
			public void run() {
				File dir = activity.getExternalFilesDir(null);
				// Prefers the app's external files dir and falls back to the cache dir when that
				// is null; version 2.1 gives update-2.1.apk.
				final File apk = new File(dir != null ? dir : activity.getCacheDir(), "update-" + version + ".apk");
				boolean ok;
				try {
					InputStream in = new URL(url).openStream();
					FileOutputStream out = new FileOutputStream(apk);
					byte[] buf = new byte[8192];
					int n;
					// Copies in 8 KB chunks until read returns -1 at the end of the stream.
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
					out.close();
					in.close();
					ok = true;
				} catch (Exception e) {
					BeldelinUtil.logd("Beldelin", "downloadApk: " + e);
					ok = false;
				}
				final boolean done = ok;
				mainHandler.post(new Runnable() {
					public void run() {
						if (progress != null) {
							progress.dismiss();
						}
						if (!done) {
							listener.onChangeStat(-101, "download failed");
							return;
						}
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// The package-archive MIME type lets the system installer take the file.
						intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent);
						// Stat 2 comes after the installer starts and carries the file's path.
						listener.onChangeStat(2, apk.getPath());
					}
				});
			}
		});
	}

	/** Reports a new user's activation to the platform. */
	public static void initAd(Activity activity, String packageName) {
		Bundle params = userParams();
		params.putString("package", packageName);
		params.putString("device_id", BeldelinUtil.getLocalAndroidId(activity));
		request(ACTIVATE_URL, params, new Reply() {
			public void onReply(int retCode, String retMsg, JSONObject json) {
				// Activation's reply is only logged; nothing is reported to the caller.
				BeldelinUtil.logd("Beldelin", "initAd:" + retCode + "|" + retMsg);
			}
		});
	}

	/** Reports the role the player chose. */
	static void reportRole(Bundle role) {
		Bundle params = userParams();
		// putAll runs after userParams, so a role key with the same name, such as server_id,
		// replaces the common value.
		params.putAll(role);
		request(ROLE_URL, params, new Reply() {
			public void onReply(int retCode, String retMsg, JSONObject json) {
				BeldelinUtil.logd("Beldelin", "setRoleInfo:" + retCode + "|" + retMsg);
			}
		});
	}

	public static void getServerList(Context context, final GetServerListListener listener, boolean showProgress) {
		final ProgressDialog progress = showProgress ? ProgressDialog.show(context, "", "加载中……") : null;
		request(SERVER_LIST_URL, userParams(), new Reply() {
			public void onReply(int retCode, String retMsg, JSONObject json) {
				// The dialog closes before any outcome is reported.
				if (progress != null) {
					progress.dismiss();
				}
				JSONArray data = json == null ? null : json.optJSONArray("data");
				ArrayList<BeldelinServerListEntity> list = new ArrayList<BeldelinServerListEntity>();
				// Failure still hands over an empty list and a null result; a 0 without a data
				// array becomes -1.
				if (retCode != 0 || data == null) {
					listener.onComplete(retCode == 0 ? -1 : retCode, retMsg, list, null);
					return;
				}
				// Entities keep the array's order, and result carries the same array as JSON text.
				for (int i = 0; i < data.length(); i++) {
					list.add(new BeldelinServerListEntity(data.optJSONObject(i)));
				}
				listener.onComplete(0, retMsg, list, data.toString());
			}
		});
	}

	/** One store's purchase: an order for that store, then the store's billing, then the close. */
	private static void storePurchase(final Context context, final String store, final String item,
			String price) {
		// listToJson adds the outer quotes and braces: item sword with price 100 becomes
		// {"item":"sword","price":"100"}.
		List<String> ext = new ArrayList<String>();
		ext.add("item\":\"" + item);
		ext.add("price\":\"" + price);
		PAY_ORDER_EXT = BeldelinUtil.listToJson(ext);
		getOrder(store, new GetOrderListener() {
			public void onComplete(int errorCode, String msg, BeldelinDataEntity dataObj) {
				String orderId = null;
				try {
					// Only a 0 reply whose data text parses and holds order_id gives an id; a
					// parse error or a missing key swaps msg for a fixed failure text, and a
					// nonzero code keeps the platform's msg.
					orderId = errorCode == 0 ? BeldelinUtil.parseJson(dataObj.getData()).getString("order_id") : null;
				} catch (Exception e) {
					msg = "生成订单失败，请稍后再试";
				}
				// Without an order the user sees msg and the purchase still ends through
				// purchaseClose, so the listener always hears of it.
				if (orderId == null) {
					BeldelinToastUtil.showMessage(context, msg);
					purchaseClose(msg);
					return;
				}
				StoreBilling.pay(context, store, item, orderId, new StoreBilling.Callback() {
					public void onResult(boolean paid, String message) {
						// Shows a fixed text when paid and the store's message otherwise;
						// purchaseClose gets the store name plus that message either way.
						BeldelinToastUtil.showMessage(context, paid ? "支付成功" : message);
						purchaseClose(store + " " + message);
					}
				});
			}
		});
	}

	/**
	 * Each wrapper only names its store; those without a price argument send an empty price.
	 */
	public static void twMobilePurchase(Context context, String item) {
		storePurchase(context, "twmobile", item, "");
	}

	public static void kTPurchase(Context context, String item, String price) {
		storePurchase(context, "kt", item, price);
	}

	public static void tStorePurchase(Context context, String item, String price) {
		storePurchase(context, "tstore", item, price);
	}

	public static void tStroePurchaseV13(Context context, String item, String price) {
		storePurchase(context, "tstore13", item, price);
	}

	public static void alipayPurchase(Context context, String subject, String price) {
		storePurchase(context, "alipay", subject, price);
	}

	public static void googlePlayPurchase(Context context, String item) {
		storePurchase(context, "googleplay", item, "");
	}

	public static void googlePlayPurchaseV3(Context context, String item) {
		storePurchase(context, "googleplay3", item, "");
	}

	public static void paypalPurchase(Context context, String subject, String price) {
		storePurchase(context, "paypal", subject, price);
	}

	public static void amazonPurchase(Activity activity, String item) {
		storePurchase(activity, "amazon", item, "");
	}
}
