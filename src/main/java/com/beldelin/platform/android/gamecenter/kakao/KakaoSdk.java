/*
 * Wraps the Kakao SDK behind a lazily created singleton. init builds a Kakao client, restores
 * saved tokens from private preferences, and keeps them in sync through a token listener. login
 * either reuses the stored tokens or runs Kakao's login flow; localUser then fetches the user id
 * and forwards a session string to Beldelin.thirdPartyLogin. Most other methods pass straight
 * through to the client or to KakaoLeaderboard, sending -1 to the Handler given to init when the
 * object they need is null. That handler receives the status codes -1 (not initialised), -2 (login
 * error), -3 (tokens cleared) and -400 (user fetch error).
 */
package com.beldelin.platform.android.gamecenter.kakao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;

import com.kakao.api.Kakao;
import com.kakao.api.KakaoLeaderboard;
import com.kakao.api.KakaoResponseHandler;
import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class KakaoSdk {
	public static final String TAG = "com.beldelin.platform.android.gamecenter.kakao.KakaoSdk";
	
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully constructed instance
	 * to other threads.
	 */
	private static volatile KakaoSdk sharedInstance = null;
	
	public static KakaoSdk getInstance() {
		// The unlocked check skips synchronisation once the instance exists; the second check
		// inside the lock stops two racing threads from each constructing one.
		if(sharedInstance == null) {
			synchronized (KakaoSdk.class) {
				if (sharedInstance == null) {
					sharedInstance = new KakaoSdk();
				}
			}
		}
		return sharedInstance;
	}
	
	public static final String PREF_KEY = "beldelin.kakao.auth.pref.key";

	/**
	 * Stays null until an init succeeds. CLIENT_ID and ACCESS_TOKEN record the key and token from
	 * that init, so a repeat call can skip rebuilding the client.
	 */
	Kakao kakao = null;
	private KakaoLeaderboard leaderboard = null;	

	String CLIENT_ID = null;
	String ACCESS_TOKEN = null;
	/**
	 * Kept as a field so onActivityResult and the retry dialog in localUser can hand Kakao the
	 * same handler that login created.
	 */
	KakaoResponseHandler loginHandler;
	Handler handler;

	public void init(final Context context, final String appKey, final String appSecret, Kakao.LogLevel logLevel, Handler handler) {
		this.handler = handler;
		leaderboard = KakaoLeaderboard.getInstance();
		
		// The client is rebuilt only when none exists, the app key changed, or no token is
		// recorded. A repeat init with the same key after tokens are set only refreshes the
		// handler and leaderboard.
		if (kakao == null || !appKey.equals(CLIENT_ID) || ACCESS_TOKEN==null) {
			try {
				kakao = new Kakao(context, appKey, appSecret, "kakao"+appKey+"://exec");
			} catch (Exception e) {
				if(this.handler!=null){
					this.handler.sendEmptyMessage(-1);
				}
				return;
			}
			kakao.setLogLevel(logLevel);
			final SharedPreferences prefs = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
			final KakaoSdk delegate = this;
			Kakao.KakaoTokenListener tokenListener = new Kakao.KakaoTokenListener() {
				
				@Override
				public void onSetTokens(String accessToken, String refreshToken) {
					// Both tokens must be non-empty to be saved. Otherwise both are removed and
					// ACCESS_TOKEN becomes "" rather than null, so a later init with the same key
					// is skipped; the handler also gets -3.
					if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken)) {
						prefs.edit().putString("access_token", accessToken).putString("refresh_token", refreshToken).commit();
						delegate.ACCESS_TOKEN = accessToken;
					} else {
						prefs.edit().remove("access_token").remove("refresh_token").commit();
						delegate.ACCESS_TOKEN = "";
						if(delegate.handler!=null){
							delegate.handler.sendEmptyMessage(-3);
						}
					}
				}
			};
			kakao.setTokenListener(tokenListener);
			
			// Both tokens are null on first run and are passed to setTokens unchanged.
			String accessToken= prefs.getString("access_token", null);
			String refreshToken = prefs.getString("refresh_token", null);
			kakao.setTokens(accessToken,refreshToken);

			CLIENT_ID = appKey;
			// When nothing was saved, ACCESS_TOKEN stays null, so the next init rebuilds the
			// client.
			ACCESS_TOKEN = accessToken;
		}
	}
	
	public void logout(final KakaoResponseHandler handler) {
		if(kakao == null){
			if(this.handler!=null){
				this.handler.sendEmptyMessage(-1);
			}
			return;
		}
		kakao.logout(handler);
	}
	
	public void unregister(final KakaoResponseHandler handler) {
		if(kakao == null){
			if(this.handler!=null){
				this.handler.sendEmptyMessage(-1);
			}
			return;
		}
		kakao.unregister(handler);
	}
	
	/**
	 * context must be an Activity when Kakao's login flow runs, since it is cast. forceLogin is
	 * unboxed in the token check, so callers pass a non-null value.
	 */
	public void login(final Context context, final boolean delegate, Boolean forceLogin, final Beldelin.RegistListener listener) {
		if(kakao == null) {
			if(this.handler!=null){
				handler.sendEmptyMessage(-1);
			}
			return;
		}
		final KakaoSdk pointer = this;
		// On success this goes on to localUser to fetch the user; on error it sends -2. Because it
		// is stored in loginHandler, each login call replaces the previous one.
		loginHandler = new KakaoResponseHandler(context) {
			@Override
			public void onComplete(int httpStatus, int code, JSONObject body) {
				pointer.localUser(context, delegate, listener);
			}
			@Override
			public void onError(int httpStatus, final int code, final JSONObject body) {
				if(pointer.handler!=null){
					pointer.handler.sendEmptyMessage(-2);
				}
			}
		};
		// When tokens are already present and no fresh login is forced, the Kakao login screen is
		// skipped and the user is fetched directly.
		if (kakao.hasTokens() && !forceLogin) {
			pointer.localUser(context, delegate, listener);
		} else {
			kakao.login((Activity)context, loginHandler);
		}
	}
	
	/**
	 * Fetches the current Kakao user and, if a listener was given, sends a session built from
	 * CLIENT_ID, the user id, ACCESS_TOKEN and a fixed sdkver entry. With a null listener a
	 * successful fetch does nothing.
	 */
	public void localUser(final Context context, final boolean delegate, final Beldelin.RegistListener listener) {
		if(kakao == null){
			if(this.handler!=null){
				this.handler.sendEmptyMessage(-1);
			}
			return;
		}
		final KakaoSdk pointer = this;
		KakaoResponseHandler handler = new KakaoResponseHandler(context) {
			@Override
			public void onComplete(int httpStatus, int code, JSONObject body) {
				if (listener!=null) {					
					// optString yields an empty string when user_id is absent, so the session
					// still gets built with an empty uid.
					String uid = body.optString("user_id");
					List<String> tempList=new ArrayList<String>();
					tempList.add("appid\":\""+pointer.CLIENT_ID);
					tempList.add("uid\":\""+uid);
					tempList.add("token\":\""+pointer.ACCESS_TOKEN);
					tempList.add("sdkver\":\""+"1.1.7");
					String sessionJson = BeldelinUtil.listToJson(tempList);
					Beldelin.thirdPartyLogin(context,sessionJson,"kakao",delegate,listener);			
				}
			}
			@Override
			public void onError(int httpStatus, final int code, final JSONObject body) {
				// Code -400 is only forwarded to the handler. Any other error shows a retry dialog
				// whose "yes" button reruns kakao.login with loginHandler; on success that leads
				// back to localUser.
				if(code == -400) {
					if(pointer.handler!=null){
						pointer.handler.sendEmptyMessage(-400);
					}
				} else {
					new AlertDialog.Builder(context).setMessage(Html.fromHtml("내 정보를 불러오지 못했습니다.<br/>다시 시도하시겠습니까?")).setPositiveButton("네", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int button) {
							pointer.kakao.login((Activity)context, pointer.loginHandler);
						}
					}).create().show();
				}
			}
		};
		kakao.localUser(handler);
	}
	
	/**
	 * Sends -1 when not initialised but still returns the field, so callers may receive null.
	 */
	public Kakao getKakao() {
		if(kakao == null){
			if(this.handler!=null){
				this.handler.sendEmptyMessage(-1);
			}
		}
		
		return kakao;
	}

	public void onActivityResult(Context context, int requestCode, int resultCode,
			Intent data) {
		BeldelinUtil.logd(TAG, "requestCode:" + requestCode + ":resultCode:" + resultCode);
		// Calls kakao without the usual null check, so init must have succeeded first.
		// loginHandler is passed so that results returning to the Activity reach the handler set
		// up by login.
		kakao.onActivityResult(requestCode, resultCode, data, (Activity)context, loginHandler);
	}

	public void sendLinkMessage(final Context context, final KakaoResponseHandler handler, String message, boolean bTalk, String preExcuteParams, HashMap<String, Object> preExecuteObject) {
		if(kakao == null){
			if(this.handler!=null){
				this.handler.sendEmptyMessage(-1);
			}
			return;
		}
		kakao.sendLinkMessage(context, handler, message, bTalk, preExcuteParams, preExecuteObject);
	}
	
	/**
	 * Only reports -1 when the client is missing; with a client present the method returns without
	 * doing anything.
	 */
	public void ageVerification() {
		if(kakao == null){
			if(this.handler!=null){
				this.handler.sendEmptyMessage(-1);
			}
		}
	}
	
	public void startPostStoryActivity(final KakaoResponseHandler handler, final Activity activity, final Class<?> activityClass, final Bitmap bitmap) {
		if(kakao == null){
			if(this.handler!=null){
				this.handler.sendEmptyMessage(-1);
			}
			return;
		}
		kakao.startPostStoryActivity(handler, activity, activityClass, bitmap);
	}

	public void postStory(final KakaoResponseHandler handler, String uploadedImageUrl, String text, boolean isComplete, ArrayList<Map<String, String>> attachments) {
		if(kakao == null){
			if(this.handler!=null){
				this.handler.sendEmptyMessage(-1);
			}
			return;
		}
		kakao.postStory(handler, uploadedImageUrl, text, isComplete, attachments);
	}
	
	public void sendMessage(final Context context, final KakaoResponseHandler handler, String querystring, boolean iscompleteMessage, String messageType, List<Map<String, String>> attachments) {
		if(kakao == null){
			if(this.handler!=null){
				this.handler.sendEmptyMessage(-1);
			}
			return;
		}
		kakao.sendMessage(context, handler, querystring, iscompleteMessage, messageType, attachments);
	}
	
	/**
	 * The leaderboard-based methods check leaderboard rather than kakao. Since init assigns
	 * leaderboard before building the client, these pass the check even when client construction
	 * failed.
	 */
	public void sendInviteMessage(final Context context, final KakaoResponseHandler handler, String querystring, boolean iscompleteMessage, String messageType, List<Map<String, String>> attachments) {
		if(leaderboard == null){
			if(this.handler!=null){
				this.handler.sendEmptyMessage(-1);
			}
			return;
		}
		leaderboard.sendInviteMessage(context, handler, querystring, iscompleteMessage, messageType, attachments);
	}

	public void sendPushMessage(String to, String title, String msg, final KakaoResponseHandler handler) {
		if(kakao == null) {
			if (this.handler != null) {
				this.handler.sendEmptyMessage(-1);
			}
			return;
		}
		kakao.sendPushMessage(to,title,msg,handler);
	}
	
	/**
	 * orderId, amount and currencyCode are passed to Kakao unchanged; no conversion happens here.
	 */
	public void sendPaymentInfo(KakaoResponseHandler handler, String orderId, float amount, String currencyCode) {
		if(kakao == null){
			if(this.handler!=null){
				this.handler.sendEmptyMessage(-1);
			}
			return;
		}
		kakao.sendPaymentInfo(handler, orderId, amount, currencyCode);
	}
	
	public void deleteMe(final KakaoResponseHandler handler) {
		if(leaderboard == null){
			if(this.handler!=null){
				this.handler.sendEmptyMessage(-1);
			}
			return;
		}
		leaderboard.deleteMe(handler);
	}

	public void updateMe(final KakaoResponseHandler handler, int score, int exp, byte[] rawData, byte[] executionParams) {
		if(leaderboard == null){
			if(this.handler!=null){
				this.handler.sendEmptyMessage(-1);
			}
			return;
		}
		leaderboard.updateMe(handler, score, exp, rawData, executionParams);
	}

	public void updateResult(final KakaoResponseHandler handler, String category, int score, int exp, byte[] rawData, byte[] executionParams) {
		if(leaderboard == null){
			if(this.handler!=null){
				this.handler.sendEmptyMessage(-1);
			}
			return;
		}
		leaderboard.updateResult(handler, category, score, exp, rawData, executionParams);
	}

	public void updateResults(final KakaoResponseHandler handler, HashMap<String, Integer> scoreResults, int exp, byte[] rawData, byte[] executionParams) {
		if(leaderboard == null){
			if(this.handler!=null){
				this.handler.sendEmptyMessage(-1);
			}
			return;
		}
		leaderboard.updateResults(handler, scoreResults, exp, rawData, executionParams);
	}

    public void loadLeaderboard(final KakaoResponseHandler handler, String category) {
		if(leaderboard == null){
			if(this.handler!=null){
				this.handler.sendEmptyMessage(-1);
			}
			return;
		}
		leaderboard.loadLeaderboard(handler, category);
	}
    
    public void loadGameMe(final KakaoResponseHandler handler) {
		if(leaderboard == null){
			if(this.handler!=null){
				this.handler.sendEmptyMessage(-1);
			}
			return;
		}
		leaderboard.loadGameMe(handler);
	}
	
	public void loadGameFriends(final KakaoResponseHandler handler) {
		if(leaderboard == null){
			if(this.handler!=null){
				this.handler.sendEmptyMessage(-1);
			}
			return;
		}
		leaderboard.loadGamefriends(handler);
	}

	public void loadGameMessages(final KakaoResponseHandler handler) {
		if(leaderboard == null){
			if(this.handler!=null){
				this.handler.sendEmptyMessage(-1);
			}
			return;
		}
		leaderboard.loadMessages(handler);
	}

	public void loadGameInfo(final KakaoResponseHandler handler) {
		if(leaderboard == null){
			if(this.handler!=null){
				this.handler.sendEmptyMessage(-1);
			}
			return;
		}
		leaderboard.loadGameInfo(handler);
	}

	public void sendGameMessage(final Context context,final KakaoResponseHandler handler, String to, String path, String text, int scores, byte[] images, List<Map<String, String>> appUrls) {
		if(leaderboard == null){
			if(this.handler!=null){
				this.handler.sendEmptyMessage(-1);
			}
			return;
		}
		// Always passes false for the argument between to and path; callers cannot set it.
		leaderboard.sendGameMessage(context,handler, to, false, path, text, scores, images, appUrls);
	}
	
	public void acceptAllMessages(final KakaoResponseHandler handler) {
		if(leaderboard == null){
			if(this.handler!=null){
				this.handler.sendEmptyMessage(-1);
			}
			return;
		}
		leaderboard.acceptAllMessages(handler);
	}

	public void messageBlock(final KakaoResponseHandler handler, boolean flag) {
		if(leaderboard == null){
			if(this.handler!=null){
				this.handler.sendEmptyMessage(-1);
			}
			return;
		}
		leaderboard.blockMessage(handler, flag);
	}

	public void acceptMessage(final KakaoResponseHandler handler, String messageId) {
		if(leaderboard == null){
			if(this.handler!=null){
				this.handler.sendEmptyMessage(-1);
			}
			return;
		}
		leaderboard.acceptMessage(handler, messageId);
	}

	public void friends(final KakaoResponseHandler handler) {
		if(kakao == null){
			if(this.handler!=null){
				this.handler.sendEmptyMessage(-1);
			}
			return;
		}
		kakao.friends(handler);
	}
	
	/**
	 * direction is forwarded unchanged to leaderboard.useHeart.
	 */
	public void useHeart(final KakaoResponseHandler handler, int direction) {
		if(leaderboard == null){
			if(this.handler!=null){
				this.handler.sendEmptyMessage(-1);
			}
			return;
		}
		leaderboard.useHeart(handler, direction);
	}
}
