/*
 * Shows a full-screen translucent dialog whose WebView loads the given URL. It keeps the page
 * hidden behind a progress dialog until loading finishes. The page talks back through a JavaScript
 * bridge named "js2java": each purchase method logs its arguments, hands them to a static routine
 * on Beldelin or BeldelinSdkMarket, then dismisses the dialog. The close call, a confirmed back
 * press and a load error instead dismiss and call Beldelin.purchaseClose with a reason string.
 * onCreate must build the WebView and progress dialog before any page callback arrives, because
 * the handler classes read those fields directly.
 */
package com.beldelin.platform.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class BeldeLinDialog extends Dialog {
	
	private String mUrl;
	private WebView mWebView;
	private ProgressDialog progressDialog;
	/**
	 * Kept apart from getContext() for the bridge methods; beldelinAppotaSms and beldelinAmazon
	 * cast it to Activity, so those paths need the dialog built with an Activity.
	 */
	private Context context;
	private FrameLayout container;
	/**
	 * One static instance, MATCH_PARENT in both directions, applied to the WebView so it fills its
	 * container.
	 */
	private static FrameLayout.LayoutParams fullScreenParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);
	
	
	public BeldeLinDialog(Context context, String url) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.mUrl = url;
		this.context = context;
	}
	
	/**
	 * back键被点击
	 */
	@Override
    public void onBackPressed() {
		// The back key does not close the dialog directly but asks for confirmation first. The
		// positive button dismisses and reports purchaseClose, while the negative button does
		// nothing and leaves the dialog open.
		AlertDialog.Builder alert = new AlertDialog.Builder(this.getContext());
		alert.setTitle(Beldelin.NOTICE_LANAGE_1);
		alert.setPositiveButton(Beldelin.NOTICE_LANAGE_2,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						BeldeLinDialog.this.dismiss();
						Beldelin.purchaseClose("BeldelinDialog onBackPressed");
					}
				});
		alert.setNegativeButton(Beldelin.NOTICE_LANAGE_3,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				});
		alert.create().show();
    }

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Created before loadUrl, since onPageStarted calls show() on it and would hit a null
		// field otherwise.
		progressDialog = new ProgressDialog(this.getContext()); 
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        progressDialog.setMessage("Loading..."); 
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// mWebView is assigned later in this same onCreate, so after creation a cancel
				// only closes the spinner and leaves the page in place.
				if(mWebView == null){
					BeldeLinDialog.this.dismiss();
					Beldelin.purchaseClose("BeldelinDialog Cancel");
				}
				
			}

 
        });
        // Window features must be requested before content is added, so this precedes
        // addContentView at the end.
        BeldeLinDialog.this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        container = new FrameLayout(this.getContext());
		LinearLayout WebViewContainer = new LinearLayout(this.getContext());
		
		mWebView = new WebView(this.getContext());
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebChromeClient(new WebChromeHandler());
		mWebView.setWebViewClient(new WebViewHandler());
		
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Page scripts reach the inner class as window.js2java; only its @JavascriptInterface
		// methods are exposed.
		mWebView.addJavascriptInterface(new JavaScriptInterface(), "js2java");
		
		mWebView.setLayoutParams(fullScreenParams);
		// Kept invisible until onPageFinished, so the user sees the progress dialog rather than a
		// half-drawn page.
		mWebView.setVisibility(View.INVISIBLE);
		mWebView.getSettings().setSavePassword(false);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.loadUrl(mUrl);
		
		WebViewContainer.addView(mWebView);
		container.addView(WebViewContainer);
		
		this.addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	private final class WebViewHandler extends WebViewClient{
		
		/**
		 * Returning false makes the WebView load every link itself, keeping navigation inside this
		 * dialog.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			return false;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// A reported load error ends the whole flow rather than leaving a blank page open.
			BeldeLinDialog.this.dismiss();
			Beldelin.purchaseClose("BeldelinDialog Network received error");
		}
	
		public void onPageStarted(WebView view, String url, Bitmap favicon){
			super.onPageStarted(view, url, favicon);
			// Runs on each page start, including later navigations, so the spinner reappears for
			// each new page.
			progressDialog.show();
		}
		
		public void onPageFinished(WebView view, String url){
			super.onPageFinished(view, url);
			BeldeLinDialog.this.progressDialog.dismiss();
			// Clears the container background and reveals the page together, undoing the hiding
			// done in onCreate.
			container.setBackgroundColor(Color.TRANSPARENT);
			mWebView.setVisibility(View.VISIBLE);
		}
		
	}

	private final class WebChromeHandler extends WebChromeClient{
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// A non-empty alert becomes a toast. result.cancel() releases the waiting script,
				// and returning true stops the native alert. A null or empty message returns
				// false, so the WebView handles the alert itself.
				if(message != null && !"".equals(message)){
					BeldelinToastUtil.showMessage(BeldeLinDialog.this.context, message);
					result.cancel();
					return true;
				}
				
				return false;
			}
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// A second way to hide the spinner, in case progress reaches 100 before or without
				// onPageFinished.
				if(newProgress == 100){
					BeldeLinDialog.this.progressDialog.dismiss();
				}
				
			}
	}
		
	/**
	 * Every purchase method follows the same order: log, start the purchase, then dismiss. Only
	 * beldelinClose reports purchaseClose.
	 */
	final class JavaScriptInterface {
		@JavascriptInterface
		public final void beldelinTaiWanMobile(String item) {
			BeldelinUtil.logd("com.beldelin.platform.android.BeldeLinDialog",":beldelinTaiWanMobile:" + item);
			Beldelin.twMobilePurchase(BeldeLinDialog.this.context, item);
			BeldeLinDialog.this.dismiss();
		}

		@JavascriptInterface
		public final void beldelinKT(String item, String price) {
			BeldelinUtil.logd("com.beldelin.platform.android.BeldeLinDialog",":beldelinKT:" + item + ":" + price);
			Beldelin.kTPurchase(BeldeLinDialog.this.context, item, price);
			BeldeLinDialog.this.dismiss();
		}

		@JavascriptInterface
		public final void beldelinTStore(String item, String price) {
			BeldelinUtil.logd("com.beldelin.platform.android.BeldeLinDialog",":beldelinTStore:" + item + ":" + price);
			Beldelin.tStorePurchase(BeldeLinDialog.this.context, item, price);
			BeldeLinDialog.this.dismiss();
		}
		@JavascriptInterface
		public final void beldelinTStoreV13(String item, String price) {
			BeldelinUtil.logd("com.beldelin.platform.android.BeldeLinDialog",":beldelinTStore:" + item + ":" + price);
			Beldelin.tStroePurchaseV13(BeldeLinDialog.this.context, item, price);
			BeldeLinDialog.this.dismiss();
		}	
		@JavascriptInterface
		public final void beldelinAlipay(String subject, String price) {
			BeldelinUtil.logd("com.beldelin.platform.android.BeldeLinDialog",":beldelinAliPay:" + subject + ":" + price);
			Beldelin.alipayPurchase(BeldeLinDialog.this.context, subject, price);
			BeldeLinDialog.this.dismiss();
		}
		@JavascriptInterface
		public final void beldelinZingMe(String payInfo,String itemIDs,String itemNames,String itemQuantities,String itemPrices,String amount) {
			BeldelinUtil.logd("com.beldelin.platform.android.BeldeLinDialog",":beldelinZingMe:" + payInfo + "|" + itemIDs + "|" + itemNames + "|" + itemQuantities +"|"+itemPrices+"|"+amount);
			// Forwards the six strings exactly as the page sent them, plus the order id stored in
			// Beldelin.PAY_PARTENERS_ORDER_ID.
			BeldelinSdkMarket.zingMePay(BeldeLinDialog.this.context,payInfo, itemIDs, itemNames, itemQuantities, itemPrices, amount, Beldelin.PAY_PARTENERS_ORDER_ID);
			BeldeLinDialog.this.dismiss();
		}
		@JavascriptInterface
		public final void beldelinAppotaSms(String payType) {
			BeldelinUtil.logd("com.beldelin.platform.android.BeldeLinDialog",":beldelinAppota:" + payType);

			// Matching is exact and case-sensitive. An unknown value such as "Card" starts
			// nothing, but the dialog is still dismissed. A null payType throws here, before the
			// dismiss.
			if (payType.equals("sms")) {
				BeldelinSdkMarket.AppotaSmsPurchase((Activity) BeldeLinDialog.this.context, Beldelin.PAY_PARTENERS_ORDER_ID, null);
			} else if (payType.equals("card")) {
				BeldelinSdkMarket.AppotaCardPurchase((Activity) BeldeLinDialog.this.context, Beldelin.PAY_PARTENERS_ORDER_ID, null);
			} else if (payType.equals("bank")) {
				BeldelinSdkMarket.AppotaBankPurchase((Activity) BeldeLinDialog.this.context, Beldelin.PAY_PARTENERS_ORDER_ID, null);
			} else if (payType.equals("paypal")) {
				BeldelinSdkMarket.AppotaPaypalPurchase((Activity) BeldeLinDialog.this.context,Beldelin.PAY_PARTENERS_ORDER_ID, null);
			}

			BeldeLinDialog.this.dismiss();
		}

		@JavascriptInterface
		public final void beldelinGooglePlay(String item) {
			BeldelinUtil.logd("com.beldelin.platform.android.BeldeLinDialog",":beldelinGooglePlay:" + item);
			Beldelin.googlePlayPurchase(BeldeLinDialog.this.context, item);
			BeldeLinDialog.this.dismiss();
		}
		
		@JavascriptInterface
		public final void beldelinGooglePlayV3(String item) {
			BeldelinUtil.logd("com.beldelin.platform.android.BeldeLinDialog",":beldelinGooglePlayV3:" + item);
			Beldelin.googlePlayPurchaseV3(BeldeLinDialog.this.context, item);
			BeldeLinDialog.this.dismiss();
		}

		@JavascriptInterface
		public final void beldelinPayPal(String subject, String price) {
			BeldelinUtil.logd("com.beldelin.platform.android.BeldeLinDialog",":beldelinAliPay:" + subject + ":" + price);
			Beldelin.paypalPurchase(BeldeLinDialog.this.context, subject, price);
			BeldeLinDialog.this.dismiss();
		}
		@JavascriptInterface
		public final void beldelinAmazon(String item) {
			BeldelinUtil.logd("com.beldelin.platform.android.BeldeLinDialog",":beldelinAmazon:" + item);
			// Unlike most purchase calls, this one takes the context cast to Activity.
			Beldelin.amazonPurchase((Activity) BeldeLinDialog.this.context, item);
			BeldeLinDialog.this.dismiss();
		}
		@JavascriptInterface
		public final void beldelinClose() {
			// Dismisses first, then reports the close with its own reason string, so callers can
			// tell this path apart from the back-button and error paths.
			BeldeLinDialog.this.dismiss();
			Beldelin.purchaseClose("BeldelinDialog beldelinClose");
		}
		
	}

}
