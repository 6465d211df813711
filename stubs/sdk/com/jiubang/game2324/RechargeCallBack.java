/* Stand-in for the 2324 game SDK: the recharge answer, the order id when paid. */
package com.jiubang.game2324;

public interface RechargeCallBack {
	void callback(String orderId);
}
