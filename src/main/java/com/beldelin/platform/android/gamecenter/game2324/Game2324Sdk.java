/*
 * Wraps the Game2324Manager SDK for init, login, logout and payment. init saves the app and CP ids
 * in a private preferences file. login reads those ids back to build a session string and passes
 * it to Beldelin.thirdPartyLogin. pay starts a recharge whose callback shows a toast and then
 * closes the purchase. init should run before login; otherwise both ids read back as the default
 * 0.
 */
package com.beldelin.platform.android.gamecenter.game2324;

import android.content.Context;
import android.content.SharedPreferences;

import com.jiubang.game2324.Game2324Manager;
import com.jiubang.game2324.InitCallBack;
import com.jiubang.game2324.LoginCallBack;
import com.jiubang.game2324.RechargeCallBack;
import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;

import java.util.ArrayList;
import java.util.List;

public class Game2324Sdk {

	public static void init(Context context, int appId, int cpId, InitCallBack listener) {
		SharedPreferences prefs = context.getSharedPreferences("beldelin.2324.auth.pref.key", Context.MODE_PRIVATE);
		// The ids go into the same preferences name that login reads, so login can build its
		// session without being handed them again.
		prefs.edit().putInt("gameId", appId).putInt("cpId", cpId).commit();
		Game2324Manager.getInstance().Init(context, appId, cpId, listener);
	}

	public static void login(final Context context, final boolean delegate, final Beldelin.RegistListener listener) {
		final SharedPreferences prefs = context.getSharedPreferences("beldelin.2324.auth.pref.key", Context.MODE_PRIVATE);
        Game2324Manager.getInstance().Login(context,new LoginCallBack() {
	       	@Override
	       	public void callback(int code, String userId, String session) {
		       	// Only code 1 counts as success. Every other code is reported to the listener as
		       	// -101 and Beldelin.thirdPartyLogin is not called.
		       	if(code==1){
					List<String> tempList=new ArrayList<String>();
					// Each entry is a key\":\"value fragment with its outer quotes left off, e.g.
					// uid\":\"42 for user 42. BeldelinUtil.listToJson turns the list into the
					// final session string, with "2324" naming the platform.
					tempList.add("cpid\":\""+prefs.getInt("cpId", 0));
					tempList.add("appid\":\""+prefs.getInt("gameId", 0));
					tempList.add("uid\":\""+userId);
					tempList.add("token\":\""+session);
					String sessionJson = BeldelinUtil.listToJson(tempList);
					Beldelin.thirdPartyLogin(context,sessionJson,"2324",delegate,listener);
				}
				else{
					//登录失败

					listener.onComplete(-101, "登录失败", null);
				}
			}
       	});
	}
	
	public static void logout() {
		Game2324Manager.getInstance().ClearUserInfo();

	}
	
	public static void pay(final Context context, float amount, String extra) {
		Game2324Manager.getInstance().Recharge(context, amount, new RechargeCallBack() {
			
			@Override
			public void callback(String orderId) {
				// A null or empty order id counts as a failed recharge; either branch only shows a
				// toast.
				if(orderId!=null&&orderId.length()>0){
					BeldelinToastUtil.showMessage(context, "获取订单" + orderId);
				}
				else{
					BeldelinToastUtil.showMessage(context, "充值失败");
				}
				// Runs after both branches, so the purchase flow is closed whether or not an order
				// id came back.
				Beldelin.purchaseClose("game2324 onPaymentCompleted");
			}
		}, extra);
	}
}
