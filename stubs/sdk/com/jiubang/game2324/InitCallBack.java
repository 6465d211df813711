/* Stand-in for the 2324 game SDK: the init answer, 1 when it took the ids. */
package com.jiubang.game2324;

public interface InitCallBack {
	void callback(int code);
}
