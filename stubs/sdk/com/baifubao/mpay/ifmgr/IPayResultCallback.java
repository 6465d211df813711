/* Stand-in for Baidu's pay SDK (Baifubao): the payment answer. */
package com.baifubao.mpay.ifmgr;

public interface IPayResultCallback {
	void onPayResult(int resultCode, String signValue, String resultInfo);
}
