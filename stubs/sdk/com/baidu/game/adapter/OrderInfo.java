/* Stand-in for Baidu's game SDK: the order that a payment made. */
package com.baidu.game.adapter;

public class OrderInfo {
	public final String cpOrderId;

	OrderInfo(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}
}
