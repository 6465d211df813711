/*
 * Routes a game's init, login, account and payment calls to many market SDK wrapper classes. Init,
 * login and account calls pass their arguments straight through. Each method that pays through
 * Beldelin.getOrder first records the partner order id with Beldelin.setPartenersOrderId, and some
 * of them also fill the shared static Beldelin.PAY_ORDER_EXT with extra fields. Its listener then
 * reads fields such as order_id from the returned JSON and posts the market's pay call to the UI
 * thread. A nonzero error code or a missing JSON field instead shows a toast and passes the
 * message to Beldelin.purchaseClose. Kakao calls all go through KakaoSdk.getInstance, and the
 * Appota purchase flows register an AppotaHandler on AppotaSdkApi before starting AppotaActivity
 * with an action extra.
 */
package com.beldelin.platform.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;

import com.jiubang.game2324.InitCallBack;
import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;
import com.kkkwan.loginpayweb.callback.AccountCallbackListener;
import com.beldelin.platform.android.gamecenter.anzhi.AnzhiSdk;
import com.beldelin.platform.android.gamecenter.appota.AppotaActivity;
import com.beldelin.platform.android.gamecenter.appota.AppotaHandler;
import com.beldelin.platform.android.gamecenter.appota.AppotaSdk;
import com.beldelin.platform.android.gamecenter.appota.AppotaSdkApi;
import com.beldelin.platform.android.gamecenter.baidu.BaiduSdk;
import com.beldelin.platform.android.gamecenter.baidugame.BaiduGameSdk;
import com.beldelin.platform.android.gamecenter.cmge.CmgeSdk;
import com.beldelin.platform.android.gamecenter.game2324.Game2324Sdk;
import com.beldelin.platform.android.gamecenter.kakao.KakaoSdk;
import com.beldelin.platform.android.gamecenter.keno.KenoSdk;
import com.beldelin.platform.android.gamecenter.kkkwan.kkkWanSdk;
import com.beldelin.platform.android.gamecenter.lexun.LexunSdk;
import com.beldelin.platform.android.gamecenter.line.LineSdk;
import com.beldelin.platform.android.gamecenter.zme.ZmeSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static entry points that route login, payment and account calls to each third-party market SDK.
 * Every payment method follows the same shape: record the partner order id, ask the server for an
 * order through Beldelin.getOrder, then start the market's payment UI with the returned order data.
 */
public class BeldelinSdkMarket {

    /**
     * Pure pass-through to BaiduSdk.init. Note that baiduPay does not use the app id given here.
     * It reads its app id from the beldelin.baidu.auth.pref.key preferences instead.
     */
    public static void baiduInit(Context context, boolean isPortrait,
                                 String baiduAppId, String baiduAppKey) {
        BaiduSdk.init(context, isPortrait, baiduAppId, baiduAppKey);
    }

    /**
     * The force flag and listener reach BaiduSdk.login unchanged, and nothing is stored in this
     * class.
     */
    public static void baiduLogin(Context context, boolean force,
                                  Beldelin.RegistListener listener) {
        BaiduSdk.login(context, force, listener);
    }

    /**
     * Pays on the "baidu" channel. The int price is captured for the later BaiduSdk.pay call, and
     * the only extra order field is the app id held in preferences.
     */
    public static void baiduPay(final Context context, final int price,
                                String partnerOrderId) {
        // Like every method here that calls Beldelin.getOrder, it records the partner order id
        // before making the order request.
        Beldelin.setPartenersOrderId(partnerOrderId);

        // Reads private preferences under this key. If no app id was ever stored, getString
        // returns its default empty string, and that empty value is still added to the order
        // fields.
        SharedPreferences sp = context.getSharedPreferences(
                "beldelin.baidu.auth.pref.key", Activity.MODE_PRIVATE);
        String baiduAppId = sp.getString("appid", "");

        // Extra order fields sent to the server as JSON
        List<String> paramlist = new ArrayList<String>();
        // Each entry is the text key":"value without opening or closing quotes of its own. For an
        // app id of 123 it reads appid":"123, and BeldelinUtil.listToJson turns the whole list
        // into one string.
        paramlist.add("appid\":\"" + baiduAppId);
        // PAY_ORDER_EXT is a shared static field. It is overwritten here and never cleared
        // afterwards, so a later payment method that does not assign it leaves this value in
        // place.
        Beldelin.PAY_ORDER_EXT = BeldelinUtil.listToJson(paramlist);

        // "baidu" is the channel name sent to the server. The listener gets an error code, a
        // message and a data entity, and only errorCode 0 leads to a payment.
        Beldelin.getOrder("baidu",
                new Beldelin.GetOrderListener() {

                    public void onComplete(int errorCode, String msg,
                                           BeldelinDataEntity dataObj) {
                        if (errorCode == 0) {
                            // The data string is the server's JSON answer, and order fields are
                            // read from it below.
                            String data = dataObj.getData();

                            try {
                                JSONObject jsonobj = BeldelinUtil.parseJson(data);
                                // If order_id is absent, org.json's getString throws
                                // JSONException. Control then goes to the catch branch, and no
                                // payment UI is started.
                                final String orderId = jsonobj.getString("order_id");

                                ((Activity) context).runOnUiThread(new Runnable() {
                                    // This runs on the UI thread whichever thread delivered
                                    // onComplete. The cast of context to Activity just above
                                    // throws ClassCastException for any other kind of Context, so
                                    // callers must pass an Activity.
                                    public void run() {
                                        // orderId is the server-issued id, not the partner order
                                        // id recorded earlier. The partner id never reaches
                                        // BaiduSdk.pay directly.
                                        BaiduSdk.pay(context,
                                                1, price,
                                                orderId,
                                                Beldelin.BAIDU_PAYMENT_INTERFACE);
                                    }
                                });
                            } catch (JSONException e) {
                                // A fixed message for a reply that lacks the expected field. It is
                                // shown as a toast and also handed to Beldelin.purchaseClose, so
                                // the purchase ends with the same text the user sees.
                                String errorMsg = "生成订单失败，请稍后再试";
                                BeldelinToastUtil.showMessage(context, errorMsg);
                                Beldelin.purchaseClose(errorMsg);
                            }

                        } else {
                            // Nonzero errorCode: the server's own msg is shown and closes the
                            // purchase, and no market SDK call is made.
                            BeldelinToastUtil.showMessage(context, msg);
                            Beldelin.purchaseClose(msg);
                        }
                    }
                });
    }

    /**
     * Pure pass-through: the app id, app key and debug flag go to BaiduGameSdk.init unchanged.
     */
    public static void baiduGameInit(Context context, String appId,
                                     String appKey, boolean isDebug) {
        BaiduGameSdk.init(context, appId, appKey, isDebug);
    }

    public static void baiduGameLogin(Context context, boolean force,
                                      Beldelin.RegistListener listener) {
        BaiduGameSdk.login(context, force, listener);
    }

    /**
     * Pays on the "baidugame" channel. No extra order fields are set here, so PAY_ORDER_EXT keeps
     * whatever an earlier payment method stored. The product name and description are captured
     * only for BaiduGameSdk.pay.
     */
    public static void baiduGamePay(final Context context, final int price,
                                    final String productName, final String productDesc,
                                    String partnerOrderId) {
        Beldelin.setPartenersOrderId(partnerOrderId);

        Beldelin.getOrder("baidugame",
                new Beldelin.GetOrderListener() {
                    public void onComplete(int errorCode, String msg,
                                           BeldelinDataEntity dataObj) {
                        if (errorCode == 0) {
                            String data = dataObj.getData();
                            try {
                                JSONObject jsonobj = BeldelinUtil.parseJson(data);
                                // Same rule as the other channels: a missing order_id throws and
                                // goes to the catch branch.
                                final String orderId = jsonobj.getString("order_id");

                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        // Unlike the "baidu" flow, no payment interface constant
                                        // is passed. Only price, product text and the server order
                                        // id are passed.
                                        BaiduGameSdk.pay(context, price, productName,
                                                productDesc, orderId);
                                    }
                                });
                            } catch (JSONException e) {
                                String errorMsg = "生成订单失败，请稍后再试";
                                BeldelinToastUtil.showMessage(context, errorMsg);
                                Beldelin.purchaseClose(errorMsg);
                            }

                        } else {
                            BeldelinToastUtil.showMessage(context, msg);
                            Beldelin.purchaseClose(msg);
                        }
                    }
                });
    }

    /**
     * Unlike the other init methods, it takes no Context. All seven arguments go to ZmeSdk.init
     * unchanged.
     */
    public static void zingMeInit(String applicationKey, String applicationId,
                                  String authKey, boolean isMMSmsEnable, boolean isNFCPaymentEnable,
                                  boolean isWEBPaymentEnable, int bannerAlign) {
        ZmeSdk.init(applicationKey, applicationId, authKey, isMMSmsEnable,
                isNFCPaymentEnable, isWEBPaymentEnable, bannerAlign);
    }

    /**
     * The force flag and listener pass to ZmeSdk.login unchanged.
     */
    public static void zingMeLogin(Context context, boolean force,
                                   Beldelin.RegistListener listener) {
        ZmeSdk.login(context, force, listener);
    }

    public static void zingMeLogout(Context context) {
        ZmeSdk.logout(context);
    }

    /**
     * The item fields arrive as ready-made strings and are forwarded to the server as they are.
     * payInfo is held back for the UI step and is not sent with the order request.
     */
    public static void zingMePay(final Context context, final String payInfo,
                                 String itemIDs, String itemNames, String itemQuantities, String itemPrices,
                                 String amount, String partnerOrderId) {
        Beldelin.setPartenersOrderId(partnerOrderId);

        List<String> paramlist = new ArrayList<String>();
        // The flag value is android_ followed by the product id. For a PRODUCT_ID of 42 the entry
        // reads zingMeFlag":"android_42.
        paramlist.add("zingMeFlag\":\"android_" + Beldelin.PRODUCT_ID);
        paramlist.add("itemIDs\":\"" + itemIDs);
        paramlist.add("itemNames\":\"" + itemNames);
        paramlist.add("itemQuantities\":\"" + itemQuantities);
        paramlist.add("itemPrices\":\"" + itemPrices);
        paramlist.add("amount\":\"" + amount);
        // The list has six entries, and it replaces any earlier PAY_ORDER_EXT value before the
        // "zingme" order request.
        Beldelin.PAY_ORDER_EXT = BeldelinUtil.listToJson(paramlist);

        Beldelin.getOrder("zingme",
                new Beldelin.GetOrderListener() {
                    public void onComplete(int errorCode, String msg,
                                           BeldelinDataEntity dataObj) {
                        if (errorCode == 0) {
                            String data = dataObj.getData();
                            try {
                                JSONObject jsonobj = BeldelinUtil.parseJson(data);
                                // Unlike the other channels, this answer must carry encodedData
                                // rather than order_id. If it is absent, getString throws and the
                                // catch branch closes the purchase.
                                final String encodedData = jsonobj
                                        .getString("encodedData");

                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        // ZmeSdk.pay receives no order id, only the caller's
                                        // payInfo and the server's encodedData string.
                                        ZmeSdk.pay(context, payInfo, encodedData);
                                    }
                                });
                            } catch (JSONException e) {
                                String errorMsg = "生成订单失败，请稍后再试";
                                BeldelinToastUtil.showMessage(context, errorMsg);
                                Beldelin.purchaseClose(errorMsg);
                            }

                        } else {
                            BeldelinToastUtil.showMessage(context, msg);
                            Beldelin.purchaseClose(msg);
                        }
                    }
                });
    }

    public static void cmgeInit(Context context) {
        CmgeSdk.init(context);
    }

    /**
     * The cpid, force flag and listener reach CmgeSdk.login unchanged.
     */
    public static void cmgeLogin(Context context, String cpid, boolean force,
                                 Beldelin.RegistListener listener) {
        CmgeSdk.login(context, cpid, force, listener);
    }

    /**
     * Pays on the "cmge" channel. firstTypeName is never passed to CmgeSdk on its own; it only
     * travels as a suffix of the order id. The caller's Handler is passed through to
     * CmgeSdk.purchase.
     */
    public static void cmgePurchase(final Context context,
                                    final String firstTypeName, final int secondType,
                                    final String goodsName, final int payCode, final String cpId,
                                    final int price, String partnerOrderId, final Handler handler) {
        Beldelin.setPartenersOrderId(partnerOrderId);

        Beldelin.getOrder("cmge",
                new Beldelin.GetOrderListener() {
                    public void onComplete(int errorCode, String msg,
                                           BeldelinDataEntity dataObj) {
                        if (errorCode == 0) {
                            String data = dataObj.getData();
                            try {
                                JSONObject jsonobj = BeldelinUtil.parseJson(data);
                                final String orderId = jsonobj.getString("order_id");
                                // Three underscores join the server id and the type name. Order
                                // 9001 with type gold gives 9001___gold, and a null firstTypeName
                                // gives 9001___null through string concatenation.
                                final String extOrderId = orderId + "___" + firstTypeName;

                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        // CmgeSdk.purchase takes no Context. The Activity is
                                        // needed only for the runOnUiThread step.
                                        CmgeSdk.purchase(secondType, goodsName,
                                                payCode, cpId, price, extOrderId, handler);
                                    }
                                });
                            } catch (JSONException e) {
                                String errorMsg = "生成订单失败，请稍后再试";
                                BeldelinToastUtil.showMessage(context, errorMsg);
                                Beldelin.purchaseClose(errorMsg);
                            }

                        } else {
                            BeldelinToastUtil.showMessage(context, msg);
                            Beldelin.purchaseClose(msg);
                        }
                    }
                });
    }

    /**
     * This overload passes only the context. The overload below also forwards x and y.
     */
    public static void cmgeShowFloatView(Context context) {
        CmgeSdk.showFloatView(context);
    }

    public static void cmgeShowFloatView(Context context, int x, int y) {
        CmgeSdk.showFloatView(context, x, y);
    }

    /**
     * Pass-through with no arguments, so no Context is needed.
     */
    public static void cmgeRemoveFloatView() {
        CmgeSdk.removeFloatView();
    }

    public static void cmgeRecycle() {
        CmgeSdk.recycle();
    }

    /**
     * The InitCallBack type comes from the 2324 SDK package and is passed straight to
     * Game2324Sdk.init.
     */
    public static void game2324Init(Context context, int appId, int groupId, InitCallBack initCallBack) {
        Game2324Sdk.init(context, appId, groupId, initCallBack);
    }

    /**
     * isNetworkGame and the listener pass through unchanged.
     */
    public static void game2324Login(Context context, boolean isNetworkGame, Beldelin.RegistListener listener) {
        Game2324Sdk.login(context, isNetworkGame, listener);
    }

    public static void game2324Logout() {
        Game2324Sdk.logout();
    }

    /**
     * Pays on the "2324" channel. coin is a float captured for Game2324Sdk.pay, and no extra order
     * fields are set.
     */
    public static void game2324Pay(final Context context, final float coin, String partnerOrderId) {
        Beldelin.setPartenersOrderId(partnerOrderId);

        Beldelin.getOrder("2324",
                new Beldelin.GetOrderListener() {
                    public void onComplete(int errorCode, String msg,
                                           BeldelinDataEntity dataObj) {
                        if (errorCode == 0) {
                            String data = dataObj.getData();
                            try {
                                JSONObject jsonobj = BeldelinUtil.parseJson(data);
                                final String orderId = jsonobj.getString("order_id");

                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        // Only the amount and the server order id reach the SDK,
                                        // plus the context needed to show its UI.
                                        Game2324Sdk.pay(context, coin, orderId);
                                    }
                                });
                            } catch (JSONException e) {
                                String errorMsg = "生成订单失败，请稍后再试";
                                BeldelinToastUtil.showMessage(context, errorMsg);
                                Beldelin.purchaseClose(errorMsg);
                            }

                        } else {
                            BeldelinToastUtil.showMessage(context, msg);
                            Beldelin.purchaseClose(msg);
                        }
                    }
                });
    }

    /**
     * Pays on the "anzhi" channel. Unlike the baidu and lexun flows, the caller supplies
     * callBackUrl rather than taking it from a Beldelin constant.
     */
    public static void anzhiPay(final Context context, final String productName, final String productDesc,
                                final float price, final String callBackUrl, String partnerOrderId) {
        Beldelin.setPartenersOrderId(partnerOrderId);

        Beldelin.getOrder("anzhi",
                new Beldelin.GetOrderListener() {
                    public void onComplete(int errorCode, String msg,
                                           BeldelinDataEntity dataObj) {
                        if (errorCode == 0) {
                            String data = dataObj.getData();
                            try {
                                JSONObject jsonobj = BeldelinUtil.parseJson(data);
                                final String orderId = jsonobj.getString("order_id");

                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        // Product text, price and callback URL are the values
                                        // captured when anzhiPay was called, combined with the
                                        // server order id.
                                        AnzhiSdk.pay(context, productName, productDesc,
                                                price, callBackUrl, orderId);
                                    }
                                });
                            } catch (JSONException e) {
                                String errorMsg = "生成订单失败，请稍后再试";
                                BeldelinToastUtil.showMessage(context, errorMsg);
                                Beldelin.purchaseClose(errorMsg);
                            }

                        } else {
                            BeldelinToastUtil.showMessage(context, msg);
                            Beldelin.purchaseClose(msg);
                        }
                    }
                });
    }

    /**
     * areaId and partnerId go to LexunSdk.init unchanged.
     */
    public static void lexunInit(Context context, String areaId, String partnerId) {
        LexunSdk.init(context, areaId, partnerId);
    }

    public static void lexunLogin(Context context, boolean force, Beldelin.RegistListener listener) {
        LexunSdk.login(context, force, listener);
    }

    /**
     * Pays on the "lexun" channel. It takes no amount, so only the server order id and
     * Beldelin.LEXUN_PAYMENT_INTERFACE reach LexunSdk.pay.
     */
    public static void lexunPay(final Context context, String partnerOrderId) {
        Beldelin.setPartenersOrderId(partnerOrderId);

        Beldelin.getOrder("lexun",
                new Beldelin.GetOrderListener() {
                    public void onComplete(int errorCode, String msg,
                                           BeldelinDataEntity dataObj) {
                        if (errorCode == 0) {
                            String data = dataObj.getData();

                            try {
                                JSONObject jsonobj = BeldelinUtil.parseJson(data);
                                final String orderId = jsonobj.getString("order_id");

                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        LexunSdk.pay(context, orderId,
                                                Beldelin.LEXUN_PAYMENT_INTERFACE);
                                    }
                                });
                            } catch (JSONException e) {
                                String errorMsg = "生成订单失败，请稍后再试";
                                BeldelinToastUtil.showMessage(context, errorMsg);
                                Beldelin.purchaseClose(errorMsg);
                            }

                        } else {
                            BeldelinToastUtil.showMessage(context, msg);
                            Beldelin.purchaseClose(msg);
                        }
                    }
                });
    }

    /**
     * Every kakao method below forwards to the object returned by KakaoSdk.getInstance. None of
     * them keeps state in this class.
     */
    public static void kakaoInit(Context context, String appKey,
                                 String clientSecret, Kakao.LogLevel logLevel, Handler handler) {
        KakaoSdk.getInstance().init(context, appKey, clientSecret, logLevel,
                handler);
    }

    /**
     * All four arguments pass unchanged to the wrapper's onActivityResult.
     */
    public static void kakaoOnActivityResult(final Context context,
                                             final int requestCode, final int resultCode, final Intent data) {
        KakaoSdk.getInstance()
                .onActivityResult(context, requestCode, resultCode, data);
    }

    /**
     * Returns the wrapper's Kakao object for callers who need API calls not wrapped here.
     */
    public static Kakao kakaoGetKakao() {
        return KakaoSdk.getInstance().getKakao();
    }

    /**
     * autoLogined is a boxed Boolean, so a null value is passed through as is.
     */
    public static void kakaoLogin(Context context, boolean force,
                                  Boolean autoLogined, Beldelin.RegistListener listener) {
        KakaoSdk.getInstance().login(context, force, autoLogined, listener);
    }

    public static void kakaoLogout(KakaoResponseHandler response) {
        KakaoSdk.getInstance().logout(response);
    }

    public static void kakaoUnregister(KakaoResponseHandler response) {
        KakaoSdk.getInstance().unregister(response);
    }

    /**
     * gameGroup, myScore and both byte arrays are handed to updateMe as given, together with the
     * response handler.
     */
    public static void kakaoUpdateMe(KakaoResponseHandler response,
                                     int gameGroup, int myScore, byte[] blob, byte[] serverBlob) {
        KakaoSdk.getInstance().updateMe(response, gameGroup, myScore,
                blob, serverBlob);
    }

    /**
     * Same as kakaoUpdateMe, but for the user named by userId.
     */
    public static void kakaoUpdateResult(KakaoResponseHandler response,
                                         String userId, int gameGroup, int score, byte[] blob,
                                         byte[] serverBlob) {
        KakaoSdk.getInstance().updateResult(response, userId, gameGroup,
                score, blob, serverBlob);
    }

    /**
     * The results map and blobs are passed without being inspected.
     */
    public static void kakaoUpdateResults(KakaoResponseHandler response,
                                          HashMap<String, Integer> results, int gameGroup, byte[] blob,
                                          byte[] serverBlob) {
        KakaoSdk.getInstance().updateResults(response, results, gameGroup,
                blob, serverBlob);
    }

    /**
     * Link messages take a settings map of objects, while the plain, game and invite message
     * methods below take a list of string maps.
     */
    public static void kakaoSendLinkMessage(Context context,
                                            KakaoResponseHandler response, String receiverId,
                                            boolean friendId, String message, HashMap<String, Object> settings) {
        KakaoSdk.getInstance().sendLinkMessage(context, response, receiverId,
                friendId, message, settings);
    }

    public static void kakaoSendMessage(Context context,
                                        KakaoResponseHandler response, String receiverId,
                                        boolean friendId, String message, List<Map<String, String>> params) {
        KakaoSdk.getInstance().sendMessage(context, response, receiverId,
                friendId, message, params);
    }

    /**
     * The game message variant takes a receiverAppUserId and a blob instead of the friendId flag.
     */
    public static void kakaoSendGameMessage(Context context,
                                            KakaoResponseHandler response, String receiverId,
                                            String receiverAppUserId, String message, int gameGroup,
                                            byte[] blob, List<Map<String, String>> params) {
        KakaoSdk.getInstance().sendGameMessage(context, response, receiverId,
                receiverAppUserId, message, gameGroup, blob, params);
    }

    public static void kakaoSendInviteMessage(Context context,
                                              KakaoResponseHandler response, String receiverId,
                                              boolean friendId, String message, List<Map<String, String>> params) {
        KakaoSdk.getInstance().sendInviteMessage(context, response, receiverId,
                friendId, message, params);
    }

    public static void kakaoLoadGameMessages(KakaoResponseHandler response) {
        KakaoSdk.getInstance().loadGameMessages(response);
    }

    public static void kakaoAcceptMessage(KakaoResponseHandler response,
                                          String messageId) {
        KakaoSdk.getInstance().acceptMessage(response, messageId);
    }

    public static void kakaoAcceptAllMessages(KakaoResponseHandler response) {
        KakaoSdk.getInstance().acceptAllMessages(response);
    }

    public static void kakaoMessageBlock(KakaoResponseHandler response,
                                         boolean block) {
        KakaoSdk.getInstance().messageBlock(response, block);
    }

    /**
     * urlInfo is typed as ArrayList rather than List, so callers must build that concrete class.
     */
    public static void kakaoPostStory(KakaoResponseHandler response,
                                      String message, String androidExecutableUrl,
                                      boolean rotationByAccelerometer, ArrayList<Map<String, String>> urlInfo) {
        KakaoSdk.getInstance().postStory(response, message,
                androidExecutableUrl, rotationByAccelerometer, urlInfo);
    }

    /**
     * parentActivity, clazz and bitmap go to startPostStoryActivity together with the response
     * handler.
     */
    public static void kakaoStartPostStoryActivity(KakaoResponseHandler response,
                                                   Activity parentActivity, Class<?> clazz, Bitmap bitmap) {
        KakaoSdk.getInstance().startPostStoryActivity(response, parentActivity,
                clazz, bitmap);
    }

    public static void kakaoLoadGameInfo(KakaoResponseHandler response) {
        KakaoSdk.getInstance().loadGameInfo(response);
    }

    /**
     * Reports a payment result as a status string, a float amount and a currency string, all
     * passed unchanged.
     */
    public static void kakaoSendPaymentInfo(KakaoResponseHandler response,
                                            String resultStatus, float resultAmount, String resultCurrency) {
        KakaoSdk.getInstance().sendPaymentInfo(response, resultStatus,
                resultAmount, resultCurrency);
    }

    public static void kakaoUseHeart(KakaoResponseHandler response, int gameGroup) {
        KakaoSdk.getInstance().useHeart(response, gameGroup);
    }

    /**
     * The argument order differs from the other Kakao wrappers: the response handler comes last
     * here.
     */
    public static void kakaoSendPushMessage(String receiverId, String url,
                                            String message, KakaoResponseHandler response) {
        KakaoSdk.getInstance().sendPushMessage(receiverId, url, message,
                response);
    }

    public static void kakaoLoadGameMe(KakaoResponseHandler response) {
        KakaoSdk.getInstance().loadGameMe(response);
    }

    public static void kakaoLoadLeaderboard(KakaoResponseHandler response,
                                            String gameId) {
        KakaoSdk.getInstance().loadLeaderboard(response, gameId);
    }

    public static void kakaoLoadGameFriends(KakaoResponseHandler response) {
        KakaoSdk.getInstance().loadGameFriends(response);
    }

    public static void kakaoFriends(KakaoResponseHandler response) {
        KakaoSdk.getInstance().friends(response);
    }

    public static void kakaoDeleteMe(KakaoResponseHandler response) {
        KakaoSdk.getInstance().deleteMe(response);
    }

    /**
     * Reads the uid saved in the kkkwan preferences. If none was saved, the empty default is
     * passed to kkkWanSdk.exit.
     */
    public static void kkkwanExit(final Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                "beldelin.kkkwan.auth.pref.key", Activity.MODE_PRIVATE);
        String uid = sp.getString("uid", "");

        kkkWanSdk.exit(context, uid);
    }

    public static void kkkwanLogin(Context context, String gid,
                                   String productId, boolean disPlayCustmeService,
                                   Beldelin.RegistListener listener) {
        // The login always uses Beldelin.MOBILE_CENTER_URL as the account service address. Callers
        // cannot change it.
        kkkWanSdk.login(context, Beldelin.MOBILE_CENTER_URL, gid, productId, disPlayCustmeService, listener);
    }

    /**
     * The AccountCallbackListener comes from the kkkwan SDK package and is passed through
     * untouched.
     */
    public static void kkkwanShowAccount(Context context, AccountCallbackListener listener) {
        kkkWanSdk.showAccount(context, listener);
    }

    /**
     * Pays on the "kkkwan" channel. It sends the stored credentials with the order request and
     * saves the tokens the server returns before it starts the pay UI.
     */
    public static void kkkwanPay(final Context context, final String areaId,
                                 final String areaName, final float price, String partnerOrderId) {
        Beldelin.setPartenersOrderId(partnerOrderId);

        // Declared final because the listener writes the new tokens back into these same
        // preferences.
        final SharedPreferences sp = context.getSharedPreferences(
                "beldelin.kkkwan.auth.pref.key", Activity.MODE_PRIVATE);
        // clientId, fromId and uid are final because the listener uses them. Each missing key
        // becomes the empty default.
        final String clientId = sp.getString("client_id", "");
        final String fromId = sp.getString("fromid", "");
        final String uid = sp.getString("uid", "");
        // These tokens are used only in the request fields below. The pay call later uses the
        // server's returned access token instead.
        String accessToken = sp.getString("access_token", "");
        String refreshToken = sp.getString("refresh_token", "");

        List<String> paramlist = new ArrayList<String>();
        // Example entry: a stored token abc gives access_token":"abc. All eight entries together
        // replace PAY_ORDER_EXT.
        paramlist.add("access_token\":\"" + accessToken);
        paramlist.add("refresh_token\":\"" + refreshToken);
        paramlist.add("areaid\":\"" + areaId);
        paramlist.add("areaName\":\"" + areaName);
        paramlist.add("fromid\":\"" + fromId);
        paramlist.add("client_id\":\"" + clientId);
        // The same Beldelin.KKKWAN_PAYMENT_INTERFACE constant is sent to the server as notifyUrl
        // and passed to kkkWanSdk.pay later.
        paramlist.add("notifyUrl\":\"" + Beldelin.KKKWAN_PAYMENT_INTERFACE);
        paramlist.add("uid\":\"" + uid);
        Beldelin.PAY_ORDER_EXT = BeldelinUtil.listToJson(paramlist);

        Beldelin.getOrder("kkkwan",
                new Beldelin.GetOrderListener() {
                    public void onComplete(int errorCode, String msg,
                                           BeldelinDataEntity dataObj) {
                        if (errorCode == 0) {
                            String data = dataObj.getData();
                            try {
                                JSONObject jsonobj = BeldelinUtil.parseJson(data);
                                // All four getString calls run before the preferences are written.
                                // If any field is missing, JSONException is thrown first and the
                                // stored tokens stay as they were.
                                final String orderId = jsonobj.getString("order_id");
                                final String sign = jsonobj.getString("sign");
                                // This local hides the outer accessToken, so the value passed to
                                // kkkWanSdk.pay is the server's new token.
                                final String accessToken = jsonobj.getString("access_token");
                                String refreshToken = jsonobj.getString("refresh_token");
                                // A single underscore joins the order id and client id. Order 9001
                                // with client c7 gives 9001_c7.
                                final String notifyStr = orderId + "_" + clientId;

                                // Store the refreshed tokens returned with the order
                                sp.edit()
                                        .putString("access_token", accessToken)
                                        .putString("refresh_token", refreshToken)
                                        .commit();

                                ((Activity) context).runOnUiThread(new Runnable() {
                                    // commit writes synchronously before the pay call is posted,
                                    // so the new tokens are already saved when kkkWanSdk.pay runs.
                                    public void run() {
                                        // The sign comes from the server answer, and price is the
                                        // float passed to kkkwanPay. The remaining values are the
                                        // ones read from preferences, and the empty string
                                        // argument is passed as given.
                                        kkkWanSdk.pay(context, fromId, uid, areaId,
                                                areaName, sign,
                                                Beldelin.KKKWAN_PAYMENT_INTERFACE,
                                                accessToken, "", notifyStr, price);
                                    }
                                });
                            } catch (JSONException e) {
                                String errorMsg = "生成订单失败，请稍后再试";
                                BeldelinToastUtil.showMessage(context, errorMsg);
                                Beldelin.purchaseClose(errorMsg);
                            }

                        } else {
                            BeldelinToastUtil.showMessage(context, msg);
                            Beldelin.purchaseClose(msg);
                        }
                    }
                });
    }

    public static void lineInit(Context context) {
        LineSdk.init(context);
    }

    /**
     * skipFriendInviteView and the listener pass to LineSdk.login unchanged.
     */
    public static void lineLogin(Context context, boolean skipFriendInviteView,
                                 Beldelin.RegistListener listener) {
        LineSdk.login(context, skipFriendInviteView, listener);
    }

    public static void lineLogout() {
        LineSdk.logout();
    }

    /**
     * The config and payment URLs come from Beldelin constants. The caller supplies only the key,
     * secret, debug flag and listener, and the listener goes to AppotaSdk.init.
     */
    public static void appota2Init(Context context, String apiKey,
                                   String apiSecret, boolean isDebug,
                                   Beldelin.RegistListener listener) {
        AppotaSdk.init(context, Beldelin.APPOTA_CONFIG_INTERFACE,
                Beldelin.APPOTA_PAYMENT_INTERFACE, apiKey, apiSecret, isDebug, listener);
    }

    public static void appota2Login(Context context) {
        AppotaSdk.login(context);
    }

    /**
     * Pays on the "appota" channel through AppotaSdk, which takes only a combined order string.
     */
    public static void appota2Pay(final Context context, String partnerOrderId) {
        // The product id is read when the method is called, before the asynchronous order request.
        // A later change to Beldelin.PRODUCT_ID does not affect this payment.
        final String productId = Beldelin.PRODUCT_ID;
        Beldelin.setPartenersOrderId(partnerOrderId);
        Beldelin.getOrder("appota",
                new Beldelin.GetOrderListener() {
                    public void onComplete(int errorCode, String msg,
                                           BeldelinDataEntity dataObj) {
                        if (errorCode == 0) {
                            String data = dataObj.getData();
                            try {
                                JSONObject jsonobj = BeldelinUtil.parseJson(data);
                                final String orderId = jsonobj
                                        .getString("order_id");

                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        // Order 9001 with product 42 gives 9001___42, and this
                                        // joined string is the only argument AppotaSdk.pay
                                        // receives.
                                        AppotaSdk.pay(orderId + "___" + productId);
                                    }
                                });
                            } catch (JSONException e) {
                                String errorMsg = "生成订单失败，请稍后再试";
                                BeldelinToastUtil.showMessage(context, errorMsg);
                                Beldelin.purchaseClose(errorMsg);
                            }

                        } else {
                            BeldelinToastUtil.showMessage(context, msg);
                            Beldelin.purchaseClose(msg);
                        }
                    }
                });
    }

    public static void appota2Logout() {
        AppotaSdk.logout();
    }

    public static void appota2Finish() {
        AppotaSdk.finish();
    }

    public static void appota2ShowUserInfo() {
        AppotaSdk.showUserInfo();
    }

    /**
     * Registers the handler on the AppotaSdkApi instance before AppotaActivity is started, so the
     * handler is set before the activity is launched.
     */
    public static void AppotaLogin(Activity activity, String dialogIdentify,
                                   boolean isForce, AppotaHandler listener) {
        AppotaSdkApi.getInstance().init(activity)
                .setAppotaHandler(listener);

        Intent intent = new Intent(activity, AppotaActivity.class);
        intent.putExtra("action", "login");
        // dialogIdentify is sent under the extra key appId, and isForce is sent as a boolean
        // extra.
        intent.putExtra("appId", dialogIdentify);
        intent.putExtra("isForce", isForce);
        activity.startActivity(intent);
    }

    /**
     * Starts a card top-up directly. There is no order request, no partner order id and no handler
     * registration, only the topupCard action and the payment interface URL.
     */
    public static void AppotaCardBuyTYM(Activity activity) {
        Intent i = new Intent(activity, AppotaActivity.class);
        i.putExtra("action", "topupCard");
        i.putExtra("noticeURL", Beldelin.APPOTA_PAYMENT_INTERFACE);
        activity.startActivity(i);
    }

    /**
     * Takes an Activity, so no cast is needed. The handler is registered only after the order
     * succeeds, inside the UI runnable.
     */
    public static void AppotaCardPurchase(final Activity activity,
                                          String partnerOrderId, final AppotaHandler listener) {
        Beldelin.setPartenersOrderId(partnerOrderId);

        Beldelin.getOrder("appota",
                new Beldelin.GetOrderListener() {
                    public void onComplete(int errorCode, String msg,
                                           BeldelinDataEntity dataObj) {
                        if (errorCode == 0) {
                            String data = dataObj.getData();
                            try {
                                JSONObject jsonobj = BeldelinUtil.parseJson(data);
                                final String orderId = jsonobj
                                        .getString("order_id");

                                // The handler registration and the activity start both happen on
                                // the UI thread, in that order.
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        AppotaSdkApi.getInstance()
                                                .init(activity)
                                                .setAppotaHandler(listener);

                                        Intent i = new Intent(activity,
                                                AppotaActivity.class);
                                        i.putExtra("action", "inAppCard");
                                        i.putExtra("noticeURL",
                                                Beldelin.APPOTA_PAYMENT_INTERFACE);
                                        // The server order id goes to AppotaActivity as the
                                        // orderId extra, next to the inAppCard action.
                                        i.putExtra("orderId", orderId);
                                        activity.startActivity(i);

                                    }
                                });
                            } catch (JSONException e) {
                                // The Appota purchase flows use this English message where the
                                // other channels use the Chinese one.
                                String errorMsg = "Network error.Please try again";
                                BeldelinToastUtil.showMessage(activity, errorMsg);
                                Beldelin.purchaseClose(errorMsg);
                            }

                        } else {
                            BeldelinToastUtil.showMessage(activity, msg);
                            Beldelin.purchaseClose(msg);
                        }
                    }
                });
    }

    /**
     * Same as the card top-up, but with the topupBank action. It makes no order request and sets
     * no handler.
     */
    public static void AppotaBankBuyTYM(Activity activity) {
        Intent i = new Intent(activity, AppotaActivity.class);
        i.putExtra("action", "topupBank");
        i.putExtra("noticeURL",Beldelin.APPOTA_PAYMENT_INTERFACE);
        activity.startActivity(i);
    }

    /**
     * Mirrors AppotaCardPurchase, with the inAppBank action instead of inAppCard.
     */
    public static void AppotaBankPurchase(final Activity activity,
                                          String partnerOrderId, final AppotaHandler listener) {
        Beldelin.setPartenersOrderId(partnerOrderId);

        Beldelin.getOrder("appota",
                new Beldelin.GetOrderListener() {
                    public void onComplete(int errorCode, String msg,
                                           BeldelinDataEntity dataObj) {
                        if (errorCode == 0) {
                            String data = dataObj.getData();
                            try {
                                JSONObject jsonobj = BeldelinUtil.parseJson(data);
                                final String orderId = jsonobj
                                        .getString("order_id");

                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        AppotaSdkApi.getInstance()
                                                .init(activity)
                                                .setAppotaHandler(listener);

                                        Intent i = new Intent(activity,
                                                AppotaActivity.class);
                                        // The action is inAppBank. noticeURL and orderId are set
                                        // exactly as in the card flow.
                                        i.putExtra("action", "inAppBank");
                                        i.putExtra("noticeURL",
                                                Beldelin.APPOTA_PAYMENT_INTERFACE);
                                        i.putExtra("orderId", orderId);
                                        activity.startActivity(i);

                                    }
                                });
                            } catch (JSONException e) {
                                String errorMsg = "Network error.Please try again";
                                BeldelinToastUtil.showMessage(activity, errorMsg);
                                Beldelin.purchaseClose(errorMsg);
                            }
                        } else {
                            BeldelinToastUtil.showMessage(activity, msg);
                            Beldelin.purchaseClose(msg);
                        }
                    }
                });
    }

    /**
     * Unlike the other top-ups, it calls topupSMS on the API object instead of starting
     * AppotaActivity. The handler is registered first.
     */
    public static void AppotaSmsBuyTYM(Activity activity,
                                       AppotaHandler listener) {
        AppotaSdkApi api = AppotaSdkApi.getInstance().init(activity);
        api.setAppotaHandler(listener);
        api.topupSMS(Beldelin.APPOTA_PAYMENT_INTERFACE);
    }

    /**
     * Mirrors the other Appota purchases, but it calls inAppSMS with the server order id rather
     * than starting AppotaActivity.
     */
    public static void AppotaSmsPurchase(final Activity activity,
                                         String partnerOrderId, final AppotaHandler listener) {
        Beldelin.setPartenersOrderId(partnerOrderId);

        Beldelin.getOrder("appota",
                new Beldelin.GetOrderListener() {
                    public void onComplete(int errorCode, String msg,
                                           BeldelinDataEntity dataObj) {
                        if (errorCode == 0) {
                            String data = dataObj.getData();
                            try {
                                JSONObject jsonobj = BeldelinUtil.parseJson(data);
                                final String orderId = jsonobj
                                        .getString("order_id");

                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        AppotaSdkApi api = AppotaSdkApi.getInstance()
                                                .init(activity);
                                        api.setAppotaHandler(listener);
                                        // The payment interface URL and the server order id are
                                        // the only arguments.
                                        api.inAppSMS(Beldelin.APPOTA_PAYMENT_INTERFACE, orderId);
                                    }
                                });
                            } catch (JSONException e) {
                                String errorMsg = "Network error.Please try again";
                                BeldelinToastUtil.showMessage(activity, errorMsg);
                                Beldelin.purchaseClose(errorMsg);
                            }

                        } else {
                            BeldelinToastUtil.showMessage(activity, msg);
                            Beldelin.purchaseClose(msg);
                        }
                    }
                });
    }

    /**
     * Records the partner order id even though it makes no order request. The started activity
     * receives no order id.
     */
    public static void AppotaPaypalBuyTYM(Activity activity,
                                          String partnerOrderId) {
        Beldelin.setPartenersOrderId(partnerOrderId);

        Intent i = new Intent(activity, AppotaActivity.class);
        i.putExtra("action", "topupPaypal");
        i.putExtra("noticeURL",Beldelin.APPOTA_PAYMENT_INTERFACE);
        activity.startActivity(i);
    }

    /**
     * Mirrors AppotaCardPurchase, with the inAppPaypal action.
     */
    public static void AppotaPaypalPurchase(final Activity activity,
                                            String partnerOrderId, final AppotaHandler listener) {
        Beldelin.setPartenersOrderId(partnerOrderId);

        Beldelin.getOrder("appota",
                new Beldelin.GetOrderListener() {
                    public void onComplete(int errorCode, String msg,
                                           BeldelinDataEntity dataObj) {
                        if (errorCode == 0) {
                            String data = dataObj.getData();
                            try {
                                JSONObject jsonobj = BeldelinUtil.parseJson(data);
                                final String orderId = jsonobj
                                        .getString("order_id");

                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        AppotaSdkApi.getInstance()
                                                .init(activity)
                                                .setAppotaHandler(listener);

                                        Intent i = new Intent(activity,
                                                AppotaActivity.class);
                                        // The extras match the card and bank flows except for the
                                        // action name.
                                        i.putExtra("action", "inAppPaypal");
                                        i.putExtra("noticeURL",
                                                Beldelin.APPOTA_PAYMENT_INTERFACE);
                                        i.putExtra("orderId", orderId);
                                        activity.startActivity(i);

                                    }
                                });
                            } catch (JSONException e) {
                                String errorMsg = "Network error.Please try again";
                                BeldelinToastUtil.showMessage(activity, errorMsg);
                                Beldelin.purchaseClose(errorMsg);
                            }

                        } else {
                            BeldelinToastUtil.showMessage(activity, msg);
                            Beldelin.purchaseClose(msg);
                        }
                    }
                });
    }

    /**
     * Keno has no separate login. It uses the platform's own Beldelin.doLogin.
     */
    public static void kenoLogin(final Context context, Beldelin.LoginListener listener) {
        Beldelin.doLogin(context, listener);
    }

    /**
     * Pays through KenoSdk. The server channel name is "sumsung", and the user id is read from
     * BELDELIN_USER_ENTITY when the UI task runs. The context must be an Activity.
     */
    public static void kenoPay(final Context context, final String orderTitle,
                               final String orderDesc, final String price, final String callback,
                               final Boolean isProd, String partnerOrderId) {
        // price is a String here, unlike the numeric prices of the other channels. isProd is a
        // boxed Boolean passed through unchanged.
        Beldelin.setPartenersOrderId(partnerOrderId);

        Beldelin.getOrder("sumsung",
                new Beldelin.GetOrderListener() {
                    public void onComplete(int errorCode, String msg,
                                           BeldelinDataEntity dataObj) {
                        if (errorCode == 0) {
                            String data = dataObj.getData();
                            try {
                                JSONObject jsonobj = BeldelinUtil.parseJson(data);
                                // A missing order_id throws and goes to the catch branch before
                                // the user entity is read.
                                final String orderId = jsonobj
                                        .getString("order_id");

                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        // BELDELIN_USER_ENTITY must already be set by a login. If it
                                        // is null when this runs, getUserId throws on the UI
                                        // thread.
                                        KenoSdk.pay(context, orderTitle,
                                                Beldelin.BELDELIN_USER_ENTITY.getUserId(), orderDesc, orderId,
                                                price, Beldelin.SUMSUNG_PAYMENT_INTERFACE,
                                                callback, isProd);
                                    }
                                });
                            } catch (JSONException e) {
                                // The same fixed message and close path as the other non-Appota
                                // channels.
                                String errorMsg = "生成订单失败，请稍后再试";
                                BeldelinToastUtil.showMessage(context, errorMsg);
                                Beldelin.purchaseClose(errorMsg);
                            }

                        } else {
                            // The server's msg is shown and passed to purchaseClose, and KenoSdk
                            // is not called.
                            BeldelinToastUtil.showMessage(context, msg);
                            Beldelin.purchaseClose(msg);
                        }
                    }
                });
    }

}
