/* Stand-in for Baidu's pay SDK (Baifubao): builds an order's parameters and signs them with the
 * app key (MD5 of the parameters and the key). */
package com.baifubao.mpay.tools;

import com.beldelin.platform.android.BeldelinUtil;

public class PayRequest {
	private final StringBuilder params = new StringBuilder();

	public void addParam(String key, Object value) {
		params.append(params.length() == 0 ? "" : "&").append(key).append('=').append(value);
	}

	public String genSignedUrlParamString(String appkey) {
		return params + "&sign=" + md5(params + appkey);
	}

	public static boolean isLegalSign(String sign, String info, String appkey) {
		return sign != null && sign.equals(md5(info + appkey));
	}

	public static String md5(String s) {
		return BeldelinUtil.md5(s);
	}
}
