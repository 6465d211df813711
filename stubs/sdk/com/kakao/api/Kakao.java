/* Stand-in for the Kakao game SDK (sign-in and social service, not rebuilt). The client needs an
 * app key; its interactive login starts a login screen for a result, and onActivityResult with
 * RESULT_OK makes the tokens from the app key; localUser answers a user made from the access token,
 * or -400 without tokens; the social calls answer from their own arguments. */
package com.kakao.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * No Kakao server is contacted, unlike the real SDK, which signs in and answers its social calls
 * over the network. Tokens exist only in this object, made up on a successful login result. The
 * user id from localUser is a hash of the refresh token rather than a fetched account.
 */
public class Kakao {
	public enum LogLevel {
		Debug, Release
	}

	public interface KakaoTokenListener {
		void onSetTokens(String accessToken, String refreshToken);
	}

	public static final int LOGIN_REQUEST_CODE = 0x4b41;
	private final String appKey;
	private String accessToken;
	private String refreshToken;
	private KakaoTokenListener tokenListener;

	/**
	 * Only the app key is checked and kept. The context, appSecret and redirectUri are ignored by
	 * this stub.
	 */
	public Kakao(Context context, String appKey, String appSecret, String redirectUri) {
		if (appKey == null || appKey.length() == 0) {
			throw new IllegalArgumentException("Kakao needs an app key");
		}
		this.appKey = appKey;
	}

	public void setLogLevel(LogLevel level) {
	}

	public void setTokenListener(KakaoTokenListener listener) {
		tokenListener = listener;
	}

	public void setTokens(String accessToken, String refreshToken) {
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
	}

	public boolean hasTokens() {
		return accessToken != null && accessToken.length() > 0 && refreshToken != null && refreshToken.length() > 0;
	}

	private void updateTokens(String access, String refresh) {
		setTokens(access, refresh);
		if (tokenListener != null) {
			tokenListener.onSetTokens(access, refresh);
		}
	}

	public void login(Activity activity, KakaoResponseHandler handler) {
		activity.startActivityForResult(new Intent("com.kakao.api.LOGIN").putExtra("app_key", appKey),
				LOGIN_REQUEST_CODE);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity,
			KakaoResponseHandler handler) {
		if (requestCode != LOGIN_REQUEST_CODE) {
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			handler.onError(401, -1, new JSONObject());
			return;
		}
		long now = System.nanoTime();
		updateTokens("at-" + appKey + "-" + now, "rt-" + appKey + "-" + now);
		KakaoResponseHandler.answer(handler, "login", "access_token", accessToken);
	}

	public void localUser(KakaoResponseHandler handler) {
		if (!hasTokens()) {
			handler.onError(401, -400, new JSONObject());
			return;
		}
		KakaoResponseHandler.answer(handler, "localUser", "user_id", "k" + Math.abs(refreshToken.hashCode()));
	}

	public void logout(KakaoResponseHandler handler) {
		updateTokens(null, null);
		KakaoResponseHandler.answer(handler, "logout");
	}

	public void unregister(KakaoResponseHandler handler) {
		updateTokens(null, null);
		KakaoResponseHandler.answer(handler, "unregister");
	}

	public void friends(KakaoResponseHandler handler) {
		KakaoResponseHandler.answer(handler, "friends", "app_key", appKey);
	}

	public void sendLinkMessage(Context context, KakaoResponseHandler handler, String message, boolean talk,
			String params, HashMap<String, Object> object) {
		KakaoResponseHandler.answer(handler, "sendLinkMessage", "message", message, "talk", talk, "params", params);
	}

	public void startPostStoryActivity(KakaoResponseHandler handler, Activity activity, Class<?> clazz,
			Bitmap bitmap) {
		activity.startActivity(new Intent(activity, clazz));
		KakaoResponseHandler.answer(handler, "startPostStoryActivity", "activity", clazz.getName());
	}

	public void postStory(KakaoResponseHandler handler, String imageUrl, String text, boolean complete,
			ArrayList<Map<String, String>> attachments) {
		KakaoResponseHandler.answer(handler, "postStory", "image_url", imageUrl, "text", text, "attachments",
				attachments.size());
	}

	public void sendMessage(Context context, KakaoResponseHandler handler, String to, boolean complete,
			String type, List<Map<String, String>> attachments) {
		KakaoResponseHandler.answer(handler, "sendMessage", "to", to, "type", type);
	}

	public void sendPushMessage(String to, String title, String message, KakaoResponseHandler handler) {
		KakaoResponseHandler.answer(handler, "sendPushMessage", "to", to, "title", title, "message", message);
	}

	public void sendPaymentInfo(KakaoResponseHandler handler, String orderId, float amount, String currency) {
		KakaoResponseHandler.answer(handler, "sendPaymentInfo", "order_id", orderId, "amount", amount, "currency",
				currency);
	}
}
