package com.beldelin.platform.android;

import org.json.JSONObject;

/** The signed-in platform user, as the platform's login reply gives it. */
public class BeldelinEntity {
	/**
	 * The getters use opt calls, so a missing field reads as "" or false and never throws.
	 */
	private final JSONObject data;

	BeldelinEntity(JSONObject data) {
		this.data = data;
	}

	public String getUserId() {
		return data.optString("user_id");
	}

	public boolean getIsNewUser() {
		return data.optBoolean("is_new_user");
	}

	public String getKLSSO() {
		return data.optString("klsso");
	}

	public String getKLPERSON() {
		return data.optString("klperson");
	}
}
