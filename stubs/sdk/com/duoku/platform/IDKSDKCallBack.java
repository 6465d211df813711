/* Stand-in for the Duoku platform SDK: the answer of a platform screen, as JSON. */
package com.duoku.platform;

public interface IDKSDKCallBack {
	void onResponse(String result);
}
