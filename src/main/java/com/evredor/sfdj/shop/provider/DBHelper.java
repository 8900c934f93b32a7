package com.evredor.sfdj.shop.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of DataProvider: tables goods, orders, shop and user. The entities' projection maps
 * name only _id, so that is each table's only column.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "sfdj_shop.db";
	private static final int DATABASE_VERSION = 1;

	private static final String[] TABLES = {"goods", "orders", "shop", "user"};

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String table : TABLES) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String table : TABLES) {
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		onCreate(db);
	}
}
