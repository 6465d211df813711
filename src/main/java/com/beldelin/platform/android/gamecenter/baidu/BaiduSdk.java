/*
 * Wraps a login and payment SDK behind three static calls that share one preferences file. init
 * must run first: it stores appid and appkey there and starts the SDK. login and pay read both
 * values back, and if they were never stored they get empty strings. login signs appid, appkey and
 * a timestamp with the MD5 helper, and on success passes a JSON entity to
 * Beldelin.thirdPartyLogin. pay signs its order parameters with appkey, checks the returned
 * signature on success, and ends every result with Beldelin.purchaseClose.
 */
package com.beldelin.platform.android.gamecenter.baidu;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.baifubao.mpay.ifmgr.ILoginCallback;
import com.baifubao.mpay.ifmgr.IPayResultCallback;
import com.baifubao.mpay.ifmgr.SDKApi;
import com.baifubao.mpay.tools.PayRequest;
import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * 百度助手的Sdk管理类
 */
public class BaiduSdk {
	/**
	 * MD5加密
	 * @param s 源字符串
	 * @return MD5加密后的字符串
	 */
	public static String MD5(String s) {
		// If the MD5 algorithm is unavailable, the method returns an empty string and does not
		// throw.
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

		// Each char is cast to one byte, so only its low 8 bits reach the digest, e.g. 'A' (0x41)
		// becomes 0x41.
		char[] c = s.toCharArray();
		byte[] b = new byte[c.length];
		for (int i = 0; i < c.length; i++) {
			b[i] = (byte) c[i];
		}
		byte[] result = digest.digest(b);
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < result.length; i++) {
			// Masking maps the signed byte into 0..255 before it is turned into hex.
			int a = result[i] & 0xff;
			// Values below 0x10 get a leading zero so each byte takes two characters, e.g. 0x0a
			// gives "0a" rather than "a"; the result is always 32 hex characters.
			if (a < 0x10)
				buf.append("0");
			buf.append((Integer.toHexString(a)));
		}
		return buf.toString();
	}
	/**
	 * 初始化
	 * @param context
	 * @param debug
	 * @param appid
	 * @param appkey
	 */
	public static void init(Context context, boolean debug, String appid, String appkey) {
		// commit writes synchronously, so the values are stored before the SDK starts and before
		// any later login or pay reads them.
		context.getSharedPreferences("beldelin.baidu.auth.pref.key", 0)
				.edit()
				.putString("appid", appid)
				.putString("appkey", appkey)
				.commit();
		// The context must be an Activity or the cast throws; debug true passes 0 to the SDK and
		// false passes 1.
		SDKApi.init((Activity) context, debug ? 0 : 1, appid);
	}

	/**
	 * 登录
	 * @param context
	 * @param debug
	 * @param ls
	 */
	public static void login(final Context context, final boolean debug, final Beldelin.RegistListener ls) {
		SharedPreferences settings2 = context.getSharedPreferences("beldelin.baidu.auth.pref.key", 0);
		final String appid = settings2.getString("appid", "");
		final String appkey = settings2.getString("appkey", "");

		// The same millisecond timestamp goes into the signature and into the "time" field of the
		// login entity, so the two stay consistent.
		final String timestamp = "" + System.currentTimeMillis();
		// 校验请求参数
		String sign = MD5(appid + appkey + timestamp);

		// 调用登录方法
		SDKApi.loginUI((Activity) context, appid, timestamp, sign, new ILoginCallback() {
			/**
			 * 登录接口回调函数
			 */
			@Override
			public final void onCallBack(int retCode, String userName, long userId,
										 String extraMsg) {

				// 34950 signs in; any other return code, a cancel among them, reports a failure.
				if (retCode == 34950) { // 登录成功

					// Each entry is a key and its value joined by a quote-colon-quote separator,
					// and listToJson assembles the list into the entity string.
					List<String> oblist = new ArrayList<String>();
					oblist.add("appid\":\"" + appid);
					oblist.add("uid\":\"" + userId);
					oblist.add("token\":\"" + extraMsg);
					oblist.add("time\":\"" + timestamp);
					oblist.add("username\":\"" + userName);
					String entityString = BeldelinUtil.listToJson(oblist);
					Beldelin.thirdPartyLogin(context, entityString,"baidu", debug, ls);
				} else { // 登录失败

					// Any failure code is reported as -101 with the code in brackets, e.g. retCode
					// 5 gives "[5][登录失败]".
					ls.onComplete(-101, "["+retCode+"][登录失败]", null);
				}
			}
		});
	}

	/**
	 * 支付
	 * @param context
	 * @param waresId
	 * @param price
	 * @param exOrderNo
	 * @param notifyUrl
	 */
	public static void pay(final Context context, int waresId, int price, String exOrderNo, String notifyUrl) {
		// A price of zero or less does nothing at all: no payment UI, no toast and no
		// purchaseClose.
		if (price > 0) {
			SharedPreferences settings2 = context.getSharedPreferences("beldelin.baidu.auth.pref.key", 0);
			final String appid = settings2.getString("appid", "");
			final String appkey = settings2.getString("appkey", "");

			// 生成下单所需要的Url参数串
			PayRequest bfbPayRequest = new PayRequest();
			bfbPayRequest.addParam("notifyurl", notifyUrl);
			bfbPayRequest.addParam("appid", appid);
			bfbPayRequest.addParam("waresid", waresId);
			bfbPayRequest.addParam("exorderno", exOrderNo);
			bfbPayRequest.addParam("price", price);
			bfbPayRequest.addParam("cpprivateinfo", "");
			// 使用app密钥保证url参数串的正确性
			String urlParams = bfbPayRequest.genSignedUrlParamString(appkey);
			SDKApi.startPay((Activity) context, urlParams,
					new IPayResultCallback() {

						@Override
						public void onPayResult(int resultCode, String signValue,
												String resultInfo) {

							// 1001 is checked against the signature, 1003 is treated as a cancel,
							// and every other code falls into the failure branch.
							switch (resultCode) {
								case 1001:
									if (null == signValue) {
										BeldelinToastUtil.showMessage(context,
												"没有签名值，充值失败");
									}
									// CP可以验签下发的签名值，保证安全。
									boolean verifySign = PayRequest.isLegalSign(
											signValue, resultInfo, appkey);
									// Success is shown only when isLegalSign accepts signValue and
									// resultInfo under the stored appkey.
									if (verifySign) {
										BeldelinToastUtil.showMessage(context,
												"支付成功");
									} else {
										BeldelinToastUtil.showMessage(context,
												"非法签名值，充值失败");
									}
									break;
								case 1003:

									BeldelinToastUtil.showMessage(context,
											"取消支付");
									break;
								default:
									// CP游戏在这里处理支付失败的情况
									BeldelinToastUtil.showMessage(context,
											"计费失败处理，充值失败");
									break;
							}


							// This runs after every result code, so the purchase flow closes
							// whether the payment succeeded, was cancelled or failed.
							Beldelin.purchaseClose("baidu onPaymentCompleted");
						}
					});
		}
	}
}
