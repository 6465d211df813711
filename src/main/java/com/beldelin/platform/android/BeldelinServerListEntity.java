package com.beldelin.platform.android;

import org.json.JSONObject;

/** One game server of the platform's list. */
public class BeldelinServerListEntity {
	public final String serverId;
	public final String serverName;

	BeldelinServerListEntity(JSONObject server) {
		// A missing field reads as "".
		serverId = server.optString("server_id");
		serverName = server.optString("server_name");
	}
}
