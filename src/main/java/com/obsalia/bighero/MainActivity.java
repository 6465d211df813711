/*
 * Hosts the Unity player inside a NativeActivity and serves as the Java side that Unity calls for
 * login, server list, server choice, purchase, exit, clipboard and scheduled notifications.
 * onCreate builds the player but attaches its view only once the Beldelin SDK init callback fires,
 * then checks for an app update. Each SDK result is turned into a JSON map by UnitySendMessage and
 * sent to Unity, always carrying "op" and "result". The lifecycle overrides forward each event to
 * both the player and the SDK proxy. The static activity field is how the anonymous callbacks and
 * dialogs reach the instance.
 */
package com.obsalia.bighero;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NativeActivity;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinEntity;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.BeldelinServerListEntity;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;
import com.beldelin.platform.android.BeldelinVersionEntity;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Activity that hosts the Unity player and bridges Unity calls to the Beldelin SDK; results go back
 * to Unity as JSON through UnitySendMessage.
 */
public class MainActivity extends NativeActivity {

	/**
	 * Set in onCreate before SDK init starts, so the callbacks and dialogs that use it always find
	 * the most recently created instance.
	 */
	public static MainActivity activity;
	protected UnityPlayer mUnityPlayer;

	// Setup activity layout
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set, which here happens
		// only later in the init callback.
		requestWindowFeature(Window.FEATURE_CONTEXT_MENU);
		super.onCreate(savedInstanceState);
		// Undoes the surface claim that NativeActivity.onCreate makes on the window, so drawing
		// goes through the UnityPlayer view instead.
		getWindow().takeSurface(null);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		getWindow().setFormat(PixelFormat.RGB_565);

		mUnityPlayer = new UnityPlayer(this);
		// A missing "hide_status_bar" setting counts as true, so the window is fullscreen by
		// default.
		if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// A missing "gles_mode" setting falls back to 1.
		int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
		mUnityPlayer.init(glesMode, false);
		activity = this;
		// 请求初始化
		BeldelinProxy.getInstance().init(this, new Beldelin.initCallback() {

			@Override
			public void onComplete(int retCode, Object obj) {
			
				// The player view is attached whatever retCode init reports, so the game shows
				// even when SDK init fails.
				View playerView = mUnityPlayer.getView();
				setContentView(playerView);
				playerView.requestFocus();
				// The version check is posted to the UI thread because the dialog or download it
				// may start needs that thread.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// 此处检测版本更新
						Beldelin.checkVersion(MainActivity.this.getPackageName(),
								new Beldelin.CheckVersionListListener() {
									public void onComplete(
											int retCode,
											String retMsg,
											final BeldelinVersionEntity kve) {
										// Any nonzero retCode skips the update check, and the game
										// simply runs.
										if (retCode == 0) {

											final String newVersion = kve
													.getLastVersion();
											final String update_url = kve
													.getUpdateUrl();
											final boolean force_update = kve
													.getForceUpdate();
											// 获取当前版本
											String curVersion = BeldelinUtil
													.getApplicationVersion(activity);
											// 判断版本是否更新
											if (isNewVersion(curVersion,
													newVersion)) {
												Bundle metaData = BeldelinProxy
														.getInstance()
														.getMetaData();
												// Without a Beldelin.channel meta-data entry the build
												// counts as Channel.KL.
												String channel = metaData
														.containsKey("Beldelin.channel") ? metaData
														.getString("Beldelin.channel")
														: Channel.KL;
												// For these two channels, a newer version shows a
												// dialog that cannot be cancelled, and its only
												// button ends the activity and the process.
												if (channel.equals(
														Channel.WDJ)
														|| channel
																.equals(Channel.DORREVIK)) {
													// 渠道为豌豆荚和当乐时提示用户前往应用商店下载最新版本
													activity.runOnUiThread(new Runnable() {

														@Override
														public void run() {

															new AlertDialog.Builder(
																	activity)
																	.setTitle(
																			"请前往应用商店下载新版本："
																					+ newVersion)
																	.setPositiveButton(
																			"确定",
																			new DialogInterface.OnClickListener() {
																				@Override
																				public void onClick(
																						DialogInterface dialog,
																						int which) {
																					MainActivity.this
																							.finish();
																					System.exit(0);
																				}
																			})

																	.setCancelable(
																			false)
																	.create()
																	.show();
														}
													});

												} else {
													// Every other channel downloads the new APK through
													// the SDK, which reports progress through
													// onChangeStat.
													Beldelin.downloadApk(
															activity,
															newVersion,
															update_url,
															false,
															new Beldelin.DownloadListener() {
																@Override
																public void onChangeStat(
																		int stat,
																		String reason) {
																	BeldelinUtil
																			.logd("Beldelin DownloadListener stat:",
																					stat
																							+ "|"
																							+ reason);

																	// On stat -101 the update URL is opened in a view
																	// intent.
																	if (stat == -101) {
																		// 前往升级地址
                                                                        Uri uri = Uri.parse(update_url);
                                                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                                        activity.startActivity(intent);
																	}
																	// 强制更新时下载出错则关闭游戏
																	if (force_update
																			&& stat < 0) {
																		MainActivity.this
																				.finish();
																	}
																}
															});
												}

											}
										}
									}
								});
					}
				});

			}

		});
	}

	// Quit Unity
	@Override
	protected void onDestroy() {
		// Unity is shut down before the SDK proxy and before super.onDestroy.
		mUnityPlayer.quit();
		BeldelinProxy.getInstance().onDestroy(this);
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The player pauses after super.onPause, and the SDK hears of the pause after that.
		mUnityPlayer.pause();
		BeldelinProxy.getInstance().onPause(this);
	}

	@Override
	protected void onRestart() {
        super.onRestart();
		BeldelinProxy.getInstance().onRestart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mUnityPlayer.resume();
		BeldelinProxy.getInstance().onResume(this);
	}

    @Override
    protected void onStop() {
        super.onStop();
        BeldelinProxy.getInstance().onStop(this);

    }
	/**实现onActivityResult方法*/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Activity results go to the SDK proxy, which may have started an activity for login or
		// payment.
		BeldelinProxy.getInstance().onActivityResult(this, requestCode, resultCode, data);

	}

	/** Notify Unity of the focus change. */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Unity pauses and resumes rendering or input according to window focus.
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	/**
	 * 比较版本号是否更新
	 */
	private boolean isNewVersion(String curVer, String chkVer) {
		boolean ret = false;
		do {
			String[] curV = curVer.split("\\.");
			String[] chkV = chkVer.split("\\.");

			int v0 = curV.length > 0 ? parseInt(curV[0]) : 0;
			int v1 = curV.length > 1 ? parseInt(curV[1]) : 0;
			int v2 = curV.length > 2 ? parseInt(curV[2]) : 0;

			int c0 = chkV.length > 0 ? parseInt(chkV[0]) : 0;
			int c1 = chkV.length > 1 ? parseInt(chkV[1]) : 0;
			int c2 = chkV.length > 2 ? parseInt(chkV[2]) : 0;

			if (c0 > v0) {
				ret = true;
				break;
			} else if (c0 < v0) {
				break;
			}
			if (c1 > v1) {
				ret = true;
				break;
			} else if (c1 < v1) {
				break;
			}
			if (c2 > v2) {
				ret = true;
				break;
			} else if (c2 < v2) {
				break;
			}
		} while (false);
		return ret;
	}

	/**
	 * Returns 0 for any text Integer.parseInt rejects, such as "beta", a null or an
	 * out-of-int-range number, so "1.2.beta" compares as 1.2.0.
	 */
	private int parseInt(String val) {
		int ret = 0;
		try {
			ret = Integer.parseInt(val);
		} catch (Exception e) {
		}
		return ret;
	}
	/**
	 * Shorthand for an operation with result 0 and no extra fields.
	 */
	protected void UnitySendMessage(Operation op) {
		UnitySendMessage(op, 0);
	}

	/**
	 * args must alternate key and value, so an odd count throws. "result" and "op" are put last,
	 * so they replace any pair using those keys.
	 */
	protected void UnitySendMessage(Operation op, int result, Object... args) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < args.length; i += 2) {
			map.put(args[i].toString(), args[i + 1]);
		}
		map.put("result", result);
		map.put("op", op.value());
		// The JSON goes to the SDKHandler method of the Unity GameObject named "SDK".
		UnityPlayer.UnitySendMessage("SDK", "SDKHandler",
				new JSONObject(map).toString());
	}

	@SuppressLint("NewApi")
	public void Copy(final String text) {// 复制到剪贴板
		// The clipboard is touched only on the UI thread, since Unity calls this from its own
		// thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					// The copied text serves as both the clip label and its content.
					ClipData mClipData = ClipData.newPlainText(text, text);
					cmb.setPrimaryClip(mClipData);
				} else {
					android.text.ClipboardManager cmb = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(text);
				}
			}
		});
	}

	/**
	 * 初始化接口
	 */
	public void Init() {
		
	}

	/**
	 * 登录接口
	 */
	private Beldelin.LoginListener loginListener;
	/**
	 * Each call replaces the logout listener and stores the login listener that ShowUserCenter
	 * reuses, so Login must run first.
	 */
	public void Login() {
		
		// 登出回调接口
		BeldelinProxy.getInstance().setLogoutListener(new Beldelin.LogoutListener(){

			@Override
			public void onLogout(Object arg0) {
				// A logout shows a toast and sends OpLogout with result 0.
				BeldelinToastUtil.showMessage(activity, "用户已退出登录");
				 UnitySendMessage(Operation.OpLogout);
			}
		});
		// 进入登录界面
		BeldelinProxy.getInstance().doLogin(this,
				loginListener = new Beldelin.LoginListener() {
					@Override
					public void onComplete(int errorCode, String message,
							final BeldelinEntity result) {
						// On success, a new user first triggers initAd, and then Unity gets
						// OpLogin with the klsso and klperson values.
						if (errorCode == 0) {
							// 判断是否新用户
							if (result.getIsNewUser()) {
								// 向渠道上报激活数据
								Beldelin.initAd(MainActivity.activity,
										MainActivity.this.getPackageName());
							}
							 UnitySendMessage(Operation.OpLogin, errorCode, "klsso", result.getKLSSO(), "klperson", result.getKLPERSON());
						} else 
						{
							// Only positive error codes show the SDK message; every nonzero code
							// sends OpLoginSDK with result 0.
							if (errorCode > 0) {
								BeldelinToastUtil.showMessage(activity,
										message);
							}
							UnitySendMessage(Operation.OpLoginSDK);
						}
					}

				});
	}

	/**
	 * 服务器列表接口
	 */
	public void GetServerList() {
		// The raw result string goes to Unity as "servers" and the parsed list is ignored; on an
		// error code the message goes as "error".
		Beldelin.getServerList(this, new Beldelin.GetServerListListener() {

			@Override
			public void onComplete(

			int error, String message,
					ArrayList<BeldelinServerListEntity> list, final String result) {
				if (error == 0) {
					UnitySendMessage(Operation.OpGetServerList, error, "servers", result);
				}
				else{
					UnitySendMessage(Operation.OpGetServerList, error, "error", message);
				}
			}
		}, false);
	}

	/**
	 * 设置所选服务器
	 */
	public void InitServer(final String serverId) {
		// The server id is stored in the SDK, and then Unity is sent OpInitServer with result 0.
		BeldelinProxy.getInstance().setBeldelinServerId(serverId);
		UnitySendMessage(Operation.OpInitServer);
	}

	/**
	 * 购买接口 productId 产品ID partnerOrderId 透传参数 count 购买个数 price 价格 单位：元
	 * subject 产品名称
	 */
	public void Purchase(String productId, String partnerOrderId, int count, int price, String subject) {
		// The channel comes from the same meta-data lookup as in onCreate, with Channel.KL as the
		// default.
		Bundle metaData = BeldelinProxy.getInstance()
				.getMetaData();
		String channel = metaData.containsKey("Beldelin.channel") ? metaData
				.getString("Beldelin.channel") : Channel.KL;

		// The LENOVO and OPPO channels pass productId, while the others pass subject. The price is
		// converted from yuan to cents, so 6 becomes 600.
		if (channel.equals(Channel.LENOVO)) {
			BeldelinProxy.getInstance().purchase(MainActivity.activity,
					productId, price * 100, 10,
					partnerOrderId, new Beldelin.PurchaseDialogListener() {

						@Override
						public void onComplete(int errorCode, String message) {
							// Unity is sent OpLeavePlatform whatever errorCode the purchase
							// reports.
							UnitySendMessage(Operation.OpLeavePlatform);
						}
					});
		} else if (channel.equals(Channel.OPPO)) {
			BeldelinProxy.getInstance().purchase(MainActivity.activity,
					productId, price * 100, 10,
					partnerOrderId, new Beldelin.PurchaseDialogListener() {

						@Override
						public void onComplete(int errorCode, String message) {
							UnitySendMessage(Operation.OpLeavePlatform);
						}
					});
		} else {
			// The SDK's purchase callback does not give the result to Unity in any branch, since
			// each one sends the same OpLeavePlatform.
			BeldelinProxy.getInstance().purchase(MainActivity.activity,
					subject, price * 100, 10, partnerOrderId,
					new Beldelin.PurchaseDialogListener() {
						@Override
						public void onComplete(int errorCode, String message) {
							UnitySendMessage(Operation.OpLeavePlatform);
						}
					});
		}
	}

	/**
	 * 暂停接口，方法留空即可
	 */
	public void Pause() {
		
	}

	/**
	 * 用户中心接口，重新登录
	 */
	public void ShowUserCenter() {
		// Reuses the listener stored by Login; calling this before Login passes null.
		BeldelinProxy.getInstance().reLogin(this,loginListener);
	}

	/**
	 * 不需要任何操作，方法留空即可
	 */
	public void ToggleToolBar(boolean show) {

	}

	// 退出接口
	public void Exit() {

		// Unlike quit, both paths here also end the process with System.exit(0) after finishing
		// the activity.
		BeldelinProxy.getInstance().exit(this, new Beldelin.ExitCallback() {
			@Override
			public void onComplete() {
				MainActivity.this.finish();
                System.exit(0);
			}

			// A null negative listener means that button only dismisses the dialog.
			@Override
			public void onNodialog() {
				// 无退出框时自定义退出框
				AlertDialog isExit = new AlertDialog.Builder(activity)
						.setTitle("您确定要退出游戏吗？")
						.setNegativeButton(
								Beldelin.NOTICE_LANAGE_3,
								null)
						.setPositiveButton(
								Beldelin.NOTICE_LANAGE_2,
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										MainActivity.this.finish();
                                        System.exit(0);
									}
								}).create();
				isExit.show();
			}
		});
	}


	// 定时通知接口
	public void NotificationMessage(int id, String title1, String contant, int timeMillis, boolean isDayLoop) {
        // The channel decides which activity name goes in the alarm's extras.
        Bundle metaData = BeldelinProxy.getInstance().getMetaData();
        String channel = metaData.containsKey("Beldelin.channel") ? metaData.getString("Beldelin.channel") : Channel.KL;

        Intent intent = new Intent(this, AlarmReceiver.class);
        // The title extra is always the app label, taken from labelRes.
        String title = activity.getString(activity.getApplicationInfo().labelRes);

        intent.putExtra("title", title);
        intent.putExtra("contant", contant);
        intent.putExtra("id", id);
        if (channel.equals(Channel.EWAN))
        {
            intent.putExtra("activityName", "EWanMainActivity");
        }else if(channel.equals(Channel.MI))
        {
            intent.putExtra("activityName", "MIMainActivity");
        }else if(channel.equals(Channel.UC))
        {
            intent.putExtra("activityName", "UCMainActivity");
        }else
        {
            intent.putExtra("activityName", "MainActivity");
        }

        // The id serves as the PendingIntent request code, so each id is its own alarm, and
        // FLAG_UPDATE_CURRENT replaces the extras when the same id is scheduled again.
        PendingIntent sender = PendingIntent.getBroadcast(this, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // timeMillis is a trigger time on the elapsed-since-boot clock. The daily repeat wakes the
        // device, while the one-shot alarm uses the non-wakeup type and fires once the device is
        // next awake.
        if(isDayLoop)
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeMillis,
                    AlarmManager.INTERVAL_DAY, sender);
        else
            am.set(AlarmManager.ELAPSED_REALTIME, timeMillis, sender);


	}
    /**
     * Cancels the alarm scheduled under the same id.
     */
    public void CleanNotification(int id) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent updateServiceIntent = new Intent(this, AlarmReceiver.class);
        // PendingIntent matching ignores extras, so this bare intent with the same receiver and
        // request code matches the one that NotificationMessage scheduled.
        PendingIntent pendingUpdateIntent = PendingIntent.getBroadcast(this, id, updateServiceIntent, 0);

        try {
            alarmManager.cancel(pendingUpdateIntent);
        } catch (Exception e) {

        }
    }

    /**
     * Used for the back key. Both exit paths only finish the activity and leave the process
     * running.
     */
    public void quit() {

        BeldelinProxy.getInstance().exit(this, new Beldelin.ExitCallback() {
            @Override
            public void onComplete() {

                MainActivity.this.finish();
            }

            @Override
            public void onNodialog() {
                // 无退出框时自定义退出框

                AlertDialog isExit = new AlertDialog.Builder(MainActivity.activity)
                        .setTitle("您确定要退出游戏吗？")
                        .setNegativeButton(
                                Beldelin.NOTICE_LANAGE_3,
                                null)
                        .setPositiveButton(
                                Beldelin.NOTICE_LANAGE_2,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        MainActivity.this.finish();
                                    }
                                }).create();
                isExit.show();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The first back press without repeats starts the exit flow and returns without calling
        // super, so Activity's default back handling does not run. Repeated presses fall through
        // to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            quit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
