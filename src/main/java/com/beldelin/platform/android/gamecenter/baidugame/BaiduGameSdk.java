/*
 * Wraps a second game SDK with static init, login, pay and identity calls. init stores apiKey and
 * appid in its own preferences file and starts the SDK, and login later reads apiKey back from
 * that file. A login result of code 1 becomes a JSON entity for Beldelin.thirdPartyLogin. pay
 * fills a PaymentInfo, shows a toast for a cancel or a completion, and always closes the purchase.
 */
package com.beldelin.platform.android.gamecenter.baidugame;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.game.adapter.BaiduGameSDK;
import com.baidu.game.adapter.BdGameCallbackListener;
import com.baidu.game.adapter.OrderInfo;
import com.baidu.game.adapter.PaymentInfo;
import com.baidu.game.adapter.UserInfo;
import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 百度游戏的Sdk管理类
 */
public class BaiduGameSdk {
	/**
	 * 初始化
	 * @param context
	 * @param apiKey
	 * @param appId
	 * @param debug
	 */
	public static void init(Context context, String apiKey, String appId, boolean debug) {
		// Written with commit so the keys exist before login reads them; login reads only apiKey.
		context.getSharedPreferences("beldelin.baidugame.auth.pref.key", Context.MODE_PRIVATE)
				.edit()
				.putString("apiKey", apiKey)
				.putString("appid", appId)
				.commit();
		// The SDK receives 0 in debug mode and 1 otherwise.
		int isDebug = 1;

		if(debug){
			isDebug = 0;
		}
		BaiduGameSDK.getInstance(context).initSDK(context, apiKey, appId, isDebug);
	}

	/**
	 * 登录
	 * @param context
	 * @param debug
	 * @param ls
	 */
	public static void login(final Context context, final boolean debug, final Beldelin.RegistListener ls) {
		final SharedPreferences settings = context.getSharedPreferences("beldelin.baidugame.auth.pref.key", Context.MODE_PRIVATE);
		
		BaiduGameSDK.getInstance(context).showLoginView(context, new BdGameCallbackListener<UserInfo>() {

			@Override
			public void callback(int code, UserInfo userInfo) {

				// Only code 1 counts as a login; every other code reports -101 with the code in
				// brackets.
				if (code==1) {

					List<String> oblist = new ArrayList<String>();
					// The "appid" field is filled from the stored apiKey value, not from the
					// stored appid.
					oblist.add("appid\":\"" + settings.getString("apiKey", ""));
					oblist.add("uid\":\"" + userInfo.getUid());
					oblist.add("token\":\"" + userInfo.getSessionId());
					String entityString = BeldelinUtil.listToJson(oblist);
					Beldelin.thirdPartyLogin(context, entityString, "baidugame", debug, ls);
				}else{
					ls.onComplete(-101, "["+code+"][登录失败]", null);
				}
			}
		});
	}

	/**
	 * 支付
	 * @param context
	 * @param amount
	 * @param serverId
	 * @param serverName
	 * @param customInfo
	 */
	public static void pay(final Context context, int amount, String serverId, String serverName, String customInfo) {
		
		PaymentInfo piminfo = new PaymentInfo();

		/**
		 * 支付金额
		 * */
		piminfo.setAmount(amount);

		/**
		 * 区服ID
		 * */
		piminfo.setServerId(serverId);

		/**
		 * 区服名称
		 */
		piminfo.setServerName(serverName);
		
		
		/**
		 * 扩展字段
		 */
		piminfo.setCustomInfo(customInfo);

		BaiduGameSDK.getInstance(context).showPayView(context, piminfo, new BdGameCallbackListener<OrderInfo>() {
			
			@Override
			public void callback(int code, OrderInfo data) {
				
				// Code 0 shows a cancel toast and, if a purchase dialog listener is registered,
				// reports -1 to it.
				if (code==0) {
					BeldelinToastUtil.showMessage(context,
							"取消充值");
					if(Beldelin.BELDELIN_PURCHASE_DIALOG_LISTENER!=null){
						Beldelin.BELDELIN_PURCHASE_DIALOG_LISTENER.onComplete(-1, "取消充值");
					}
				}
				
				// Code 1 only shows a toast; no listener is told of the completion here.
				if (code==1) {
					BeldelinToastUtil.showMessage(context,
							"充值完成");
				}

				// Runs for every code, including codes other than 0 and 1, which get no toast.
				Beldelin.purchaseClose("baiduGame onPaymentCompleted");
			}
		});
	}

	/**
	 * 实名认证
	 * @param context
	 * @param listener
     */
	public static void showIdentifyView(Context context, BdGameCallbackListener listener) {
		// Passes the caller's listener to the SDK unchanged.
		BaiduGameSDK.getInstance(context).showIdentifyView(context,listener);
	}
}
