/* Stand-in for the Appota market adapter's API (sign-in and billing, not rebuilt): keeps the
 * caller's handler; an SMS top-up or purchase is not sent (unpaid). */
package com.beldelin.platform.android.gamecenter.appota;

import android.app.Activity;

import billing.StoreBilling;

public class AppotaSdkApi {
	private static final AppotaSdkApi instance = new AppotaSdkApi();
	Activity activity;
	AppotaHandler handler;

	public static AppotaSdkApi getInstance() {
		return instance;
	}

	public AppotaSdkApi init(Activity activity) {
		this.activity = activity;
		return this;
	}

	public void setAppotaHandler(AppotaHandler handler) {
		this.handler = handler;
	}

	/** Tells the handler, if there is one, that a payment ended unpaid. */
	void unpaid(String message) {
		if (handler != null) {
			handler.onComplete(-1, message, null);
		}
	}

	public void topupSMS(String noticeUrl) {
		unpaid("SMS top-up not sent");
	}

	public void inAppSMS(String noticeUrl, String orderId) {
		StoreBilling.closeUnpaid(activity, "appota sms", orderId);
		unpaid("SMS purchase not sent");
	}
}
