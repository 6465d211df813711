/*
 * Checks what MainActivity does at start under Robolectric: the Unity view takes focus, and the
 * version check's answer decides among downloading and installing a newer APK, showing a store
 * notice, opening the update URL, or doing nothing. Each case begins with Host.start, which keeps
 * only the product id among the meta-data and adds any pairs given, so a start without pairs has
 * no channel entry.
 */
package com.obsalia.bighero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.obsalia.bighero.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start: init, the Unity view, and the version check. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Pops the next activity intent the application started, or null; each call consumes one.
	 */
	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void showsUnityViewAndDownloadsNewerVersionOnKl() throws Exception {
		MainActivity activity = Host.start(MainActivity.class);
		// The view the activity placed under its content frame must hold focus.
		View content = ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(content.hasFocus());
		// The server builds update_url from the package and platform.json's last_version and
		// serves bytes only for a name ending in that version; the install intent must point at a
		// local file named update-1.0.1.apk.
		Intent install = nextStarted();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("update-1.0.1.apk"));
		assertTrue(Host.server.requests.toString().contains("GET http://download.beldelin.example/com.obsalia.bighero-1.0.1.apk"));
	}

	@Test
	public void storeChannelsGetNoticeInsteadOfDownload() throws Exception {
		// With the channel entry wdj, a newer version only gets a notice naming it, and no
		// activity starts.
		Host.start(MainActivity.class, "Beldelin.channel", "wdj");
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请前往应用商店下载新版本：1.0.1", shadowOf(notice).getTitle());
		assertNull(nextStarted());
	}

	@Test
	public void failedDownloadOpensUpdateUrlAndForcedUpdateFinishes() throws Exception {
		// Forced update to 2.0 with an update_url ending in /x.apk: the download host answers 404
		// unless the name ends in "-" plus last_version, so this download fails.
		Host.server().script("api.beldelin.example/version/check", "{\"retcode\":0,\"retmsg\":\"ok\",\"data\":"
				+ "{\"last_version\":\"2.0\",\"force_update\":true,\"update_url\":\"http://download.beldelin.example/x.apk\"}}");
		MainActivity activity = Host.start(MainActivity.class);
		Intent browser = nextStarted();
		// After the failed download the URL opens in a view intent and, the update being forced,
		// the activity finishes.
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://download.beldelin.example/x.apk", browser.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void sameOrOlderVersionStartsNothing() throws Exception {
		// A last_version of 0.9.9 must start no activity.
		Host.server().script("api.beldelin.example/version/check",
				"{\"retcode\":0,\"retmsg\":\"ok\",\"data\":{\"last_version\":\"0.9.9\",\"update_url\":\"u\"}}");
		Host.start(MainActivity.class);
		assertNull(nextStarted());
	}
}
