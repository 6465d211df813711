/* Stand-in for the Kakao game SDK: the answer of each Kakao call. */
package com.kakao.api;

import android.content.Context;

import org.json.JSONObject;

public abstract class KakaoResponseHandler {
	protected final Context context;

	public KakaoResponseHandler(Context context) {
		this.context = context;
	}

	public abstract void onComplete(int httpStatus, int code, JSONObject body);

	public abstract void onError(int httpStatus, int code, JSONObject body);

	/** Answers 200 with the call's name and its arguments, given as key/value pairs. */
	static void answer(KakaoResponseHandler handler, String call, Object... args) {
		JSONObject body = new JSONObject();
		try {
			body.put("call", call);
			for (int i = 0; i < args.length; i += 2) {
				body.put((String) args[i], args[i + 1] == null ? JSONObject.NULL : args[i + 1]);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		handler.onComplete(200, 0, body);
	}
}
