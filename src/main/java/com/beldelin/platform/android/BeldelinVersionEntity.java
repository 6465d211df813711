package com.beldelin.platform.android;

import org.json.JSONObject;

/** The platform's newest version of the game and where to get it. */
public class BeldelinVersionEntity {
	/**
	 * A missing field reads as "", and a missing force_update reads as false.
	 */
	private final JSONObject data;

	BeldelinVersionEntity(JSONObject data) {
		this.data = data;
	}

	public String getLastVersion() {
		return data.optString("last_version");
	}

	public String getUpdateUrl() {
		return data.optString("update_url");
	}

	public boolean getForceUpdate() {
		return data.optBoolean("force_update");
	}
}
