/* Stand-in for Baidu's game SDK: the answer of a sign-in, payment or identity call. */
package com.baidu.game.adapter;

public interface BdGameCallbackListener<T> {
	void callback(int code, T data);
}
