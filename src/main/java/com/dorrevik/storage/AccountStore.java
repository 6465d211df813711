package com.dorrevik.storage;

import android.content.Context;
import android.content.SharedPreferences;

/** The accounts kept on this device: each account's password under its id. */
public class AccountStore {
    private static AccountStore instance;
    private final SharedPreferences prefs;

    private AccountStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("dorrevik_accounts", Context.MODE_PRIVATE);
    }

    public static synchronized AccountStore getInstance(Context context) {
        if (instance == null) {
            instance = new AccountStore(context);
        }
        return instance;
    }

    public void savePassword(String id, String password) {
        prefs.edit().putString("password_" + id, password).commit();
    }
}
