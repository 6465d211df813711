package com.obsalia.bighero;

import android.os.Bundle;

import cn.uc.gamesdk.UCGameSDK;

import com.beldelin.platform.android.BeldelinProxy;

import org.json.JSONObject;

/**
 * Activity for the UC channel, which also reports the role to the UC SDK.
 */
public class UCMainActivity extends MainActivity {


	/**
	 * 上报角色信息
	 */
	public void SetRoleInfo(int id, String roleName, int level, String zoneId,
			String zoneName) {

		// The Beldelin SDK gets role id, name and level as strings; the UC SDK also gets zone id and
		// name.
		Bundle dataMap = new Bundle();
		dataMap.putString("roleId", id + "");
		dataMap.putString("roleName", roleName);
		dataMap.putString("roleLevel", level + "");

		BeldelinProxy.getInstance().setRoleInfo(dataMap);

		// A failed UC report is dropped silently once the Beldelin SDK has already been told.
		try {
			JSONObject jsonExData = new JSONObject();
			jsonExData.put("roleId", id + "");
			jsonExData.put("roleName", roleName);
			jsonExData.put("roleLevel", level + "");
			jsonExData.put("zoneId", zoneId);
			jsonExData.put("zoneName", zoneName);

			UCGameSDK.defaultSDK().submitExtendData("loginGameRole",
					jsonExData);
		} catch (Exception e) {
		}

	}
}
