package com.dorrevik.storage;

import android.content.Context;
import android.content.SharedPreferences;

/** The accounts kept on this device: each account's password under its id. */
public class AccountStore {
    private final SharedPreferences prefs;

    private AccountStore(Context context) {
        // Holds the application context, so the store keeps no Activity alive.
        prefs = context.getApplicationContext().getSharedPreferences("dorrevik_accounts", Context.MODE_PRIVATE);
    }

    /** The store of this context's application; Android keeps the preferences behind it once. */
    public static AccountStore getInstance(Context context) {
        // A new wrapper each call, and every wrapper reads the same preferences file.
        return new AccountStore(context);
    }

    public void savePassword(String id, String password) {
        // The key for id "42" is "password_42"; commit writes synchronously on the calling thread.
        prefs.edit().putString("password_" + id, password).commit();
    }
}
