/* Stand-in for kkkwan's login and pay web SDK: the answer of its account screen. */
package com.kkkwan.loginpayweb.callback;

public interface AccountCallbackListener {
	void onCallback(int code, String uid);
}
