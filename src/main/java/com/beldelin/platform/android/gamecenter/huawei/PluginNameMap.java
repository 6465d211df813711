package com.beldelin.platform.android.gamecenter.huawei;

import java.util.HashMap;

/** Names of the Huawei plugins, each under its own fixed identifier. */
public class PluginNameMap extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;

	/**
	 * Each name maps to itself, so the map serves as a lookup of these three names.
	 */
	public PluginNameMap() {
		put(Constant.HWID_PLUS_NAME, Constant.HWID_PLUS_NAME);
		put(Constant.HiAnalytics_PLUS_NAME, Constant.HiAnalytics_PLUS_NAME);
		put(Constant.HuaweiPayPlugin, Constant.HuaweiPayPlugin);
	}
}
