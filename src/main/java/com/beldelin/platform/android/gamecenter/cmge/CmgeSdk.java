/*
 * Wraps the cmge channel's DouwanSDKManager in static calls for login, payment and the floating
 * view. init creates one shared sdkManager, and login creates it if it is still missing. purchase,
 * recycle and the float-view methods do nothing until sdkManager exists. A successful login passes
 * appid, uid, timestamp and sign to Beldelin.thirdPartyLogin under the "cmge" channel, which
 * reports to the given RegistListener; a failed login only shows a toast.
 */
package com.beldelin.platform.android.gamecenter.cmge;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.douwan.sdk.DouwanSDKManager;
import cn.douwan.sdk.LoginCallbackInfo;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * cmge渠道SDK
 */
public class CmgeSdk {
    /**
     * Null until init or login runs. The Context given to either must be an Activity, because it
     * is cast to one.
     */
    private static DouwanSDKManager sdkManager;

    public static void init(Context context) {
        sdkManager = DouwanSDKManager.getInstance((Activity) context);
    }

    public static void login(final Context context, final String appId, final boolean debug, final Beldelin.RegistListener registListener) {
        if (sdkManager == null) {
            sdkManager = DouwanSDKManager.getInstance((Activity) context);
        }

        // 设置监听器
        Handler loginHandler = new Handler() {

            @Override
            public final void handleMessage(Message message) {
                // Only message.what 20 is handled, which is the code passed as the last argument
                // of showLoginView below, so any other message is ignored.
                switch (message.what) {
                    case 20:
                        // 登录回调
                        LoginCallbackInfo info = (LoginCallbackInfo) message.obj;
                        // 登录成功
                        if (info.statusCode == 0) {
                            // Each entry is a key and its value already joined by the
                            // quote-colon-quote separator, so listToJson only has to assemble the
                            // entries.
                            List<String> paramList = new ArrayList<String>();
                            paramList.add("appid\":\"" + appId);
                            paramList.add("uid\":\"" + info.userId);
                            paramList.add("timestamp\":\"" + info.timestamp);
                            paramList.add("sign\":\"" + info.sign);

                            String syncParam = BeldelinUtil.listToJson(paramList);

                            Beldelin.thirdPartyLogin(context, syncParam, "cmge", debug, registListener);
                        } else {
                            BeldelinToastUtil.showMessage(context, "登录失败:" + info.desc);
                        }
                        break;
                }
            }
        };

        // 显示登录框
        sdkManager.showLoginView(false, loginHandler, 20);
    }

    /**
     * Opens the SDK payment view with the price, name, rate, order number, attach text and count,
     * and delivers the result to payHandler under code 30. Nothing is shown while sdkManager is
     * still null.
     */
    public static void purchase(int price, String productName, int exchangerate, String orderNumber, int count, String attach, final Handler payHandler) {

        if (sdkManager != null) {
            sdkManager.showPaymentView(price, productName, exchangerate, orderNumber, attach, count, 1, payHandler, 30);
        }
    }

    /**
     * Removes the floating view before recycling the manager. The static reference is kept
     * afterwards.
     */
    public static void recycle() {
        if (sdkManager != null) {
            sdkManager.removeFloatView();
            sdkManager.recycle();
        }
    }

    public static void removeFloatView() {
        if (sdkManager != null) {
            sdkManager.removeFloatView();
        }
    }

    public static void showFloatView(final Context context) {
        if (sdkManager != null) {
            sdkManager.showFloatView((Activity) context, 0, 0);
        }
    }

    public static void showFloatView(final Context context, int x, int y) {
        if (sdkManager != null) {
            sdkManager.showFloatView((Activity) context, x, y);
        }
    }
}
