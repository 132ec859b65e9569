// Stand-in for the market billing client's local purchase store (com.hg.android.dlc): the store
// can't be had. It keeps the ids of the items the BillingService stand-in sold, in SQLite.
package com.hg.android.dlc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PurchaseDatabase {
	private static final String TABLE = "purchased";

	private final SQLiteDatabase db;

	public PurchaseDatabase(Context context) {
		db = new SQLiteOpenHelper(context, "purchase.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase created) {
				created.execSQL("CREATE TABLE " + TABLE + " (_id TEXT PRIMARY KEY)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase upgraded, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	/** One row per purchased item; column "_id" holds the product id. */
	public Cursor queryAllPurchasedItems() {
		return db.query(TABLE, null, null, null, null, null, null);
	}

	void addPurchase(String productId) {
		ContentValues values = new ContentValues();
		values.put("_id", productId);
		db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public void close() {
		db.close();
	}
}
