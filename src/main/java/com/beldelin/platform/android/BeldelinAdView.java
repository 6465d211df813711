/*
 * Shows a rotating image ad on top of an Activity, using ads fetched from the API at apiUrl, and
 * reports setup, display and click events back to that API. showStartAd resets all state and
 * builds the request URLs. A background task then fetches the ad list as JSON, builds one Ad with
 * a click handler per entry, and queues one image-decode job per ad. rotateTask, posted on
 * mHandler, polls until some ad has a decoded image, shows it, and then moves to the next ready ad
 * every 8 seconds. Decoded bitmaps live in a five-entry LRU map whose evicted entries fall back to
 * soft references, with a file copy on external storage when that is allowed. dismiss removes the
 * layout, clears the list and stops the rotation.
 */
package com.beldelin.platform.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeldelinAdView {
	/**
	 * One ad from the start response. image is the view shown for it. imageKey stays null until a
	 * background loadBitmap job has cached its bitmap, and rotateTask skips the ad until then.
	 * reported makes the display event go out only once for this Ad object.
	 */
	final class Ad {
		public String id;
		public String horizontalPic;
		public String verticalPic;
		/**
		 * Seconds value compared with the cached file's lastModified()/1000; a cached file newer
		 * than this is reused instead of being downloaded again.
		 */
		public long upTime;
		public int openType;
		/**
		 * Gravity.CENTER, optionally combined with TOP or BOTTOM, applied to adLayout when the ad
		 * is shown.
		 */
		public int gravity;
		public ImageView image = null;
		public String imageKey = null;
		public boolean reported = false;
	}
	
	/**
	 * 统计api地址
	 */
	private static String apiUrl = "http://api.ads.example/index.php";
	
	/**
	 * Volatile so the double-checked locking in getInstance sees a fully built instance.
	 */
	private static volatile BeldelinAdView instance = null;
	
	private RelativeLayout adLayout;
	private RelativeLayout content;
	private Runnable rotateTask;
	
	/**
	 * Built in showStartAd; displayUrl and clickUrl end in "&ad_id=" so that an ad id can be
	 * appended.
	 */
	String startUrl;
	private String displayUrl;
	String clickUrl;
	private String setupUrl;
	
	/**
	 * rotateTask is posted here, so it runs on the looper of the thread that created this
	 * instance.
	 */
	private Handler mHandler = new Handler();
	Activity activity;
	
	List<Ad> adList;
	/**
	 * Any value above 1 makes the next rotateTask run call dismiss; 3 is set when a click opens
	 * the in-app web view.
	 */
	int state; // 0: waiting; 1: showing; 2:stop; 3: detail
	/**
	 * 1000 with an empty adList means the fetch returned no ads, and rotateTask then dismisses.
	 */
	int loadState; // 0:didn't start loading; 1:loading; 1000:we've loaded
	int width, height;
	/**
	 * elapsedTime sums the repost delays for the 5-second wait limit; index is where the next
	 * rotation scan starts; viewId gives each shown view a fresh id for the close button's
	 * ALIGN_RIGHT rule.
	 */
	private int elapsedTime, index, viewId;
	
	
	/**
	 * Second cache tier, holding soft references to bitmaps evicted from memoryCache so the
	 * collector can reclaim them; it is static, so it is shared across instances.
	 */
	static final ConcurrentHashMap<String, SoftReference<Bitmap>> bitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(5);
	/**
	 * Tries the strong LRU map first, then the soft-reference tier. Returns null when the key is
	 * in neither map or its bitmap was already collected.
	 */
	private Bitmap getCachedBitmap(String key) {
		Bitmap bitmap;
		synchronized (memoryCache) {
			bitmap = memoryCache.get(key);
			if (bitmap != null) {
				// Re-insert the element so that it is evicted last
				memoryCache.remove(key);
				memoryCache.put(key, bitmap);
				return bitmap;
			}
		}
		
		// A reference whose bitmap has been collected is dropped here, so later lookups skip it.
		SoftReference<Bitmap> bitmapReference = bitmapCache.get(key);
		if (bitmapReference != null) {
			bitmap = bitmapReference.get();
			if (bitmap != null) {
				return bitmap;
			} else {
				bitmapCache.remove(key);
			}
		}
		return null;
	}
	
	/**
	 * Access-ordered LinkedHashMap (third argument true) used as an LRU cache of at most five
	 * bitmaps; all access is synchronized on the map itself.
	 */
	@SuppressWarnings("serial")
	private final HashMap<String, Bitmap> memoryCache = new LinkedHashMap<String, Bitmap>(5, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			// When a sixth bitmap is put, the least recently used one moves into bitmapCache and
			// leaves this map.
			if (size() > 5) {
				bitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
				return true;
			} else
				return false;
		}
	};
	/**
	 * Checks only the permissions listed in this package's manifest, not whether they were granted
	 * at runtime; returns false when none are listed or the package lookup fails.
	 */
	private boolean hasPermission(String permission) {
		boolean b = false;
		try {
			PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
			if (pi.requestedPermissions == null) {
				b = false;
			} else {
				for (String p : pi.requestedPermissions) {
					if (p.equals(permission)) {
						b = true;
						break;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			b = false;
		}
		return b;
	}
	
	/**
	 * Runs the start request and one decode job per ad on low-priority threads.
	 */
	ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread th = new Thread(r);
			th.setPriority(Thread.MIN_PRIORITY);
			return th;
		}
	});
	/**
	 * Fire-and-forget GET on its own thread; the response is ignored and failures are only logged.
	 */
	private void sendLog(final String url) {
		new Thread() {
			@Override
			public void run() {
				try {
					BeldelinUtil.openUrl(url, "GET", null, "");
				} catch (MalformedURLException e) {
					BeldelinUtil.logd("com.beldelin.platform.android.BeldelinAdView", "addLog : MalformedURLException :" + url);
				} catch (IOException e) {
					BeldelinUtil.logd("com.beldelin.platform.android.BeldelinAdView", "addLog : IOException :" + url);
				}
			}
		}.start();
	}
	
	/**
	 * Returns a cache key for the image at urlStr, or null if it could not be decoded. The image
	 * comes from memoryCache, from a cached file newer than upTime, or from the network; when
	 * storage is usable and the file is older than upTime, the image is saved to the file first. A
	 * decoded bitmap is stored in memoryCache under the key.
	 */
	private String loadBitmap(String urlStr, long upTime) {
		int dot = urlStr.lastIndexOf(".");
		String tempName = dot <= urlStr.lastIndexOf("/") ? "" : urlStr.substring(dot);
		String cachedFileName = BeldelinUtil.md5(urlStr)+tempName;
		synchronized (memoryCache) {
			if (memoryCache.get(cachedFileName) != null) {
				return cachedFileName;
			}
		}
		File cacheDir = new File(Environment.getExternalStorageDirectory() + "/beldelin/adimg/");
		boolean permited = hasPermission("android.permission.WRITE_EXTERNAL_STORAGE");
		String sdStatus = Environment.getExternalStorageState();
		// The file cache is used only when the manifest lists WRITE_EXTERNAL_STORAGE and storage
		// is mounted writable.
		boolean hasSDCard = permited && Environment.MEDIA_MOUNTED.equals(sdStatus);
		if (hasSDCard && !cacheDir.exists()) {
			// If the directory cannot be created, the image is decoded straight from the network
			// without being saved.
			if (!cacheDir.mkdirs()) {
				hasSDCard = false;
			}
		}
		File imgFile = new File(cacheDir, cachedFileName);
		BufferedInputStream in = null;
		Bitmap bitmap = null;
		try {
			String state = Environment.getExternalStorageState();
			// Reuses the file only when it is newer than upTime: upTime 1000 and lastModified
			// 1,200,000 ms give 1200 > 1000, so the file is read.
			if ((Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
					&& imgFile.exists() && (imgFile.lastModified() / 1000 > upTime)) {
				in = new BufferedInputStream(new FileInputStream(imgFile));
			} else {
				InputStream input = new URL(urlStr).openStream();
				// lastModified() is 0 for a missing file, so a missing file is saved whenever
				// upTime is positive; with upTime 0 it is decoded straight from the stream.
				if (hasSDCard && imgFile.lastModified() / 1000 < upTime) {
					FileOutputStream output = new FileOutputStream(imgFile);
					byte bs[] = new byte[1024];
					int n;
					while ((n = input.read(bs)) != -1) {
						output.write(bs, 0, n);
					}
					output.close();
					input.close();
					in = new BufferedInputStream(new FileInputStream(imgFile));
				} else {
					in = new BufferedInputStream(input);
				}
			}
			
			BeldelinUtil.logd("com.beldelin.platform.android.BeldelinAdView", "End loading images:" + urlStr);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at full size (sample size 1) rather than just reading the bounds.
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			options.inPurgeable = true;
			options.inInputShareable = true;
			bitmap = BitmapFactory.decodeStream(in, null, options);
			BeldelinUtil.logd("com.beldelin.platform.android.BeldelinAdView", "End decodeStream:" + bitmap);
			
			in.close();
			// A file that fails to decode is deleted, so the next call downloads the image again.
			if (bitmap == null && hasSDCard && imgFile.exists()) {
				imgFile.delete();
			}
			// Only the first decoded bitmap for a key is stored.
			if (bitmap != null && !memoryCache.containsKey(cachedFileName)) {
				synchronized (memoryCache) {
					memoryCache.put(cachedFileName, bitmap);
				}
			}
		} catch (MalformedURLException e) {
			BeldelinUtil.logd("com.beldelin.platform.android.BeldelinAdView", "getBitmapFromUrl : MalformedURLException");
		} catch (IOException e) {
			BeldelinUtil.logd("com.beldelin.platform.android.BeldelinAdView", "getBitmapFromUrl : IOException");
		}
		return bitmap == null ? null : cachedFileName;
	}
	
	/**
	 * Returns the id stored in preferences if one exists. Otherwise it builds a name-based UUID
	 * from the Android ID, or from the device id when that value matches a fixed string and
	 * READ_PHONE_STATE is listed, or a random UUID. Any exception also yields a random UUID.
	 * Returns "" when no UUID could be made.
	 */
	private String getDeviceUuid(Context context) {
		UUID uuid = null;
		SharedPreferences sp = context.getSharedPreferences("beldelin_adview", Context.MODE_PRIVATE);
		String uuidString = sp.getString("device_id", null);
		if (uuidString != null) {
			uuid = UUID.fromString(uuidString);
		} else {
			String androidId = BeldelinUtil.getLocalAndroidId(context);
			try {
				// Any Android ID other than this fixed string is used directly.
				if (!"9774d56d682e549c".equals(androidId)) {
					uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
				} else {
					boolean permited = hasPermission("android.permission.READ_PHONE_STATE");
					if (permited) {
						String deviceId = BeldelinUtil.getLocalDeviceId(context);
						if (deviceId != null) {
							uuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
						} else {
							uuid = UUID.randomUUID();
						}
					}
				}
			} catch (Exception e) {
				uuid = UUID.randomUUID();
			}
			// Storing the id makes showStartAd find it on later calls, so the setup event is sent
			// only while no id is stored.
			if (uuid != null) {
				sp.edit().putString("device_id", uuid.toString()).commit();
			}
		}
		
		return uuid != null ? uuid.toString() : "";
	}
	/**
	 * Wraps the view in a new content layout with a 30dp close button at its right edge, replaces
	 * whatever adLayout held, and attaches adLayout to the activity. Any exception is silently
	 * ignored.
	 */
	private void showInLayout(View view, int gravity) {
		try {
			if (adLayout == null) {
				adLayout = new RelativeLayout(activity);
			}
			
			content = new RelativeLayout(activity);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			content.setLayoutParams(params);
			content.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
			content.setVerticalGravity(Gravity.CENTER_VERTICAL);
			
			RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// A view can have only one parent, and the same ImageView is shown again on each
			// rotation, so it is detached from the previous content first.
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			content.addView(view, lps);
			// A new id on every call makes the close button's ALIGN_RIGHT rule point at this view.
			view.setId(++viewId);
			
			RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(BeldelinUtil.dip2px(activity, 30), BeldelinUtil.dip2px(activity, 30));
			buttonParams.addRule(RelativeLayout.ALIGN_RIGHT, view.getId());
			Button closeButton = new Button(activity);
			closeButton.setBackgroundResource(android.R.drawable.btn_dialog);
			closeButton.getBackground().setAlpha(200);
			closeButton.setGravity(Gravity.CENTER);
			closeButton.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View v) {
					dismiss();
				}
			});
			content.addView(closeButton, buttonParams);
			
			// A gravity of 0, as passed for the web view, keeps the ad's existing position.
			if (gravity > 0) {
				adLayout.setGravity(gravity);
			}
			adLayout.removeAllViews();
			adLayout.addView(content);
			adLayout.setVisibility(View.VISIBLE);
			
			activity.addContentView(adLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		} catch (Exception e) {
		}
	}
	
	/**
	 * Lazy singleton using double-checked locking on the class.
	 */
	public static BeldelinAdView getInstance() {
		if (instance == null) {
			synchronized (BeldelinAdView.class) {
				if (instance == null) {
					instance = new BeldelinAdView();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Nulls adLayout so the next showInLayout builds a new one. It also sets state to 2, so a
	 * rotateTask run that is already queued stops instead of showing an ad.
	 */
	public void dismiss() {
		if (adLayout != null) {
			adLayout.removeAllViews();
			adLayout.setVisibility(View.GONE);
			try {
				if (adLayout.getParent() != null) {
					((ViewGroup) adLayout.getParent()).removeView(adLayout);
				}
			} catch (Exception e) {
			}
			adLayout = null;
		}
		if (adList != null) {
			adList.clear();
		}
		// Removes any pending rotation so no further ad is shown after the close.
		if (rotateTask != null) {
			mHandler.removeCallbacks(rotateTask);
		}
		state = 2;
		System.gc();
	}
	
	/**
	 * True only after rotateTask has shown an ad and the layout is visible on screen.
	 */
	public boolean isShowing() {
		return state == 1 && adLayout.isShown();
	}
	
	/**
	 * Shows no ad and reports completion at once.
	 */
	public void showExitAd(Context context, final Beldelin.OnExitCompleteListener listener) {
		listener.onComplete();
	}
	
	public void showPauseAd(Context context) {
	}
	
	/**
	 * Entry point. It dismisses any current ad, resets counters and the list, builds the API URLs,
	 * sends the setup event on first run, starts the background fetch, and posts rotateTask right
	 * away.
	 */
	public void showStartAd(Context context, String... adIds) {
		dismiss();
		activity = (Activity) context;
		state = 0;
		loadState = 0;
		elapsedTime = 0;
		index = 0;
		viewId = 0;
		adList = new CopyOnWriteArrayList<Ad>();
		
		String productId = null;
		// Read before getDeviceUuid can store an id, so null here marks the first run on this
		// install.
		String deviceId = context.getSharedPreferences("beldelin_adview", Context.MODE_PRIVATE).getString("device_id", null);
		
		// A non-empty Beldelin.PRODUCT_ID is saved; otherwise the saved value is used, or "" if
		// none was saved.
		if (Beldelin.PRODUCT_ID != null && !"".equals(Beldelin.PRODUCT_ID)) {
			productId = Beldelin.PRODUCT_ID;
			context.getSharedPreferences("beldelin_adview", Context.MODE_PRIVATE).edit().putString("productId",
			Beldelin.PRODUCT_ID).commit();
		} else {
			productId = context.getSharedPreferences("beldelin_adview", Context.MODE_PRIVATE).getString("productId", "");
		}
		String apiParams = "";
		height = context.getResources().getDisplayMetrics().heightPixels;
		width = context.getResources().getDisplayMetrics().widthPixels;
		
		apiParams += "?pid=" + productId + "&use_device=1" + "&package=" + activity.getPackageName() + "&version=" + Build.VERSION.RELEASE;
		
		apiParams += "&device_num=" + getDeviceUuid(context) + "&mac_addr=" + (hasPermission("android.permission.ACCESS_WIFI_STATE") ? BeldelinUtil.getLocalMacAddress(context) : "");
		// Fields whose permission is not listed in the manifest are sent empty; aids joins adIds
		// with commas.
		startUrl = apiUrl + apiParams + "&act=client.start" + "&area=" + (hasPermission("android.permission.READ_PHONE_STATE") ? BeldelinUtil.getLocalSimOperator(context) : "") + "&network=" + (hasPermission("android.permission.ACCESS_NETWORK_STATE") ? BeldelinUtil.getLocalNetwordTypeName(context) : "") + "&height=" + height + "&width=" + width + "&aids="
		+ TextUtils.join(",", adIds);
		displayUrl = apiUrl + apiParams + "&act=client.display" + "&ad_id=";
		clickUrl = apiUrl + apiParams + "&act=client.click" + "&ad_id=";
		setupUrl = apiUrl + apiParams + "&act=client.setup";
		
		if (deviceId == null) {
			sendLog(setupUrl);
		}
		// loadState was reset to 0 above, so the fetch starts on every call; it is 1 while the
		// request runs and 1000 once a valid response has been parsed.
		if (loadState == 0) {
			loadState = 1;
			executor.execute(new Runnable() {
				public void run() {
					try {
						String result = BeldelinUtil.openUrl(startUrl, "GET", null, "");
						if (result != null && !"".equals(result)) {
							JSONObject jResp = BeldelinUtil.parseJson(result);
							// Ads are built only when retcode is 0 and data is non-empty;
							// otherwise loadState stays 1 and rotateTask gives up after 5 seconds.
							int ret = jResp.optInt("retcode", -1);
							JSONArray jarr = jResp.has("data") ? jResp.getJSONArray("data") : null;
							if (ret == 0 && jarr != null && jarr.length() > 0) {
								for (int i = 0; i < jarr.length(); i++) {
									final JSONObject item = jarr.getJSONObject(i);
									final Ad ad = new Ad();
									ad.id = item.optString("id", "");
									ad.horizontalPic = item.optString("horizontal_pic", "");
									ad.verticalPic = item.optString("vertical_pic", "");
									ad.upTime = item.optLong("up_time", 0);
									// display_position 2 gives CENTER|TOP, 3 gives CENTER|BOTTOM,
									// and any other value leaves the ad centered.
									int displayPosition = item.optInt("display_position", 0);
									ad.gravity = Gravity.CENTER;
									if (displayPosition == 2) {
										ad.gravity |= Gravity.TOP;
									} else if (displayPosition == 3) {
										ad.gravity |= Gravity.BOTTOM;
									}
									ad.openType = item.optInt("open_type", 0);
									ad.image = new ImageView(activity);
									ad.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
									ad.image.setAdjustViewBounds(true);
									ad.image.setMaxHeight(height);
									ad.image.setMaxWidth(width);
									ad.image.setOnClickListener(new View.OnClickListener() {
										
										// The click URL both records the click and is the
										// destination. open_type 1 stops the rotation and shows it
										// in a WebView inside the ad layout; any other value opens
										// it with an ACTION_VIEW intent.
										public final void onClick(View v) {
											String finalClickUrl = clickUrl + ad.id;
											if (ad.openType == 1) {
												state = 3;
												mHandler.removeCallbacks(rotateTask);
												RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
												WebView webView = new WebView(activity);
												webView.setVerticalScrollBarEnabled(false);
												webView.setHorizontalScrollBarEnabled(false);
												webView.setWebViewClient(new WebViewClient());
												webView.getSettings().setJavaScriptEnabled(true);
												webView.setLayoutParams(params);
												webView.getSettings().setSavePassword(false);
												webView.getSettings().setPluginState(WebSettings.PluginState.ON);
												webView.loadUrl(finalClickUrl);
												showInLayout(webView, 0);
											} else {
												Uri uri = Uri.parse(finalClickUrl);
												Intent intent = new Intent("android.intent.action.VIEW", uri);
												activity.startActivity(intent);
											}
										}
									});
									if (adList != null) {
										adList.add(ad);
									}
								}
								// Set before any image is decoded; rotateTask keeps polling at 200
								// ms until some ad gets an imageKey.
								loadState = 1000;
								try {
									if (adList != null && adList.size() > 0) {
										for (final Ad ad : adList) {
											executor.execute(new Runnable() {
												public void run() {
													// Uses the vertical picture when the screen was
													// taller than wide at start, otherwise the
													// horizontal one.
													ad.imageKey = loadBitmap(height > width ? ad.verticalPic : ad.horizontalPic, ad.upTime);
												}
											});
										}
									}
								} catch (Exception e) {
								}
							}
						}
					} catch (FileNotFoundException e) {
						BeldelinUtil.logd("com.beldelin.platform.android.BeldelinAdView", "loadAd : FileNotFoundException");
					} catch (MalformedURLException e) {
						BeldelinUtil.logd("com.beldelin.platform.android.BeldelinAdView", "loadAd : MalformedURLException");
					} catch (IOException e) {
						BeldelinUtil.logd("com.beldelin.platform.android.BeldelinAdView", "loadAd : IOException");
					} catch (JSONException e) {
						BeldelinUtil.logd("com.beldelin.platform.android.BeldelinAdView", "loadAd : JSONException");
					}
				}
			});
		}
		// While nothing has been shown (state 0), it reposts every 200 ms and dismisses after 25
		// runs (5000 ms). After the first ad appears it reposts every 8000 ms, each time showing
		// the next ready ad from index onward. For example, with three ready ads it shows 0, 1, 2,
		// then wraps back to 0.
		rotateTask = new Runnable() {
			public void run() {
				if (state > 1  || activity.isFinishing()) {
					dismiss();
					return;
				}
				
				if (loadState == 1000 && adList.size() <= 0) {
					dismiss();
					return;
				}
				
				// Wraps to the first ad after the last one, or after ads were removed.
				if (index >= adList.size()) {
					index = 0;
				}
				// Scans only from index to the end of the list; if no ready ad is found, index
				// still advances and the next run retries.
				for (int i = index; i < adList.size(); ++i) {
					Ad a = adList.get(i);
					if (a.imageKey != null) {
						index = i;
						a.image.setImageBitmap(getCachedBitmap(a.imageKey));
						showInLayout(a.image, a.gravity);
						if (!a.reported) {
							a.reported = true;
							sendLog(displayUrl + a.id);
						}
						state = 1;
						break;
					}
				}
				// Moves past the ad just shown, so the next run starts with the following one.
				index++;
				int post;
				if (state == 0) {
					post = 200;
				} else {
					post = 8000;
				}
				elapsedTime += post;
				// The 5-second limit applies only while waiting; once an ad is showing, rotation
				// continues until dismiss.
				if (elapsedTime >= 5000 && state == 0) {
					dismiss();
					return;
				}
				mHandler.postDelayed(rotateTask, post);
			}
		};
		mHandler.post(rotateTask);
	}
}
