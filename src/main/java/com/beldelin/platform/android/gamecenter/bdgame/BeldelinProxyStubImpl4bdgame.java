/*
 * Implements BeldelinProxyStub for the bdgame channel on top of the DkPlatform SDK. init must run
 * before the other methods, because it assigns proxy and appKey: proxy is read by the login,
 * logout and purchase code, and appKey by onPause and onResume. Login and payment each start a
 * platform activity, and their callbacks parse a JSON reply whose state_code picks the branch. A
 * purchase first requests an order id from Beldelin.getOrder and only then opens the pay center.
 * Most lifecycle hooks only log; pause, resume and destroy also forward to the SDK.
 */
package com.beldelin.platform.android.gamecenter.bdgame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.duoku.game.DKGameSDK;
import com.duoku.platform.DkPlatform;
import com.duoku.platform.DkPlatformSettings;
import com.duoku.platform.IDKSDKCallBack;
import com.duoku.platform.ui.DKContainerActivity;
import com.duoku.platform.ui.DKPaycenterActivity;
import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinDataEntity;
import com.beldelin.platform.android.BeldelinEntity;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.BeldelinProxyStub;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter that connects the Beldelin proxy to the Duoku platform for the bdgame channel.
 */
public class BeldelinProxyStubImpl4bdgame implements BeldelinProxyStub {

	/**
	 * Set in init; methods that call through it before init has run throw a NullPointerException.
	 */
	BeldelinProxy proxy;
	/**
	 * Stays empty until init reads it from metadata, so an onPause or onResume before init passes
	 * "".
	 */
	private String appKey = "";

	/**
	 * 初始化百度支持
	 * 
	 * @param activity
	 * @param callback
	 */
	@Override
	public void init(final Activity activity, Beldelin.initCallback callback) {

		proxy = BeldelinProxy.getInstance();
		BeldelinUtil.logd("KunlunProxyStubImpl4bdgame", "init");

		boolean isLandScape = proxy.getMetaData().getBoolean("Beldelin.bdgame.isLandScape");
		// String.valueOf turns the metadata value into text even when it is not stored as a
		// string.
		String bdmbgAppID =  String.valueOf(proxy.getMetaData().get("Beldelin.bdgame.appId"));

		appKey = proxy.getMetaData().getString("Beldelin.bdgame.appKey");

		DkPlatformSettings dkPlatformSettings = new DkPlatformSettings();

		dkPlatformSettings.setGameCategory(DkPlatformSettings.GameCategory.ONLINE_Game);
		dkPlatformSettings.setAppid(bdmbgAppID);
		dkPlatformSettings.setAppkey(appKey);

		// 游戏方向设置
		dkPlatformSettings
				.setOrient(isLandScape ? DkPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE
						: DkPlatformSettings.SCREEN_ORIENTATION_PORTRAIT);

		DkPlatform.init(activity, dkPlatformSettings);

		// Registers the floating-window callback once during init, so it is in place for the whole
		// session.
		DkPlatform.setDKSuspendWindowCallBack(new IDKSDKCallBack() {
			@Override
			public void onResponse(String sRet) {

				// stateCode stays 0 if the reply cannot be parsed, which can never match 2005, so
				// a malformed reply never triggers logout.
				int stateCode = 0;
				try {
					JSONObject object = new JSONObject(sRet);
					stateCode = object.getInt("state_code");
				} catch (Exception e) {
					BeldelinUtil.logd("KunlunProxyStubImpl4bdgame", "DKSuspendWindowCallBack error:" + e.getMessage());
				}
				// CP展示处理返回信息
				BeldelinUtil.logd("KunlunProxyStubImpl4bdgame",
						"DKSuspendWindowCallBack:" + sRet);

				// 悬浮窗注销
				if(stateCode == 2005){
					// State 2005 from the floating window is passed on as a logout, but only when
					// a logout listener is registered.
					if (proxy.logoutListener!=null) {
						proxy.logoutListener.onLogout("DKSuspendWindowCallBack");
					}
				}
			}
		});
		// Completion is reported as soon as setup calls return, without waiting for any platform
		// response.
		callback.onComplete(0, "finish");
	}

	/**
	 * 登录
	 * 
	 * @param activity
	 * @param listener
	 */
	@Override
	public void doLogin(final Activity activity, final Beldelin.LoginListener listener) {

		BeldelinUtil.logd("KunlunProxyStubImpl4bdgame", "login");

		Bundle bd = new Bundle();
		// The container activity receives function code 1001 for this login request.
		bd.putInt("function_code", 1001);
		Intent i = new Intent(activity, DKContainerActivity.class);
		i.putExtras(bd);

		DkPlatform.invokeActivity(activity, i, new IDKSDKCallBack() {
			@Override
			public void onResponse(String s) {

				BeldelinUtil.logd("KunlunProxyStubImpl4bdgame", "login onResponse");
				// These defaults survive a JSONException. Fields parsed before a missing key keep
				// their values, e.g. a reply with state_code 1021 but no user_id still takes the
				// success branch with an empty uid.
				int stateCode = 0;
				String userId = "";
				String userSessionId = "";
				try {
					JSONObject object = new JSONObject(s);
					stateCode = object.getInt("state_code");
					userId = object.getString("user_id");
					userSessionId = object.getString("user_sessionid");
				} catch (JSONException e) {
					BeldelinUtil.logd("KunlunProxyStubImpl4bdgame", "login error:" + e.getMessage());
				}
				// Only 1021, 1106 and 1004 are handled; any other state code leaves the listener
				// without a callback.
				if (1021 == stateCode) {// 登陆成功

					List<String> oblist = new ArrayList<String>();
					oblist.add("appid\":\"" + proxy.getMetaData().get("Beldelin.bdgame.appId"));
					oblist.add("uid\":\"" + userId );
					oblist.add("token\":\"" + userSessionId);
					String entityString = BeldelinUtil.listToJson(oblist);
					// The progress dialog is hidden inside the RegistListener below, once
					// thirdPartyLogin finishes.
					BeldelinToastUtil.showProgressDialog(activity, "", "加载中……");
					Beldelin.thirdPartyLogin(activity,
							entityString,
							"bdgame",
							Beldelin.DEBUG_MODE,
							new Beldelin.RegistListener() {

								@Override
								public void onComplete(int state, String msg, BeldelinEntity entity) {
									BeldelinToastUtil.hideProgressDialog();
									listener.onComplete(state, msg, entity);
								}
							});
					
				} else if (1106 == stateCode) {// 取消登陆

					if (null != listener) {
						listener.onComplete(-102, "取消登录", null);
					}
					
				} else if (1004 == stateCode) {// 登陆失败
					if (null != listener) {
						listener.onComplete(-101, "登录失败", null);
					}
					// A failed login also fires the logout listener with reason "session", after
					// the login listener has been told.
					if (proxy.logoutListener!=null) {
						proxy.logoutListener.onLogout("session");
					}
				}

			}
		});
	}

	/**
	 * reLogin
	 * 
	 * @param activity
	 * @param listener
	 */
	@Override
	public void reLogin(Activity activity, Beldelin.LoginListener listener) {

		BeldelinUtil.logd("KunlunProxyStubImpl4bdgame", "reLogin");

		// The platform session is ended first, then the logout listener is told, then the login
		// screen opens again through doLogin.
		DkPlatform.doDKUserLogout();

		if (proxy.logoutListener!=null) {
			proxy.logoutListener.onLogout("success");
		}

		doLogin(activity, listener);
	}

	/**
	 * 退出
	 * 
	 * @param activity
	 * @param ecb
	 */
	@Override
	public void exit(final Activity activity, final Beldelin.ExitCallback ecb) {

		BeldelinUtil.logd("KunlunProxyStubImpl4bdgame", "exit");

		// No platform exit dialog is shown; the game is told directly to exit without a dialog.
		ecb.onNodialog();
	}

	/**
	 * 充值
	 */
	@Override
	public void purchase(final Activity activity, final String payDesc, final int amount, final int exchangeRatio, String cpOrderId, final Beldelin.PurchaseDialogListener listener) {
		
		BeldelinUtil.logd("KunlunProxyStubImpl4bdgame", "purchase:" + payDesc + "," + amount + "," + exchangeRatio + "," + cpOrderId);

		// The purchase is prepared with the order id and listener before the server order is
		// requested.
		Beldelin.prepareSingleChannelPurchase(activity, cpOrderId, listener);
		
		// Hidden again on every getOrder outcome when the callback runs.
		BeldelinToastUtil.showProgressDialog(activity, "", "加载中……");
		
		Beldelin.getOrder("bdgame", new Beldelin.GetOrderListener() {
			
			@Override
			public void onComplete(int state, String msg, final BeldelinDataEntity entity) {

				BeldelinToastUtil.hideProgressDialog();

				if (state == 0) {

					String result = entity.getData();
					try {

						JSONObject json = BeldelinUtil.parseJson(result);
						// A reply without order_id throws JSONException and ends in the
						// order-failure branch.
						final String orderId = json.getString("order_id");

						// The pay center is started on the activity's UI thread.
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {

								// Integer division drops any remainder, e.g. 650 gives 6 and 99
								// gives 0.
								final int cpAmount = amount/100;
								// The description joins the order id and the app id with three
								// underscores, e.g. order "A1" and app id 123 give "A1___123".
								final String cpPayDesc = orderId + "___" + proxy.getMetaData().get("Beldelin.bdgame.appId");
								final String cpExchangeRatio = String.valueOf(exchangeRatio);
								final String cpGameBiName = proxy.getMetaData().getString("Beldelin.bdgame.gameCoinsName");

								Bundle bd = new Bundle();
								bd.putInt("function_code", 2001);
								bd.putString("cp_amount", String.valueOf(cpAmount));
								bd.putString("cp_exchange_ratio", cpExchangeRatio);
								bd.putString("cp_order_id", orderId);
								bd.putString("cp_pay_desc", cpPayDesc);
								bd.putString("cp_gamebi_name", cpGameBiName);
								
								Intent i = new Intent(activity, DKPaycenterActivity.class);
								i.putExtras(bd);

								DkPlatform.invokeActivity(activity, i, new IDKSDKCallBack() {

									@Override
									public void onResponse(String s) {
										try {

											JSONObject object = new JSONObject(s);
											int stateCode = object.getInt("state_code");
											String message = object.getString("message");
											String cp_order_id = object.optString("cp_order_id");
											// State 0 shows a toast and reports the order id to
											// the proxy's purchase listener; -1 only shows a
											// toast.
											if(stateCode == 0)//支付成功
											{
												BeldelinToastUtil.showMessage(activity, "充值完成");
												if (proxy.purchaseListener != null) {
													proxy.purchaseListener.onComplete(0, orderId);
												}
											}
											else if (stateCode == -1)
											{
												BeldelinToastUtil.showMessage(activity, "充值关闭");
											}

											BeldelinUtil.logd("KunlunProxyStubImpl4bdgame",
													"bdgame purchase finish:"
															+ stateCode + "|" + message + "|" + cp_order_id);

											// Reached for every parsed state code, so the dialog
											// listener gets 0 even when the payment did not
											// succeed.
											listener.onComplete(0, "bdgame purchase close");
											
										} catch (Exception e) {
											BeldelinUtil.logd("KunlunProxyStubImpl4bdgame", "bdgame purchase error:" + e.getMessage());
											// A reply that cannot be parsed, or lacks state_code
											// or message, is reported as -1.
											listener.onComplete(-1, "bdgame purchase error");
										}
									}
								});
								
							}
						});
						
					} catch (JSONException e) {

						BeldelinToastUtil.showMessage(activity, "生成订单失败，请稍后再试");
						listener.onComplete(-1, "生成订单失败，请稍后再试");
					}
				} else {

					// A failed order request passes the server's state and message straight
					// through.
					BeldelinToastUtil.showMessage(activity, msg);
					listener.onComplete(state, msg);
				}
			}
		});
		
	}

	/**
	 * 生命周期Activity
	 * 
	 * @param activity
	 */
	@Override
	public void onCreate(Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4bdgame", "onCreate");
	}

	@Override
	public void onStop(Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4bdgame", "onStop");
	}

	@Override
	public void onRestart(Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4bdgame", "onRestart");
	}

	@Override
	public void onPause(Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4bdgame", "onPause");
		// Forwards the pause to the SDK with the appKey stored by init.
		DKGameSDK.onPause(activity,appKey);
	}

	@Override
	public void onResume(Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4bdgame", "onResume");
		DKGameSDK.onResume(activity,appKey);
	}

	@Override
	public void onDestroy(Activity activity) {

		BeldelinUtil.logd("KunlunProxyStubImpl4bdgame", "onDestroy");
		// Releases the platform's resources for this activity.
		DkPlatform.destroy(activity);
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		BeldelinUtil.logd("KunlunProxyStubImpl4bdgame", "onActivityResult: requestCode="+requestCode+",resultCode="+resultCode+",data="+data);
	}
}
