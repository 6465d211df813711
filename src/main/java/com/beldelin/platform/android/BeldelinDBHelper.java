/*
 * Creates the local SQLite database "beldelin_payment.db" at version 1 with a single orderlist
 * table holding one row per order.
 */
package com.beldelin.platform.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BeldelinDBHelper extends SQLiteOpenHelper{ 
	private final static String DATABASE_NAME = "beldelin_payment.db"; 
	private final static int DATABASE_VERSION = 1; 
	public final static String TABLE_NAME = "orderlist"; 
	public BeldelinDBHelper(Context context) { 
		 super(context,DATABASE_NAME, null, DATABASE_VERSION); 
	} 
	@Override public void onCreate(SQLiteDatabase db) { 
		// BeldelinDBManager.add inserts values by position, so this column order must match it;
		// unique_id is UNIQUE, so REPLACE overwrites a row with the same unique id.
		db.execSQL("CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"("+"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
			       "unique_id TEXT UNIQUE," +  
			       "user_id TEXT NOT NULL," +
			       "user_name TEXT NOT NULL," +
			       "order_date TEXT NOT NULL," +
			       "order_channel TEXT NOT NULL," +
			       "order_info_1 TEXT," +
			       "order_info_2 TEXT," +
			       "order_info_3 TEXT," +
			       "order_info_4 TEXT," +
			       "order_info_5 TEXT" +
		           ")"); 
	} 
	/**
	 * Does nothing, so raising DATABASE_VERSION leaves the existing table as it is.
	 */
	@Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
}
