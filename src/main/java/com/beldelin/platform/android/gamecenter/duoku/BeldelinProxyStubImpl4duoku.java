/*
 * Implements BeldelinProxyStub for the duoku channel on top of DkPlatform. init reads appId,
 * appKey, orientation and coin name from the metadata that BeldelinProxy holds, starts the SDK,
 * and registers a floating-window callback that reports logouts. Login and payment each open a
 * duoku activity and parse its JSON reply by state_code. A successful login is passed to
 * Beldelin.thirdPartyLogin, and a payment first gets an order id from Beldelin.getOrder and then
 * opens the pay center with it. The lifecycle hooks only log, except onDestroy, which shuts the
 * SDK down.
 */
package com.beldelin.platform.android.gamecenter.duoku;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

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
 * 多酷渠道包
 */
public class BeldelinProxyStubImpl4duoku implements BeldelinProxyStub {

	/**
	 * Assigned only in init, so init must run before doLogin, purchase or reLogin, which read
	 * metadata and listeners through it.
	 */
	BeldelinProxy proxy;

	@Override
	public void doLogin(final Activity activity, final Beldelin.LoginListener listener) {
		BeldelinUtil.logd("KunlunProxyStubImpl4duoku", "login");

		Bundle bundle = new Bundle();
		bundle.putInt("function_code", 1001);
		Intent intent = new Intent(activity, DKContainerActivity.class);
		intent.putExtras(bundle);
		DkPlatform.invokeActivity(activity, intent, new IDKSDKCallBack() {
			@Override
			public void onResponse(String loginRet) {
				BeldelinUtil.logd("KunlunProxyStubImpl4duoku", "login onResponse:" + loginRet);

				// If the reply cannot be parsed, stateCode stays 0. Since 0 matches no branch
				// below, the listener is then never called.
				int stateCode = 0;
				String userId = "";
				String sessionId = "";
				try {
					JSONObject json = new JSONObject(loginRet);
					stateCode = json.getInt("state_code");
					userId = json.getString("user_id");
					sessionId = json.getString("user_sessionid");
				} catch (JSONException ex) {
					BeldelinUtil.logd("KunlunProxyStubImpl4duoku", "login error:" + ex.getMessage());
				}

				// 登录成功
				if (1021 == stateCode) {
					List<String> paramList = new ArrayList<String>();
					paramList.add("appid\":\"" + proxy.getMetaData().get("Beldelin.duoku.appId"));
					paramList.add("uid\":\"" + userId);
					paramList.add("token\":\"" + sessionId);

					String syncParam = BeldelinUtil.listToJson(paramList);

					// The caller's listener gets the result only after thirdPartyLogin completes
					// on the Beldelin side, and the progress dialog is hidden just before that.
					BeldelinToastUtil.showProgressDialog(activity, "", "加载中……");
					Beldelin.thirdPartyLogin(activity, syncParam, "duoku", Beldelin.DEBUG_MODE, new Beldelin.RegistListener() {

						@Override
						public void onComplete(int code, String msg, BeldelinEntity data) {
							BeldelinToastUtil.hideProgressDialog();
							listener.onComplete(code, msg, data);
						}
					});
				} else if (1106 == stateCode) {
					// 登录界面用户点击返回按钮取消登陆
					if (listener != null) {
						listener.onComplete(-102, "取消登录", null);
					}
				} else if (1004 == stateCode) {
					// Besides reporting -101, this state also fires the logout listener with the
					// reason "session".
					if (listener != null) {
						listener.onComplete(-101, "登录失败", null);
					}

					if (proxy.logoutListener != null) {
						proxy.logoutListener.onLogout("session");
					}
				}
			}
		});
	}

	@Override
	public void exit(Activity activity, Beldelin.ExitCallback callback) {
		BeldelinUtil.logd("KunlunProxyStubImpl4duoku", "exit");
		// Calls onNodialog at once, without involving DkPlatform.
		callback.onNodialog();
	}

	@Override
	public void init(Activity activity, Beldelin.initCallback callback) {
		proxy = BeldelinProxy.getInstance();
		BeldelinUtil.logd("KunlunProxyStubImpl4duoku", "init");

		// All four settings come from metadata. appId is read with get and converted with
		// String.valueOf, so a value stored as a number also works.
		boolean isLandScape = proxy.getMetaData().getBoolean("Beldelin.duoku.isLandScape");
		String appId = String.valueOf(proxy.getMetaData().get("Beldelin.duoku.appId"));
		String appKey = proxy.getMetaData().getString("Beldelin.duoku.appKey");
		DkPlatformSettings settings = new DkPlatformSettings();
		settings.setGameCategory(DkPlatformSettings.GameCategory.ONLINE_Game);
		settings.setAppid(appId);
		settings.setAppkey(appKey);
		settings.setOrient(isLandScape ? DkPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE : DkPlatformSettings.SCREEN_ORIENTATION_PORTRAIT);
		DkPlatform.init(activity, settings);

		// 设置悬浮按钮回调
		DkPlatform.setDKSuspendWindowCallBack(new IDKSDKCallBack() {
			public void onResponse(String result) {
				// Same rule as in login: if parsing fails, stateCode stays 0, and only 2005 leads
				// to onLogout.
				int stateCode = 0;
				try {
					JSONObject json = new JSONObject(result);
					stateCode = json.getInt("state_code");
				} catch (Exception ex) {
					BeldelinUtil.logd("KunlunProxyStubImpl4duoku", "DKSuspendWindowCallBack error:" + ex.getMessage());
				}
				BeldelinUtil.logd("KunlunProxyStubImpl4duoku", "DKSuspendWindowCallBack:" + result);

				// 注销成功
				if (stateCode == 2005) {
					if (proxy.logoutListener != null) {
						proxy.logoutListener.onLogout("DKSuspendWindowCallBack");
					}
				}
			}
		});

		// Reports completion right away, once DkPlatform.init returns and the floating-window
		// callback is set.
		callback.onComplete(0, "finish");
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		BeldelinUtil.logd("KunlunProxyStubImpl4duoku", "onActivityResult: requestCode=" + requestCode + ",resultCode=" + resultCode + ",data=" + data);
	}

	@Override
	public void onCreate(Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4duoku", "onCreate");

	}

	@Override
	public void onDestroy(Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4duoku", "onDestroy");
		// Only this hook calls into the SDK; the other lifecycle methods just log.
		DkPlatform.destroy(activity);
	}

	@Override
	public void onPause(Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4duoku", "onPause");

	}

	@Override
	public void onRestart(Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4duoku", "onRestart");
	}

	@Override
	public void onResume(Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4duoku", "onResume");
	}

	@Override
	public void onStop(Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4duoku", "onStop");
	}

	@Override
	public void purchase(final Activity activity, final String productName, final int price, final int exchangerate, final String attach, final Beldelin.PurchaseDialogListener listener) {
		BeldelinUtil.logd("KunlunProxyStubImpl4duoku", "purchase:" + productName + "," + price + "," + exchangerate + "," + attach);

		// Registers the caller's listener with Beldelin before the order is requested.
		Beldelin.prepareSingleChannelPurchase(activity, attach, listener);

		BeldelinToastUtil.showProgressDialog(activity, "", "加载中……");
		Beldelin.getOrder("duoku", new Beldelin.GetOrderListener() {

			@Override
			public void onComplete(int code, String message, BeldelinDataEntity data) {
				BeldelinToastUtil.hideProgressDialog();
				// Any nonzero code skips the pay center: the server message is shown and passed to
				// the listener with that code.
				if (code == 0) {
					String cpOrderId = "";
					String dataStr = data.getData();
					try {
						JSONObject obj = BeldelinUtil.parseJson(dataStr);
						// A reply without order_id ends the purchase with -1 before any pay UI
						// opens.
						cpOrderId = obj.getString("order_id");
					} catch (JSONException ex) {
						BeldelinToastUtil.showMessage(activity, "生成订单失败，请稍后再试");
						listener.onComplete(-1, "生成订单失败，请稍后再试");
						return;
					}

					final String orderId = cpOrderId;

					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Integer division drops the remainder, so a price of 650 gives a
							// cp_amount of "6".
							final int cpAmount = price / 100;// 以元为单位

							// The order id and app id are joined with three underscores, so order
							// A100 with appId 12345 becomes "A100___12345".
							String payDesc = orderId + "___" + proxy.getMetaData().get("Beldelin.duoku.appId");
							Bundle bundle = new Bundle();
							bundle.putInt("function_code", 2001);
							bundle.putString("cp_amount", cpAmount + "");
							bundle.putString("cp_exchange_ratio", exchangerate + "");// 游戏币与货币的汇率
							bundle.putString("cp_order_id", orderId);// cp内部的订单号
							bundle.putString("cp_pay_desc", payDesc);// 购买的商品描述
							bundle.putString("cp_gamebi_name", proxy.getMetaData().getString("Beldelin.duoku.gameCoinsName"));// 游戏币的名称

							Intent intent = new Intent(activity, DKPaycenterActivity.class);
							intent.putExtras(bundle);
							DkPlatform.invokeActivity(activity, intent, new IDKSDKCallBack() {
								@Override
								public void onResponse(String result) {
									// 处理计费中心返回的信息中购买结果。
									try {
										JSONObject json = new JSONObject(result);
										int stateCode = json.getInt("state_code");
										String message = json.getString("message");
										String cpNo = json.optString("cp_order_id");
										// On success, purchaseListener gets the order id from
										// getOrder, not the cp_order_id echoed in the reply.
										if (stateCode == 0) {
											BeldelinToastUtil.showMessage(activity, "充值完成");
											if (proxy.purchaseListener != null) {
												proxy.purchaseListener.onComplete(0, orderId);
											}
										} else if (stateCode == -1) {
											BeldelinToastUtil.showMessage(activity, "充值关闭");
										}

										BeldelinUtil.logd("KunlunProxyStubImpl4duoku", "duoku purchase finish:" + stateCode + "|" + message + "|" + cpNo);

										// Any reply that parses ends with code 0, whatever its
										// state_code. So 0 here means the pay center closed, not
										// that payment succeeded.
										listener.onComplete(0, "duoku purchase close");
									} catch (Exception ex) {
										BeldelinUtil.logd("KunlunProxyStubImpl4duoku", "duoku purchase error:" + ex.getMessage());
										// Only a reply that cannot be parsed gives the listener
										// -1.
										listener.onComplete(-1, "duoku purchase error");
									}
								}
							});
						}
					});
				} else {
					BeldelinToastUtil.showMessage(activity, message);
					listener.onComplete(code, message);
				}
			}
		});
	}

	@Override
	public void reLogin(Activity activity, Beldelin.LoginListener listener) {
		BeldelinUtil.logd("KunlunProxyStubImpl4duoku", "reLogin");

		// Logs out of duoku and notifies logoutListener with "success" before starting a new
		// login, so the game resets its session first.
		DkPlatform.doDKUserLogout();
		if (proxy.logoutListener != null) {
			proxy.logoutListener.onLogout("success");
		}

		doLogin(activity, listener);
	}
}
