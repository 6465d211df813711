/*
 * Exercises the BeldelinAdView singleton through the overlay it adds to the activity, the reports
 * it requests and its state field. Also covers the cursor-backed order list of BeldelinDBManager
 * and the Constant.allPluginName map. Ad timing is driven by advancing the main looper's clock, so
 * delayed steps run without real waiting.
 */
package com.beldelin.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.beldelin.platform.android.gamecenter.huawei.Constant;
import com.obsalia.bighero.MainActivity;
import com.obsalia.bighero.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Start ads, the local order list and the Huawei plugin names. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

	private static void pass(long millis) throws Exception {
		// Moves the main looper's clock forward by the given time so delayed work posted to it
		// runs, then settles Host.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		Host.settle();
	}

	/** The shown ad's layout: its image, then its close button. */
	private static ViewGroup adContent(Activity activity) {
		ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
		// The ad overlay is the content root's last child, sitting above the activity's own view.
		// Its first child is the ad layout.
		return (ViewGroup) ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(0);
	}

	/** Shows the start ads and lets the images load until one shows. */
	private static void show(Activity activity, String... ids) throws Exception {
		BeldelinAdView.getInstance().showStartAd(activity, ids);
		Host.settle();
		// Polls in 200 ms steps, at most ten times, which allows about two seconds for image
		// loading.
		for (int i = 0; i < 10 && !BeldelinAdView.getInstance().isShowing(); i++) {
			pass(200);
		}
		assertTrue(BeldelinAdView.getInstance().isShowing());
	}

	@Test
	public void startAdsShowInTurnReportAndOpen() throws Exception {
		Activity activity = Host.start(MainActivity.class);
		BeldelinAdView ads = BeldelinAdView.getInstance();
		show(activity, "7");
		// The start report lists the requested ad ids in aids.
		assertTrue(Host.requests("act=client.start").get(0).endsWith("aids=7"));
		// The downloaded images are cached under beldelin/adimg on external storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "beldelin/adimg").list().length > 0);
		// On this first showing, clicking the image replaces it with a WebView loaded with the
		// click report for ad 7.
		adContent(activity).getChildAt(0).performClick();
		WebView page = (WebView) adContent(activity).getChildAt(0);
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("act=client.click&ad_id=7"));
		// Eight seconds runs well past the display time, so the state checked next is where the ad
		// settles afterwards.
		pass(8000);
		assertEquals(3, ads.state);
		show(activity, "8");
		// This time the click opens a browser intent instead. Any other started activities are
		// skipped until one whose data carries client.click.
		adContent(activity).getChildAt(0).performClick();
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (!browser.getDataString().contains("client.click")) {
			browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertTrue(browser.getDataString().endsWith("act=client.click&ad_id=8"));
		// A scripted start reply for ad 9 with both picture URLs. Ad 9 is shown alone before the 7
		// and 8 pair is shown again.
		Host.server().script("api.ads.example/index.php?act=client.start",
				"{\"retcode\":0,\"data\":[{\"id\":\"9\",\"horizontal_pic\":\"http://img.ads.example/h9\",\"vertical_pic\":\"http://img.ads.example/v9\",\"up_time\":1700000000}]}");
		show(activity, "9");
		show(activity, "7", "8");
		pass(8000);
		pass(8000);
		// Each showing reports each of its ads once: one each before, one each now.
		assertEquals(2, Host.requests("act=client.display&ad_id=7").size());
		assertEquals(2, Host.requests("act=client.display&ad_id=8").size());
		// setup is reported only once across all the showings.
		assertEquals(1, Host.requests("act=client.setup").size());
		// The second child of the ad layout is the close button. Closing leaves only the
		// activity's own view in the content root.
		adContent(activity).getChildAt(1).performClick();
		assertFalse(ads.isShowing());
		assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
		final boolean[] exited = new boolean[1];
		// Once the start ad is closed, showExitAd has called the listener before it returns.
		ads.showExitAd(activity, new Beldelin.OnExitCompleteListener() {
			public void onComplete() {
				exited[0] = true;
			}
		});
		assertTrue(exited[0]);
	}

	@Test
	public void emptyOrFailedAdReplyGoesAwayAfterFiveSeconds() throws Exception {
		Activity activity = Host.start(MainActivity.class);
		BeldelinAdView ads = BeldelinAdView.getInstance();
		// Collects uncaught exceptions from any thread instead of letting them end the run. The
		// previous handler is restored afterwards, and the list must stay empty.
		final List<Throwable> crashes = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable error) {
				crashes.add(error);
			}
		});
		// Four bad start replies: empty data, a non-zero retcode, text that is not JSON, and an ad
		// with no picture URLs.
		for (String reply : new String[] { "{\"retcode\":0,\"retmsg\":\"ok\",\"data\":[]}", "{\"retcode\":1}", "oops",
				"{\"retcode\":0,\"data\":[{\"id\":\"9\"}]}" }) {
			Host.server().script("api.ads.example/index.php?act=client.start", reply);
			ads.showStartAd(activity, "7");
			Host.settle();
			// The state is still 0 after 4.6 s of looper time and is 2 after 200 ms more, so each
			// bad reply takes the overlay away in that window.
			pass(4600);
			assertEquals(0, ads.state);
			pass(200);
			assertEquals(2, ads.state);
			assertFalse(ads.isShowing());
		}
		Thread.setDefaultUncaughtExceptionHandler(before);
		assertEquals("[]", crashes.toString());
		assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
	}

	/**
	 * Every order gets the same user name and info. The date is stored as epoch milliseconds in
	 * text form.
	 */
	private static BeldelinOrderListEntity order(String uniqueId, String user, String channel, long date) {
		BeldelinOrderListEntity order = new BeldelinOrderListEntity();
		order.setUniqueId(uniqueId);
		order.setUserId(user);
		order.setUserName("player");
		order.setOrderDate(String.valueOf(date));
		order.setOrderChannel(channel);
		order.setOrderInfo5("info");
		return order;
	}

	private static int count(Cursor cursor) {
		int n = cursor.getCount();
		// Closes each cursor after counting so that repeated queries leave none open.
		cursor.close();
		return n;
	}

	@Test
	public void orderListAddsReplacesQueriesAndDeletes() throws Exception {
		long now = System.currentTimeMillis();
		BeldelinDBManager db = new BeldelinDBManager(RuntimeEnvironment.getApplication());
		db.add(order("A", "u1", "kl", now));
		// The second add repeats unique id A. The query for u1 and kl still counts 2 (A and B), so
		// the duplicate does not add a row.
		db.add(order("A", "u1", "kl", now));
		// B is 29 days old and C is 31 days old, one on each side of the 30-day cut used below.
		db.add(order("B", "u1", "kl", now - 29 * 86400000L));
		db.add(order("C", "u1", "duoku", now - 31 * 86400000L));
		db.add(order("D", "u2", "kl", now));
		assertEquals(2, count(db.queryOrderList("u1", "kl")));
		// Removes C only. B survives, so u1 and kl still count 2.
		db.deleteOld(30);
		assertEquals(0, count(db.queryOrderList("u1", "duoku")));
		assertEquals(2, count(db.queryOrderList("u1", "kl")));
		// After A is removed, B is the first row, and delete takes the value in its first column.
		db.deleteUniqueId("A");
		Cursor left = db.queryOrderList("u1", "kl");
		left.moveToFirst();
		assertEquals("B", left.getString(left.getColumnIndex("unique_id")));
		db.delete(left.getInt(0));
		left.close();
		assertEquals(0, count(db.queryOrderList("u1", "kl")));
		// u2's order survives every delete made for u1.
		assertEquals(1, count(db.queryOrderList("u2", "kl")));
		db.closeDB();
	}

	@Test
	public void huaweiPluginNamesAreKeyedByIdentifier() {
		// Three names, each keyed by the name itself, as checked for HuaweiPayPlugin.
		assertEquals(3, Constant.allPluginName.size());
		assertEquals(Constant.HuaweiPayPlugin, Constant.allPluginName.get(Constant.HuaweiPayPlugin));
	}
}
