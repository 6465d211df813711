/*
 * Posts a status-bar notification when it receives a broadcast that carries extras. The title, the
 * text (under the key "contant") and the notification id come from the extras, and the icon is the
 * app's own icon read through PackageManager. Broadcasts without extras are ignored.
 */
package com.obsalia.bighero;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			PackageManager pm = context.getPackageManager();
			try {
				PackageInfo info = pm.getPackageInfo(context.getPackageName(),
						0);
				ApplicationInfo info2;
				info2 = pm.getApplicationInfo(info.packageName,
						PackageManager.GET_META_DATA);

				Notification n = new Notification();
				n.icon = info2.icon;
				// Sound uses the system default, and FLAG_AUTO_CANCEL removes the notification
				// once the user taps it.
				n.defaults |= Notification.DEFAULT_SOUND;
				n.flags = Notification.FLAG_AUTO_CANCEL;

				Intent i2 = new Intent();
				// The tapped notification opens an activity whose class name comes from the
				// "activityName" extra, placed inside this app's package.
				i2.setClassName(context.getPackageName(),
						context.getPackageName() + "."
								+ intent.getStringExtra("activityName"));
				PendingIntent contentIntent = PendingIntent.getActivity(
						context, 0, i2, PendingIntent.FLAG_CANCEL_CURRENT);

				n.setLatestEventInfo(context, bundle.getString("title"),
						bundle.getString("contant"), contentIntent);

				n.when = System.currentTimeMillis();
				NotificationManager nm = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// Reusing an id replaces the notification already shown under that id instead of
				// adding another.
				nm.notify(bundle.getInt("id"), n);
			} catch (PackageManager.NameNotFoundException e) {
				// If the package lookup fails, no notification is posted; the exception is only
				// printed.
				e.printStackTrace();
			}
		}
	}
}
