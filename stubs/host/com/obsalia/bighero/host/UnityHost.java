/* The start: builds the game's activity under Robolectric and plays Unity's side, one line of
 * -Dplay at a time (see README), printing what a person would see after each. */
package com.obsalia.bighero.host;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityHost {
	private Activity activity;

	@Test
	public void play() throws Exception {
		String variant = "MainActivity";
		List<String> meta = new ArrayList<String>();
		for (String line : System.getProperty("play", "").split(";")) {
			String[] words = line.trim().split("\\s+");
			if (words[0].length() == 0) {
				continue;
			}
			System.out.println("> " + line.trim());
			String[] args = Arrays.copyOfRange(words, 1, words.length);
			if (words[0].equals("activity")) {
				variant = args[0];
			} else if (words[0].equals("meta")) {
				meta.add(args[0]);
				meta.add(args.length > 1 ? args[1] : "");
			} else {
				if (activity == null) {
					launch(variant, meta);
				}
				try {
					run(words[0], args);
					Host.settle();
				} catch (Exception e) {
					Throwable cause = e.getCause() != null ? e.getCause() : e;
					if (!(cause instanceof SecurityException)) {
						throw e;
					}
					System.out.println("exit> " + cause.getMessage());
				}
			}
			if (activity != null) {
				for (String seen : Host.look(activity)) {
					System.out.println(seen);
				}
			}
		}
		if (activity == null) {
			launch(variant, meta);
			for (String seen : Host.look(activity)) {
				System.out.println(seen);
			}
		}
	}

	private void launch(String variant, List<String> meta) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName("com.obsalia.bighero." + variant);
		activity = Host.start(cls, meta.toArray(new String[0]));
		UnityPlayer player = ReflectionHelpers.getField(activity, "mUnityPlayer");
		System.out.println("start> " + variant + " shows " + (((ViewGroup) activity.findViewById(android.R.id.content))
				.indexOfChild(player.getView()) >= 0 ? "the Unity view" : "nothing"));
	}

	private void run(String verb, String[] args) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (verb.equals("press")) {
			int which = args[0].equals("positive") ? -1 : args[0].equals("negative") ? -2 : -3;
			((AlertDialog) dialog).getButton(which).performClick();
		} else if (verb.equals("back")) {
			if (dialog != null && dialog.isShowing()) {
				dialog.onBackPressed();
			} else {
				activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
		} else if (verb.equals("fire")) {
			for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : Host.alarms(activity)
					.getScheduledAlarms()) {
				alarm.operation.send();
			}
		} else if (verb.equals("call")) {
			int dot = args[0].lastIndexOf('.');
			String cls = args[0].substring(0, dot);
			Host.call(Class.forName(cls.startsWith("com.") ? cls : "com.beldelin.platform.android." + cls),
					args[0].substring(dot + 1), Arrays.copyOfRange(args, 1, args.length));
		} else if (verb.equals("wait")) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(args[0])));
		} else if (verb.equals("launch")) {
			Intent intent = Host.lastStarted;
			Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
					intent).setup();
		} else if (verb.equals("js")) {
			Host.call(Shadows.shadowOf(Host.page(dialog)).getJavascriptInterface("js2java"), args[0], Arrays.copyOfRange(args, 1, args.length));
		} else {
			Host.call(activity, verb, args);
		}
	}
}
