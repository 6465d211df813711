/* Stand-in for the 2324 game SDK: the sign-in answer, 1 on success. */
package com.jiubang.game2324;

public interface LoginCallBack {
	void callback(int code, String userId, String session);
}
