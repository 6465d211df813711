/* The host's side of a run, shared by UnityHost and the tests: starts an activity of the app
 * under Robolectric with the application meta-data a channel build has, lets the main looper and
 * the network threads finish, and prints what a person would see since the last look. */
package com.obsalia.bighero.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.beldelin.platform.android.BeldeLinDialog;
import com.beldelin.platform.android.BeldelinAdView;
import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinEntity;
import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;
import com.obsalia.bighero.MainActivity;
import com.duoku.platform.DkPlatform;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import org.json.JSONObject;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import billing.StoreBilling;

public class Host {
	public static StandInServer server;
	/** The last activity intent that look() showed. */
	public static Intent lastStarted;
	private static int toasts, dialogs, notifications, alarms;
	private static boolean adShown;
	private static final Set<Activity> finished = new HashSet<Activity>();

	/** Starts the stand-in server once for this JVM's run. */
	public static StandInServer server() throws Exception {
		if (server == null) {
			server = new StandInServer();
			// The game's System.exit would end the whole run: it throws instead, and the host tells.
			System.setSecurityManager(new SecurityManager() {
				@Override
				public void checkPermission(Permission perm) {
				}

				@Override
				public void checkExit(int status) {
					for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
						if (e.getClassName().startsWith("com.obsalia.bighero.")
								&& !e.getClassName().startsWith("com.obsalia.bighero.host")) {
							throw new SecurityException("System.exit(" + status + ")");
						}
					}
				}
			});
		}
		return server;
	}

	/** Builds and starts the activity with meta-data entries given as key, value, key, value... */
	public static <T extends Activity> T start(Class<T> cls, String... meta) throws Exception {
		server().requests.clear();
		Application app = RuntimeEnvironment.getApplication();
		Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData;
		for (String key : new ArrayList<String>(metaData.keySet())) {
			if (!key.equals("Beldelin.productId")) {
				metaData.remove(key);
			}
		}
		for (int i = 0; i < meta.length; i += 2) {
			metaData.putString(meta[i], meta[i + 1]);
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UnityPlayer.messages.clear();
		Beldelin.BELDELIN_USER_ENTITY = null;
		Beldelin.BELDELIN_PURCHASE_DIALOG_LISTENER = null;
		DkPlatform.loginStateCode = 1021;
		DkPlatform.paid = false;
		StoreBilling.paid = false;
		toasts = dialogs = notifications = alarms = 0;
		T activity = Robolectric.buildActivity(cls).setup().get();
		settle();
		return activity;
	}

	/** Runs the main looper until the network threads have been quiet for a while. */
	public static void settle() throws Exception {
		for (int quiet = 0, i = 0; quiet < 15 && i < 3000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = server.inFlight.get() > 0 ? 0 : quiet + 1;
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What a person would have seen since the last call, one line each. */
	public static List<String> look(Activity activity) {
		List<String> lines = new ArrayList<String>();
		List<String> shownToasts = toasts();
		for (; toasts < shownToasts.size(); toasts++) {
			lines.add("toast> " + shownToasts.get(toasts));
		}
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (; dialogs < shown.size(); dialogs++) {
			Dialog dialog = shown.get(dialogs);
			String line = "dialog> " + dialog.getClass().getSimpleName() + " " + shadowOf(dialog).getTitle();
			if (dialog instanceof AlertDialog) {
				for (int which = -1; which >= -3; which--) {
					Button button = ((AlertDialog) dialog).getButton(which);
					line += button != null && button.getText().length() > 0 ? " [" + button.getText() + "]" : "";
				}
			}
			if (dialog instanceof BeldeLinDialog) {
				line += shadowOf(page(dialog)).getLastLoadedUrl();
			}
			lines.add(line);
		}
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			lastStarted = intent;
			lines.add("start> " + intent.getAction() + " " + intent.getData() + " " + intent.getComponent()
					+ (intent.getExtras() == null ? "" : " " + intent.getExtras()));
		}
		List<Notification> all = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		for (; notifications < all.size(); notifications++) {
			Notification n = all.get(notifications);
			lines.add("notify> " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
					+ n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms(activity).getScheduledAlarms();
		if (scheduled.size() != alarms) {
			alarms = scheduled.size();
			for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
				lines.add("alarm> type " + alarm.type + " at " + alarm.triggerAtTime + " every " + alarm.interval);
			}
			lines.add("alarm> " + alarms + " set");
		}
		if (BeldelinAdView.getInstance().isShowing() != adShown) {
			adShown = !adShown;
			lines.add("ad> " + (adShown ? "showing" : "gone"));
		}
		if (activity.isFinishing() && finished.add(activity)) {
			lines.add("finish> " + activity.getClass().getSimpleName());
		}
		return lines;
	}

	/** The texts of the toasts shown so far. */
	public static List<String> toasts() {
		List<String> texts = new ArrayList<String>();
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			texts.add((String) ReflectionHelpers.getField(Shadow.extract(toast), "text"));
		}
		return texts;
	}

	/** The messages Unity got, each as JSON. */
	public static List<JSONObject> unity() throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (String message : UnityPlayer.messages) {
			list.add(new JSONObject(message));
		}
		return list;
	}

	/** The "op" of each message Unity got, in order. */
	public static String ops() throws Exception {
		StringBuilder ops = new StringBuilder();
		for (JSONObject message : unity()) {
			ops.append(ops.length() == 0 ? "" : ",").append(message.getInt("op"));
		}
		return ops.toString();
	}

	/** The requests the stand-in server got whose text holds the given part. */
	public static List<String> requests(String part) {
		List<String> found = new ArrayList<String>();
		for (String request : server.requests) {
			if (request.contains(part)) {
				found.add(request);
			}
		}
		return found;
	}

	/** The pay page of a BeldeLinDialog. */
	public static WebView page(Dialog dialog) {
		ViewGroup container = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		return (WebView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
	}

	public static ShadowAlarmManager alarms(Activity activity) {
		return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Calls the public method of that name whose arguments the words fill, converting each word; a
	 * Context parameter gets the running activity, a listener one that prints what it hears, a
	 * String[] the remaining words, and "null" is null. A Class target's instance method runs on
	 * its getInstance().
	 */
	public static void call(Object target, String name, String... args) throws Exception {
		Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
		for (Method method : type.getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			Object[] values = new Object[types.length];
			int word = method.getName().equals(name) ? 0 : -1;
			for (int i = 0; i < types.length && word >= 0 && word <= args.length; i++) {
				Class<?> t = types[i];
				if (Context.class.isAssignableFrom(t)) {
					values[i] = MainActivity.activity;
				} else if (t == String[].class) {
					values[i] = Arrays.copyOfRange(args, word, word = args.length);
				} else if (t == KakaoResponseHandler.class) {
					values[i] = kakaoHandler();
				} else if (t.isInterface() && !t.getName().startsWith("java")) {
					values[i] = listener(t);
				} else if (word == args.length) {
					word++;
				} else {
					String w = args[word++];
					word = t.isPrimitive() && !w.matches("[-\\d.]+|true|false") ? -1 : word;
					values[i] = word < 0 ? null : w.equals("null") ? null : t == int.class || t == Integer.class ? Integer.valueOf(w)
							: t == boolean.class || t == Boolean.class ? Boolean.valueOf(w)
							: t == float.class ? Float.valueOf(w) : t == Kakao.LogLevel.class ? Kakao.LogLevel.valueOf(w) : w;
				}
			}
			if (word == args.length) {
				if (target instanceof Class && !Modifier.isStatic(method.getModifiers())) {
					target = type.getMethod("getInstance").invoke(null);
				}
				method.setAccessible(true);
				method.invoke(target instanceof Class ? null : target, values);
				return;
			}
		}
		throw new IllegalArgumentException("no method " + name + " with " + args.length + " arguments");
	}

	private static String show(Object[] args) {
		StringBuilder text = new StringBuilder();
		for (Object arg : args == null ? new Object[0] : args) {
			text.append(text.length() == 0 ? "" : ", ")
					.append(arg instanceof BeldelinEntity ? "user " + ((BeldelinEntity) arg).getUserId() : arg);
		}
		return text.toString();
	}

	private static Object listener(final Class<?> type) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				if (method.getDeclaringClass() == Object.class) {
					return method.getName().equals("equals") ? proxy == args[0]
							: method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getName();
				}
				System.out.println("listener> " + type.getSimpleName() + "." + method.getName() + "(" + show(args) + ")");
				return null;
			}
		});
	}

	private static KakaoResponseHandler kakaoHandler() {
		return new KakaoResponseHandler(MainActivity.activity) {
			public void onComplete(int httpStatus, int code, JSONObject body) {
				System.out.println("listener> kakao onComplete " + httpStatus + " " + body);
			}

			public void onError(int httpStatus, int code, JSONObject body) {
				System.out.println("listener> kakao onError " + httpStatus + " " + code);
			}
		};
	}
}
