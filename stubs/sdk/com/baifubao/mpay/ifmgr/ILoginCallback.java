/* Stand-in for Baidu's pay SDK (Baifubao): the sign-in answer. */
package com.baifubao.mpay.ifmgr;

public interface ILoginCallback {
	void onCallBack(int retCode, String userName, long userId, String extraMsg);
}
