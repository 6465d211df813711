/*
 * Shows short or long Toasts and reports whether the ConnectivityManager's active network exists
 * and is connected. Every method is static and needs only a Context.
 */
package com.dorrevik.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/** Toasts and the network check of the dorrevik widgets. */
public class Util {
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static boolean checkNet(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // With no active network at all, the result is false instead of a NullPointerException.
        return info != null && info.isConnected();
    }
}
