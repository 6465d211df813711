/*
 * Drives each market entry of BeldelinSdkMarket under Robolectric and checks what reaches the
 * platform: requests carrying channel=<market>, thirdLogin calls, order ids, toasts and stored
 * tokens. Sign-in results go to the shared AppotaHandler, which appends them to results. Handler
 * messages and Kakao call replies both go to messages, in arrival order. Closes of the purchase
 * dialog are counted in closes. Payment tests first sign in through signedIn, which also installs
 * that counter as the static Beldelin.BELDELIN_PURCHASE_DIALOG_LISTENER.
 */
package com.beldelin.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.beldelin.platform.android.gamecenter.appota.AppotaActivity;
import com.beldelin.platform.android.gamecenter.appota.AppotaHandler;
import com.beldelin.platform.android.gamecenter.kakao.KakaoSdk;
import com.jiubang.game2324.InitCallBack;
import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;
import com.obsalia.bighero.MainActivity;
import com.obsalia.bighero.host.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import billing.StoreBilling;

/** Each market's sign-in and payment through BeldelinSdkMarket, and the Kakao calls. */
@RunWith(RobolectricTestRunner.class)
public class BeldelinSdkMarketTest {
	private final List<String> results = new ArrayList<String>();
	private final List<Object> messages = new ArrayList<Object>();

	private final AppotaHandler listener = new AppotaHandler() {
		public void onComplete(int code, String msg, BeldelinEntity user) {
			// A success is recorded as code:userId. A call that returns no user is recorded as
			// code:msg, so its failure text shows up in assertion messages.
			results.add(code + ":" + (user == null ? msg : user.getUserId()));
		}
	};

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Keeps msg.obj when there is one and msg.what otherwise, so order ids and bare status
			// codes share one list.
			messages.add(msg.obj != null ? msg.obj : msg.what);
		}
	};

	/**
	 * Counts completions of the purchase-dialog listener that signedIn installs.
	 */
	private int closes;

	private Activity signedIn() throws Exception {
		// The close counter is installed only after doLogin and Host.settle, so nothing during
		// sign-in is counted as a close.
		Activity activity = Host.start(MainActivity.class);
		Beldelin.doLogin(activity, listener);
		Host.settle();
		Beldelin.BELDELIN_PURCHASE_DIALOG_LISTENER = new Beldelin.PurchaseDialogListener() {
			public void onComplete(int errorCode, String message) {
				closes++;
			}
		};
		return activity;
	}

	/** Runs the Appota screen that the last call started. */
	private static void runAppotaScreen() throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Fails unless the next started activity is AppotaActivity. It then creates that screen
		// from the same intent, so the screen runs with whatever the market call put into it.
		assertEquals(AppotaActivity.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildActivity(AppotaActivity.class, intent).create();
		Host.settle();
	}

	/**
	 * Signs in through every market and expects each listener result to be a success.
	 */
	@Test
	public void everyMarketSignsInThroughThePlatform() throws Exception {
		Activity a = Host.start(MainActivity.class);
		BeldelinSdkMarket.baiduInit(a, false, "app1", "key1");
		BeldelinSdkMarket.baiduLogin(a, false, listener);
		BeldelinSdkMarket.baiduGameInit(a, "app2", "key2", false);
		BeldelinSdkMarket.baiduGameLogin(a, false, listener);
		BeldelinSdkMarket.zingMeInit("k", "app3", "auth", false, false, false, 0);
		BeldelinSdkMarket.zingMeLogin(a, false, listener);
		BeldelinSdkMarket.cmgeInit(a);
		BeldelinSdkMarket.cmgeLogin(a, "cp1", false, listener);
		// game2324Init reports through its own InitCallBack, recorded as "init <code>", which is
		// why the results pattern also accepts "init 1".
		BeldelinSdkMarket.game2324Init(a, 5, 6, new InitCallBack() {
			public void callback(int code) {
				results.add("init " + code);
			}
		});
		BeldelinSdkMarket.game2324Login(a, false, listener);
		BeldelinSdkMarket.lexunInit(a, "a1", "p1");
		BeldelinSdkMarket.lexunLogin(a, false, listener);
		BeldelinSdkMarket.kkkwanLogin(a, "g1", "1001", false, listener);
		BeldelinSdkMarket.lineInit(a);
		BeldelinSdkMarket.lineLogin(a, false, listener);
		BeldelinSdkMarket.appota2Init(a, "key", "secret", false, listener);
		BeldelinSdkMarket.appota2Login(a);
		BeldelinSdkMarket.kenoLogin(a, listener);
		BeldelinSdkMarket.AppotaLogin(a, "app9", false, listener);
		// AppotaLogin opens AppotaActivity, so its result can only arrive once that screen has
		// been created.
		runAppotaScreen();
		Host.settle();
		// Twelve entries: one for each of the eleven calls handed listener, plus the one init
		// callback.
		assertEquals(12, results.size());
		for (String market : new String[] { "baidu", "baidugame", "zingme", "cmge", "2324", "lexun", "kkkwan", "line",
				"appota" }) {
			assertTrue(market, Host.requests("channel=" + market + "&").size() > 0);
		}
		assertEquals(10, Host.requests("thirdLogin").size());
		for (String result : results) {
			// Each entry must be a success with a numeric user id or the init code 1. A failure
			// fails here with its own text as the assertion message.
			assertTrue(result, result.matches("0:\\d+|init 1"));
		}
	}

	@Test
	public void vendorSignInFailureReachesListener() throws Exception {
		Activity a = Host.start(MainActivity.class);
		BeldelinSdkMarket.baiduLogin(a, false, listener);
		// No init call is made and there is no settle, yet the listener already holds code -101
		// with the bracketed vendor message.
		assertEquals("[-101:[2183][登录失败]]", results.toString());
	}

	@Test
	public void everyMarketPaysWithPlatformOrderAndClosesUnpaid() throws Exception {
		Activity a = signedIn();
		BeldelinSdkMarket.baiduInit(a, false, "app1", "key1");
		BeldelinSdkMarket.baiduPay(a, 600, "po");
		BeldelinSdkMarket.baiduGamePay(a, 600, "Gold", "100 gold", "po");
		BeldelinSdkMarket.zingMePay(a, "info", "1", "gold", "1", "6", "6", "po");
		BeldelinSdkMarket.game2324Pay(a, 6f, "po");
		BeldelinSdkMarket.anzhiPay(a, "Gold", "100 gold", 6f, "cb", "po");
		BeldelinSdkMarket.lexunPay(a, "po");
		BeldelinSdkMarket.kenoPay(a, "Gold", "100 gold", "6", "cb", true, "po");
		BeldelinSdkMarket.AppotaSmsPurchase(a, "po", listener);
		Host.settle();
		// Checked before the cmge, appota2 and card purchases, which raise the total to eleven by
		// the second check.
		assertEquals(9, closes);
		BeldelinSdkMarket.cmgeInit(a);
		// cmgePurchase reports through the Handler. Its message object is the platform order id
		// BL<digits> joined to the product id "gold" by three underscores.
		BeldelinSdkMarket.cmgePurchase(a, "gold", 1, "Gold", 2, "cp", 600, "po", handler);
		Host.settle();
		assertTrue(messages.toString(), messages.get(0).toString().matches("BL\\d+___gold"));
		BeldelinSdkMarket.appota2Init(a, "key", "secret", false, listener);
		BeldelinSdkMarket.appota2Pay(a, "po");
		Host.settle();
		// The order id handed to StoreBilling also starts with the platform's BL order number.
		assertTrue(StoreBilling.lastOrderId.matches("BL\\d+___1001"));
		BeldelinSdkMarket.AppotaCardPurchase(a, "po", listener);
		Host.settle();
		// The card purchase completes inside the Appota screen, which is where the last close
		// comes from.
		runAppotaScreen();
		assertEquals(11, closes);
		for (String market : new String[] { "baidu", "baidugame", "zingme", "2324", "anzhi", "lexun", "sumsung",
				"appota", "cmge" }) {
			assertTrue(market, Host.requests("channel=" + market + "&").size() > 0);
		}
		// The first baidu request must carry an appid parameter.
		assertTrue(Host.requests("channel=baidu&").get(0).contains("appid"));
		assertTrue(Host.toasts().contains("取消支付"));
	}

	@Test
	public void kkkwanStoresRefreshedTokensAndBadReplyClosesWithGenericMessage() throws Exception {
		Activity a = signedIn();
		// Signs in on the kkkwan channel first; the pay calls that follow rely on that session.
		BeldelinSdkMarket.kkkwanLogin(a, "g1", "1001", false, listener);
		Host.settle();
		BeldelinSdkMarket.kkkwanPay(a, "a1", "Area", 6f, "po");
		Host.settle();
		SharedPreferences prefs = a.getSharedPreferences("beldelin.kkkwan.auth.pref.key", 0);
		// The stored tokens are built from the part of the order id before the first underscore:
		// at<id> and rt<id>.
		String orderId = StoreBilling.lastOrderId.split("_")[0];
		assertEquals("at" + orderId, prefs.getString("access_token", null));
		assertEquals("rt" + orderId, prefs.getString("refresh_token", null));
		Host.server().script("api.beldelin.example/order/create",
				"{\"retcode\":0,\"retmsg\":\"ok\",\"data\":{\"order_id\":\"X\",\"sign\":\"s\"}}");
		BeldelinSdkMarket.kkkwanPay(a, "a1", "Area", 6f, "po");
		Host.settle();
		// This order reply carries no token fields, and the stored access token keeps its earlier
		// value.
		assertEquals("at" + orderId, prefs.getString("access_token", null));
		Host.server().script("api.beldelin.example/order/create",
				"{\"retcode\":0,\"retmsg\":\"ok\",\"data\":{\"order_id\":\"Y\"}}");
		BeldelinSdkMarket.zingMePay(a, "info", "1", "gold", "1", "6", "6", "po");
		Host.settle();
		assertEquals(3, closes);
		// All three pay calls are counted as closes, and each of the two scripted replies ends in
		// the same generic toast text.
		assertEquals(2, java.util.Collections.frequency(Host.toasts(), "生成订单失败，请稍后再试"));
	}

	@Test
	public void failedOrderShowsPlatformMessageAndCloses() throws Exception {
		Activity a = Host.start(MainActivity.class);
		// This test does not sign in, and this listener records the close message itself instead
		// of counting.
		Beldelin.BELDELIN_PURCHASE_DIALOG_LISTENER = new Beldelin.PurchaseDialogListener() {
			public void onComplete(int errorCode, String message) {
				results.add(message);
			}
		};
		BeldelinSdkMarket.lexunPay(a, "po");
		Host.settle();
		// Without a sign-in, lexunPay closes with the platform's message, and the same text is
		// shown as a toast.
		assertEquals("[请先登录]", results.toString());
		assertEquals("[请先登录]", Host.toasts().toString());
	}

	@Test
	public void kakaoTokensInteractiveLoginAndCalls() throws Exception {
		// Clears the KakaoSdk singleton so that kakaoInit builds a fresh instance, whatever
		// earlier tests left behind.
		ReflectionHelpers.setStaticField(KakaoSdk.class, "sharedInstance", null);
		Activity a = Host.start(MainActivity.class);
		KakaoResponseHandler calls = new KakaoResponseHandler(a) {
			public void onComplete(int httpStatus, int code, JSONObject body) {
				messages.add(body.optString("call") + body.optString("category"));
			}

			public void onError(int httpStatus, int code, JSONObject body) {
				messages.add(code);
			}
		};
		// An init with an empty app key, followed by a logout, runs before the real init with kk1.
		// Their outcomes are checked only through messages at the end.
		BeldelinSdkMarket.kakaoInit(a, "", "secret", Kakao.LogLevel.Debug, handler);
		BeldelinSdkMarket.kakaoLogout(calls);
		BeldelinSdkMarket.kakaoInit(a, "kk1", "secret", Kakao.LogLevel.Debug, handler);
		// With no stored token, kakaoLogin starts the login screen for a result, and that intent
		// carries the app key given to kakaoInit.
		BeldelinSdkMarket.kakaoLogin(a, false, false, listener);
		Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("kk1", login.getStringExtra("app_key"));
		// Returning RESULT_OK under Kakao.LOGIN_REQUEST_CODE completes the login. After settling,
		// the access token saved under KakaoSdk.PREF_KEY starts with at-kk1, and one kakao request
		// has reached the platform.
		BeldelinSdkMarket.kakaoOnActivityResult(a, Kakao.LOGIN_REQUEST_CODE, Activity.RESULT_OK, null);
		Host.settle();
		SharedPreferences prefs = a.getSharedPreferences(KakaoSdk.PREF_KEY, 0);
		assertTrue(prefs.getString("access_token", "").startsWith("at-kk1"));
		assertEquals(1, Host.requests("channel=kakao&").size());
		// With the singleton cleared again, the next login must reuse the saved token. No started
		// activity may carry the LOGIN action, and the platform gets a second kakao request.
		ReflectionHelpers.setStaticField(KakaoSdk.class, "sharedInstance", null);
		BeldelinSdkMarket.kakaoInit(a, "kk1", "secret", Kakao.LogLevel.Debug, handler);
		BeldelinSdkMarket.kakaoLogin(a, false, false, listener);
		Host.settle();
		for (ShadowActivity.IntentForResult started; (started = shadowOf(a).getNextStartedActivityForResult()) != null;) {
			assertTrue(!"com.kakao.api.LOGIN".equals(started.intent.getAction()));
		}
		assertEquals(2, Host.requests("channel=kakao&").size());
		BeldelinSdkMarket.kakaoLoadLeaderboard(calls, "weekly");
		BeldelinSdkMarket.kakaoLogout(calls);
		Host.settle();
		// Logout removes the stored access token.
		assertNull(prefs.getString("access_token", null));
		// The list mixes the init Handler's messages with the call replies in the order they
		// arrived.
		assertEquals("[-1, -1, loadLeaderboardweekly, logout, -3]", messages.toString());
		// One sign-in result for each of the two completed kakaoLogin calls.
		assertEquals(2, results.size());
	}
}
