/*
 * Wraps one writable handle to the order database for adding, querying and deleting orderlist
 * rows. The constructor opens the handle and closeDB closes it, so every other call must happen
 * between the two.
 */
package com.beldelin.platform.android;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class BeldelinDBManager { 
	private BeldelinDBHelper helper; 
	private SQLiteDatabase db; 
	public BeldelinDBManager(Context context) { 
		helper = new BeldelinDBHelper(context); 
		//因为getWritableDatabase内部调用了mContext.openOrCreateDatabase(mName, 0, mFactory);    
		//所以要确保context已初始化,我们可以把实例化DBManager的步骤放在Activity的onCreate里 
		db = helper.getWritableDatabase(); 
	} 
	//添加KunlunOrderListEntity
	public void add(BeldelinOrderListEntity orderlist) {
		db.beginTransaction(); //开始事务
		try { 
		// Passing null for _id lets SQLite assign a new one. Because unique_id is UNIQUE, REPLACE
		// first deletes any row with the same unique id, so re-adding an order overwrites it.
		db.execSQL("REPLACE INTO "+BeldelinDBHelper.TABLE_NAME+" VALUES(null, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
		new Object[]{
				     orderlist.getUniqueId(),  
					 orderlist.getUserId(),
					 orderlist.getUserName(),
					 orderlist.getOrderDate(),
					 orderlist.getOrderChannel(),
					 orderlist.getOrderInfo1(),
					 orderlist.getOrderInfo2(),
					 orderlist.getOrderInfo3(),
					 orderlist.getOrderInfo4(),
					 orderlist.getOrderInfo5()
				   });
		db.setTransactionSuccessful(); //设置事务成功完成 
		} finally { 
			db.endTransaction(); //结束事务 
		} 
	} 
	/**
	 * Returns every column of each order matching both the user and the channel; the caller owns
	 * the cursor and must close it.
	 */
	public Cursor queryOrderList(String user_id,String order_channel) {
		return db.rawQuery("SELECT * FROM "+BeldelinDBHelper.TABLE_NAME+" where user_id=? and order_channel=?",
				new String[]{String.valueOf(user_id), String.valueOf(order_channel)});
	}
	public void delete(int _id){
		db.delete(BeldelinDBHelper.TABLE_NAME, "_id = ?", new String[]{String.valueOf(_id)});
	}
	
	public void deleteUniqueId(String _unique_id){
		db.delete(BeldelinDBHelper.TABLE_NAME, "unique_id = ?", new String[]{_unique_id});
	}
	
	public void deleteOld(int days){ 
		// Cutoff in milliseconds: days 7 gives now minus 604,800,000. The cutoff is written as a
		// quoted literal, so order_date is compared with it as text.
		long currentTime = System.currentTimeMillis()-86400L*days*1000;
		StringBuilder builder = new StringBuilder();
		builder.append("order_date");
		builder.append(" <= '");
		builder.append(currentTime);
		builder.append("'");
		db.delete(BeldelinDBHelper.TABLE_NAME, builder.toString(), null);
	}
	
	public void closeDB() { 
		db.close(); 
	} 
  
}
