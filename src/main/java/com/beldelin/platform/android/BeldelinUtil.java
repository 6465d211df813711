/*
 * Static helpers for the platform code: debug logging, building and parsing JSON, blocking HTTP
 * calls, MD5 hex digests, pixel sizes and device facts. openUrl blocks, so Beldelin calls it only
 * from its worker threads. The device getters read system services directly and pass their values
 * on.
 */
package com.beldelin.platform.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** Helpers that the platform's code shares: HTTP, JSON, hashing and device facts. */
public class BeldelinUtil {

	/**
	 * Logs only while Beldelin.DEBUG_MODE is true.
	 */
	public static void logd(String tag, String msg) {
		if (Beldelin.DEBUG_MODE) {
			Log.d(tag, msg);
		}
	}

	/** Joins fragments of the form key":"value into one JSON object. */
	public static String listToJson(List<String> list) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < list.size(); i++) {
			sb.append(i == 0 ? "\"" : ",\"").append(list.get(i)).append("\"");
		}
		return sb.append("}").toString();
	}

	public static JSONObject parseJson(String json) throws JSONException {
		return new JSONObject(json);
	}

	/**
	 * Sends params, URL-encoded, in the query (GET) or the body (POST); a non-empty body is sent as
	 * it is instead. Returns the reply's text.
	 */
	public static String openUrl(String url, String method, Bundle params, String body)
			throws MalformedURLException, IOException {
		StringBuilder query = new StringBuilder();
		if (params != null) {
			for (String key : params.keySet()) {
				Object value = params.get(key);
				// Keys and values are UTF-8 form-encoded, and a null value is sent as an empty
				// string.
				query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8")).append('=')
						.append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
			}
		}
		boolean post = "POST".equals(method);
		// For GET the query goes onto the URL, after & when it already has a query, otherwise
		// after ?.
		if (!post && query.length() > 0) {
			url += (url.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		// Waits up to 10 seconds to connect and 20 seconds for each read.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		if (post) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			// A non-empty body replaces the encoded params entirely.
			out.write((body != null && body.length() > 0 ? body : query.toString()).getBytes("UTF-8"));
			out.close();
		}
		// Throws on an HTTP error status; the whole reply is read into memory and decoded as
		// UTF-8.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}

	public static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				// Each byte is masked to 0 to 255 and printed as two lowercase hex digits, which
				// gives 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Any failure gives an empty string instead of throwing.
			return "";
		}
	}

	public static int dip2px(Context context, float dip) {
		// Adding 0.5 before the cast rounds: 10 dip at density 1.5 gives 15.5, then 15.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static String getApplicationVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getLocalAndroidId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A missing Android id becomes an empty string, so request fields are never null.
		return id == null ? "" : id;
	}

	public static String getLocalDeviceId(Context context) {
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			// Unlike the getters below, this one returns null on any failure, including a missing
			// permission.
			return null;
		}
	}

	public static String getLocalSimOperator(Context context) {
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
	}

	public static String getLocalMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}

	public static String getLocalNetwordTypeName(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// Empty when there is no active network.
		return info == null ? "" : info.getTypeName();
	}
}
