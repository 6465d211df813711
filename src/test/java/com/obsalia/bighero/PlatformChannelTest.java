/*
 * Drives MainActivity's platform calls under Robolectric (login, user center, server list, the pay
 * page, exit, notification alarms and the clipboard) and checks what they leave behind: the JSON
 * messages sent to Unity, read by their "op" codes, plus toasts, dialogs, started activities and
 * the requests the local HTTP server logged. Each test starts its activity through Host.start and
 * calls Host.settle after every action. Settle keeps idling the main looper until the server has
 * had no request in flight for fifteen rounds, so assertions read state only after the HTTP
 * replies are done. A reply queued with script serves just the next request to that host and path,
 * so it must be queued before the call that sends the request; later requests get the server's
 * computed answers.
 */
package com.obsalia.bighero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.beldelin.platform.android.BeldeLinDialog;
import com.beldelin.platform.android.Beldelin;
import com.obsalia.bighero.host.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The game's calls on the platform's own channel, kl. */
@RunWith(RobolectricTestRunner.class)
public class PlatformChannelTest {

	/**
	 * Newest Unity message, parsed as JSON; with no message yet get(-1) throws, so callers use it
	 * only after something was sent.
	 */
	private static JSONObject last() throws Exception {
		List<JSONObject> messages = Host.unity();
		return messages.get(messages.size() - 1);
	}

	/**
	 * Starts a fresh activity and logs in; Host.start resets the user entity, the Unity messages
	 * and the meta-data, and without the settle the login's HTTP answer may not yet be handled, so
	 * tests reading the login result would see none.
	 */
	private static MainActivity signedIn() throws Exception {
		MainActivity activity = Host.start(MainActivity.class);
		activity.Login();
		Host.settle();
		return activity;
	}

	/** Calls a js2java method of the showing pay page, as the page would. */
	private static void js(String name, String... args) throws Exception {
		// Host.page takes the WebView three levels down the dialog's content view, and Host.call
		// runs the js2java object's public method of that name whose parameters the given words
		// fill, converting each word to the parameter's type.
		Host.call(shadowOf(Host.page(ShadowDialog.getLatestDialog())).getJavascriptInterface("js2java"), name, args);
		Host.settle();
	}

	/** Clicks the showing dialog's button; true when that ended the process. */
	private static boolean click(int which) throws Exception {
		// Only the settle sits in the try, so an exit that the click runs straight away propagates
		// out of click; an exit reached while the looper drains becomes the SecurityException that
		// Host's security manager throws for System.exit called from the app's own classes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		try {
			Host.settle();
			return false;
		} catch (SecurityException exit) {
			// Any exit status other than 0 fails the test here.
			assertEquals("System.exit(0)", exit.getMessage());
			return true;
		}
	}

	@Test
	public void loginSendsUserAndReportsNewUserOnce() throws Exception {
		// Prefix of a login reply cut off after "is_new_user":; appending "true}}" or "false}}"
		// closes the data object and the reply, giving two replies that differ only in that flag.
		String user = "{\"retcode\":0,\"retmsg\":\"ok\",\"data\":{\"user_id\":\"20001\",\"klsso\":\"s1\","
				+ "\"klperson\":\"p20001\",\"is_new_user\":";
		// Both are queued for the same host and path, so they serve the first and the second login
		// in that order: the first sign-in is new, the second is not.
		Host.server().script("api.beldelin.example/user/login", user + "true}}");
		Host.server().script("api.beldelin.example/user/login", user + "false}}");
		MainActivity activity = signedIn();
		JSONObject login = last();
		assertEquals(1, login.getInt("op"));
		assertEquals(0, login.getInt("result"));
		// The klsso sent to Unity must match the one kept on the user entity after login.
		assertEquals(Beldelin.BELDELIN_USER_ENTITY.getKLSSO(), login.getString("klsso"));
		// With user_id 20001 this expects "p20001", which is also the scripted klperson.
		assertEquals("p" + Beldelin.BELDELIN_USER_ENTITY.getUserId(), login.getString("klperson"));
		activity.Login();
		Host.settle();
		// Two logins but one activation request, because only the first reply had is_new_user
		// true; a logged request holds its URL and any POST body, so user_id=20001 matches either
		// way.
		List<String> activations = Host.requests("ad/activate");
		assertEquals(1, activations.size());
		assertTrue(activations.get(0), activations.get(0).contains("user_id=20001"));
		// The last three characters of the op list: "1,1" means the two logins each sent op 1; an
		// op list shorter than three characters would make substring throw.
		assertEquals("1,1", Host.ops().substring(Host.ops().length() - 3));
	}

	@Test
	public void loginFailuresSendLoginSdkAndShowOnlyPositiveCodes() throws Exception {
		// The first login gets error retcode 5 and the second an unparsable body; both queued
		// replies are used up before any computed answer applies.
		Host.server().script("api.beldelin.example/user/login", "{\"retcode\":5,\"retmsg\":\"账号已冻结\"}");
		Host.server().script("api.beldelin.example/user/login", "not json");
		MainActivity activity = Host.start(MainActivity.class);
		activity.Login();
		Host.settle();
		activity.Login();
		Host.settle();
		// Each failed login sends op 8, whatever the failure, so the whole op list is "8,8".
		assertEquals("8,8", Host.ops());
		// Only the retmsg of the reply with a positive retcode is toasted; the unparsable reply
		// adds no toast.
		assertEquals("[账号已冻结]", Host.toasts().toString());
	}

	@Test
	public void userCenterLogsOutAndSignsInAgain() throws Exception {
		MainActivity activity = signedIn();
		// No reply is queued, so every login here gets the server's computed device sign-in.
		activity.ShowUserCenter();
		Host.settle();
		// Login's op 1, then op 3 from the user center's logout, then op 1 from the login that
		// follows it.
		assertEquals("1,3,1", Host.ops());
		assertTrue(Host.toasts().contains("用户已退出登录"));
	}

	@Test
	public void serverListSendsRawListOrError() throws Exception {
		MainActivity activity = signedIn();
		activity.GetServerList();
		Host.settle();
		// The servers field carries the list as a string, so it is parsed again; the server
		// answers /server/list with platform.json's servers array, whose third entry must be named
		// 朱雀.
		assertEquals("朱雀", new JSONArray(last().getString("servers")).getJSONObject(2).getString("server_name"));
		// A queued error replaces the list once: its retcode must come back as result and its
		// retmsg as error.
		Host.server().script("api.beldelin.example/server/list", "{\"retcode\":9,\"retmsg\":\"维护中\"}");
		activity.GetServerList();
		Host.settle();
		assertEquals(9, last().getInt("result"));
		assertEquals("维护中", last().getString("error"));
	}

	@Test
	public void purchaseOpensPayPageAndStorePurchaseEndsUnpaid() throws Exception {
		MainActivity activity = signedIn();
		// The server id given here must reappear as server_id=3 in the order request below.
		activity.InitServer("3");
		activity.Purchase("gold100", "po-1", 1, 6, "Gold");
		Host.settle();
		// Message 0 is the login's op 1; message 1, sent after InitServer, must be op 5.
		assertEquals(5, Host.unity().get(1).getInt("op"));
		String url = shadowOf(Host.page(ShadowDialog.getLatestDialog())).getLastLoadedUrl();
		// Purchase's price argument 6 must appear as price=600 in the pay page URL, next to the
		// subject and the partners order id.
		assertTrue(url, url.contains("subject=Gold&price=600&exchangerate=10&partners_order_id=po-1"));
		// Choosing the store payment on the page must create an order on channel googleplay3 that
		// carries the server id and the partners order id.
		js("beldelinGooglePlayV3", "gem");
		String order = Host.requests("order/create").get(0);
		assertTrue(order, order.contains("channel=googleplay3") && order.contains("server_id=3")
				&& order.contains("partners_order_id=po-1"));
		// Host.start reset StoreBilling.paid to false, so this store purchase ends unpaid: the
		// last message is op 7 and the pay page is closed.
		assertEquals(7, last().getInt("op"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void failedOrBadOrderShowsMessageAndLeaves() throws Exception {
		// Not logged in, so the first order attempt must end in the sign-in prompt toast.
		MainActivity activity = Host.start(MainActivity.class);
		activity.Purchase("gold100", "po-1", 1, 6, "Gold");
		Host.settle();
		js("beldelinAlipay", "Gold", "6");
		assertEquals("请先登录", Host.toasts().get(0));
		activity.Login();
		Host.settle();
		// An order reply with empty data and so no order id; the next order attempt must toast the
		// order failure text.
		Host.server().script("api.beldelin.example/order/create", "{\"retcode\":0,\"retmsg\":\"ok\",\"data\":{}}");
		activity.Purchase("gold100", "po-2", 1, 6, "Gold");
		Host.settle();
		js("beldelinKT", "Gold", "6");
		assertEquals("生成订单失败，请稍后再试", Host.toasts().get(1));
		// Op 7 for each purchase that ended, with the login's op 1 between them.
		assertEquals("7,1,7", Host.ops());
	}

	@Test
	public void payPageClosesByPageBackKeyErrorAndMarketCalls() throws Exception {
		MainActivity activity = signedIn();
		activity.Purchase("gold100", "po-1", 1, 6, "Gold");
		Host.settle();
		// First of five ways the pay page ends, each sending op 7: the page's close call, the back
		// key confirmed, a load error, and two channel payments.
		js("beldelinClose");
		activity.Purchase("gold100", "po-1", 1, 6, "Gold");
		Host.settle();
		Dialog page = ShadowDialog.getLatestDialog();
		// Back on the page asks first; the confirm's title is the platform's notice text, and its
		// positive button closes the page.
		page.onBackPressed();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Beldelin.NOTICE_LANAGE_1, shadowOf(confirm).getTitle());
		click(DialogInterface.BUTTON_POSITIVE);
		activity.Purchase("gold100", "po-1", 1, 6, "Gold");
		Host.settle();
		// A load error with code -2, WebViewClient.ERROR_HOST_LOOKUP, must close the page as well.
		shadowOf(Host.page(ShadowDialog.getLatestDialog())).getWebViewClient()
				.onReceivedError(Host.page(ShadowDialog.getLatestDialog()), -2, "offline", "u");
		Host.settle();
		activity.Purchase("gold100", "po-1", 1, 6, "Gold");
		Host.settle();
		// Six words fill the zingme payment call; its order request must carry itemPrices.
		js("beldelinZingMe", "info", "1", "gold", "1", "6", "6");
		activity.Purchase("gold100", "po-1", 1, 6, "Gold");
		Host.settle();
		js("beldelinAppotaSms", "sms");
		// One op 1 from login and one op 7 per purchase: five purchases, five endings.
		assertEquals("1,7,7,7,7,7", Host.ops());
		assertTrue(Host.requests("channel=zingme").get(0).contains("itemPrices"));
		assertEquals(1, Host.requests("channel=appota").size());
		// The newest dialog is the last pay page, not the back-key confirm shown earlier.
		assertTrue(ShadowDialog.getLatestDialog() instanceof BeldeLinDialog);
	}

	@Test
	public void exitQuitAndBackKeyConfirmBeforeFinishing() throws Exception {
		MainActivity activity = Host.start(MainActivity.class);
		activity.Exit();
		// Declining the exit confirm must neither exit nor finish.
		assertFalse(click(DialogInterface.BUTTON_NEGATIVE));
		assertFalse(activity.isFinishing());
		activity.Exit();
		// Confirming reaches System.exit(0) during settle, and the activity is finishing.
		assertTrue(click(DialogInterface.BUTTON_POSITIVE));
		assertTrue(activity.isFinishing());
		// A fresh activity, since the first one is finishing.
		activity = Host.start(MainActivity.class);
		// The back key is not passed on (false) and opens the quit confirm instead.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("您确定要退出游戏吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Confirming this one finishes the activity without reaching System.exit, unlike Exit's
		// confirm.
		assertFalse(click(DialogInterface.BUTTON_POSITIVE));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void notificationAlarmBecomesNotificationAndCleanCancelsIt() throws Exception {
		MainActivity activity = Host.start(MainActivity.class);
		// Notification id 7, a title the notification does not use, the text, a 60000 ms delay and
		// true.
		activity.NotificationMessage(7, "ignored", "体力已满", 60000, true);
		ShadowAlarmManager alarms = Host.alarms(activity);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
		// A daily repeat: 24 * 60 * 60 * 1000 = 86,400,000 ms.
		assertEquals(24 * 60 * 60 * 1000L, alarm.interval);
		// Sends the alarm's PendingIntent by hand so that its target posts the notification before
		// it is read.
		alarm.operation.send();
		Host.settle();
		Notification n = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(7);
		// The title is the fixed app name, not the title passed to NotificationMessage.
		assertEquals("BigHero", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("体力已满", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the notification must open MainActivity.
		assertEquals("com.obsalia.bighero.MainActivity",
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// Cleaning id 7 must cancel the repeating alarm too, leaving none scheduled.
		activity.CleanNotification(7);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void copyPutsTextOnClipboard() throws Exception {
		MainActivity activity = Host.start(MainActivity.class);
		// After settle the clipboard's first item must hold the exact text, space and non-ASCII
		// characters included.
		activity.Copy("邀请码 42");
		Host.settle();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("邀请码 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
