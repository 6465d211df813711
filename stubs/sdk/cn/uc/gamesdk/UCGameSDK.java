/* Stand-in for UC's game SDK (a sign-in service, not rebuilt): keeps and prints the extend data
 * that the game submits. */
package cn.uc.gamesdk;

import org.json.JSONObject;

public class UCGameSDK {
	private static final UCGameSDK sdk = new UCGameSDK();
	public static String lastType;
	public static JSONObject lastData;

	public static UCGameSDK defaultSDK() {
		return sdk;
	}

	public void submitExtendData(String type, JSONObject data) {
		lastType = type;
		lastData = data;
		System.out.println("sdk> UCGameSDK.submitExtendData " + type + " " + data);
	}
}
