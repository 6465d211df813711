/*
 * Shows toasts and a single shared progress dialog from any thread by posting each action to the
 * main looper. The dialog field is read and written only inside those posts, so it is always
 * touched on the main thread.
 */
package com.beldelin.platform.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Toasts and the one progress dialog of the platform, shown on the main thread from any thread. */
public class BeldelinToastUtil {
	private static final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * At most one dialog is kept; showing a new one first dismisses the old one.
	 */
	private static ProgressDialog progressDialog;

	public static void showMessage(final Context context, final String message) {
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showProgressDialog(final Context context, final String title, final String message) {
		handler.post(new Runnable() {
			public void run() {
				hide();
				progressDialog = ProgressDialog.show(context, title, message);
			}
		});
	}

	public static void hideProgressDialog() {
		handler.post(new Runnable() {
			public void run() {
				hide();
			}
		});
	}

	/**
	 * Clearing the field keeps a later hide from dismissing the same dialog twice.
	 */
	private static void hide() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
