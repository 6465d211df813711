/*
 * Holds shared constants: a plugin-name map built by PluginNameMap, plus the names of three
 * plugins.
 */
package com.beldelin.platform.android.gamecenter.huawei;

import java.util.HashMap;

public class Constant {
	public final static HashMap<String, String> allPluginName = new PluginNameMap();
	public static final String HWID_PLUS_NAME = "hwIDOpenSDK";
	public static final String HiAnalytics_PLUS_NAME = "HiAnalytics";
	public static final String HuaweiPayPlugin = "HuaweiPaySDK";
}
