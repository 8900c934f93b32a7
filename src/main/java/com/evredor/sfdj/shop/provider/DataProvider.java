/*
 * Exposes the app's local SQLite tables goods, orders, shop and user to content resolvers. Each
 * table is reachable as a whole or as a single row by numeric id. Every call passes its URI
 * through the shared static UriMatcher to pick a table, and the match code also decides whether an
 * `_id` filter is added. All reads and writes go through the DBHelper that onCreate creates.
 * Writes then call notifyChange so that cursors returned by query can refresh.
 */
package com.evredor.sfdj.shop.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.evredor.sfdj.shop.entity.GoodsEntity;
import com.evredor.sfdj.shop.entity.OrderEntity;
import com.evredor.sfdj.shop.entity.ShopEntity;
import com.evredor.sfdj.shop.entity.UserEntity;

public class DataProvider extends ContentProvider {
	/**
	 * Shared prefix of every content URI below. The matcher only recognises URIs with exactly this
	 * authority.
	 */
	public static final String AUTHORITY = "com.hztcl.quickshopping.provider.10fen";
	private static final int FAVORITE_MANAGER = 1; // 收藏商品
	private static final int FAVORITE_MANAGER_ID = 2;

	private static final int GOODS_RECORD = 3; // 商品
	private static final int GOODS_RECORD_ID = 4;
	private static final int ORDER_RECORD = 5; // 订单
	private static final int ORDER_RECORD_ID = 6;
	private static final int SHOP_RECORD = 7; // 店铺
	private static final int SHOP_RECORD_ID = 8;
	private static final int USER_RECORD = 9; // 用户
	private static final int USER_RECORD_ID = 10;
	private static final int SEARCH_KEYWORD = 11; // search
	private static final int SEARCH_KEYWORD_ID = 12;
	/**
	 * Each collection path is given an odd code and its "/#" row path the next even code. insert
	 * depends on that parity to refuse row URIs.
	 */
	private static final UriMatcher uriMatcher;
	/**
	 * Set only in onCreate, which the framework runs before any query or write reaches this
	 * provider. Each CRUD method asks it for its own database handle.
	 */
	private DBHelper helper;

	static {
		// match returns NO_MATCH (-1) for any URI not registered below, and every switch sends
		// that value to its default branch.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AUTHORITY, "goods", GOODS_RECORD);
		uriMatcher.addURI(AUTHORITY, "goods/#", GOODS_RECORD_ID);

		uriMatcher.addURI(AUTHORITY, "orders", ORDER_RECORD);
		uriMatcher.addURI(AUTHORITY, "orders/#", ORDER_RECORD_ID);

		uriMatcher.addURI(AUTHORITY, "shop", SHOP_RECORD);
		uriMatcher.addURI(AUTHORITY, "shop/#", SHOP_RECORD_ID);

		uriMatcher.addURI(AUTHORITY, "user", USER_RECORD);
		uriMatcher.addURI(AUTHORITY, "user/#", USER_RECORD_ID);
	}

	/**
	 * Collection URI: delete notifies this one, and insert appends new row ids to it.
	 */
	public static final Uri URI_GOODS = Uri.parse("content://" + DataProvider.AUTHORITY + "/goods");

	public static final Uri URI_ORDER = Uri.parse("content://" + DataProvider.AUTHORITY + "/orders");

	public static final Uri URI_SHOP = Uri.parse("content://" + DataProvider.AUTHORITY + "/shop");

	public static final Uri URI_USER = Uri.parse("content://" + DataProvider.AUTHORITY + "/user");

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		// Gets the writable handle before matching, so an unknown URI still opens the database
		// before it throws.
		SQLiteDatabase db = helper.getWritableDatabase();
		int count;
		String segment;
		switch (uriMatcher.match(uri)) {
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		case GOODS_RECORD_ID:
			// "#" in the pattern matches only a numeric segment, so index 1, the part after
			// "goods/", is a digit string.
			segment = uri.getPathSegments().get(1);
			// The id filter is ANDed with any caller filter. For example, "goods/5" with where
			// "price>?" becomes "_id=5 AND (price>?)". The parentheses keep an OR inside where
			// from widening past the id, and whereArgs bind only the caller's placeholders.
			count = db.delete("goods", "_id=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: ""), whereArgs);
			// Observers are told about the collection URI, not the row URI, even when one row was
			// removed. This runs even when count is 0.
			getContext().getContentResolver().notifyChange(URI_GOODS, null);
			break;
		case GOODS_RECORD:
			count = db.delete("goods", where, whereArgs);
			getContext().getContentResolver().notifyChange(URI_GOODS, null);
			break;
		case ORDER_RECORD_ID:
			segment = uri.getPathSegments().get(1);
			count = db.delete("orders", "_id=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: ""), whereArgs);
			getContext().getContentResolver().notifyChange(URI_ORDER, null);
			break;
		case ORDER_RECORD:
			count = db.delete("orders", where, whereArgs);
			getContext().getContentResolver().notifyChange(URI_ORDER, null);
			break;
		case SHOP_RECORD:
			count = db.delete("shop", where, whereArgs);
			getContext().getContentResolver().notifyChange(URI_SHOP, null);
			break;
		case SHOP_RECORD_ID:
			segment = uri.getPathSegments().get(1);
			count = db.delete("shop", "_id=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: ""), whereArgs);
			getContext().getContentResolver().notifyChange(URI_SHOP, null);
			break;
		case USER_RECORD:
			count = db.delete("user", where, whereArgs);
			getContext().getContentResolver().notifyChange(URI_USER, null);
			break;
		case USER_RECORD_ID:
			segment = uri.getPathSegments().get(1);
			count = db.delete("user", "_id=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
							: ""), whereArgs);
			getContext().getContentResolver().notifyChange(URI_USER, null);
			break;
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		Log.d("fish", "0");
		// only collection URIs (odd match codes) accept inserts
		if (uriMatcher.match(uri) % 2 != 1) {
			Log.d("fish", "1");
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		ContentValues values;
		if (initialValues != null) {
			// Copying means the caller's ContentValues is never the object handed to the database.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		Uri noteUri = null;
		long rowId;
		SQLiteDatabase db = helper.getWritableDatabase();
		switch (uriMatcher.match(uri)) {
		case GOODS_RECORD:
			// db.insert returns the new rowid, or -1 on failure. That -1 fails the test below,
			// leaves the switch and ends in the SQLException.
			rowId = db.insert("goods", null, values);
			if (rowId > 0) {
				noteUri = ContentUris.withAppendedId(URI_GOODS, rowId);
				getContext().getContentResolver().notifyChange(noteUri, null);
				return noteUri;
			}
			break;
		case ORDER_RECORD:
			rowId = db.insert("orders", null, values);
			if (rowId > 0) {
				noteUri = ContentUris.withAppendedId(URI_ORDER, rowId);
				getContext().getContentResolver().notifyChange(noteUri, null);
				return noteUri;
			}
			break;
		case SHOP_RECORD:
			rowId = db.insert("shop", null, values);
			if (rowId > 0) {
				noteUri = ContentUris.withAppendedId(URI_SHOP, rowId);
				getContext().getContentResolver().notifyChange(noteUri, null);
				return noteUri;
			}
			break;
		case USER_RECORD:
			rowId = db.insert("user", null, values);
			if (rowId > 0) {
				noteUri = ContentUris.withAppendedId(URI_USER, rowId);
				getContext().getContentResolver().notifyChange(noteUri, null);
				return noteUri;
			}
			break;
		default:
			Log.d("fish", "2");
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Reached only after a recognised table's insert returned a rowId of 0 or less.
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
		// Returning true tells the framework the provider is ready. The helper object is built
		// here, before any database access.
		helper = new DBHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		// The builder gathers table, column mapping and optional id restriction. The caller's
		// selection and sort are applied once the switch ends.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (uriMatcher.match(uri)) {
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		case GOODS_RECORD:
			qb.setTables("goods");
			// With a projection map set, a requested column missing from the map raises
			// IllegalArgumentException, and a null projection selects the map's columns.
			qb.setProjectionMap(GoodsEntity.getProjectionMap());
			break;
		case GOODS_RECORD_ID:
			qb.setTables("goods");
			qb.setProjectionMap(GoodsEntity.getProjectionMap());
			// appendWhere is ANDed with the caller's selection. A URI "goods/7" plus selection
			// "name=?" therefore reads only row 7 when its name matches.
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		case ORDER_RECORD:
			qb.setTables("orders");
			qb.setProjectionMap(OrderEntity.getProjectionMap());
			break;
		case ORDER_RECORD_ID:
			qb.setTables("orders");
			qb.setProjectionMap(OrderEntity.getProjectionMap());
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		case SHOP_RECORD:
			qb.setTables("shop");
			qb.setProjectionMap(ShopEntity.getProjectionMap());
			break;
		case SHOP_RECORD_ID:
			qb.setTables("shop");
			qb.setProjectionMap(ShopEntity.getProjectionMap());
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		case USER_RECORD:
			qb.setTables("user");
			qb.setProjectionMap(UserEntity.getProjectionMap());
			break;
		case USER_RECORD_ID:
			qb.setTables("user");
			qb.setProjectionMap(UserEntity.getProjectionMap());
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		}
		String orderBy;
		// An empty string is turned into null, so the query carries no ORDER BY instead of an
		// empty one.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = null;
		} else {
			orderBy = sortOrder;
		}
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, orderBy);
		// Ties the cursor to the request URI, so notifyChange calls on that URI from the write
		// methods reach the cursor's observers.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		int count;
		String noteId;
		// Unlike delete, each branch only computes the count. One shared notification follows the
		// switch.
		switch (uriMatcher.match(uri)) {
		case GOODS_RECORD:
			count = db.update("goods", values, where, whereArgs);
			break;
		case GOODS_RECORD_ID:
			noteId = uri.getPathSegments().get(1);
			// Same id-plus-filter composition as in delete. "orders/9" with where "state=?"
			// updates only row 9 when state also matches.
			count = db.update("goods", values, "_id="
					+ noteId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		case ORDER_RECORD:
			count = db.update("orders", values, where, whereArgs);
			break;
		case ORDER_RECORD_ID:
			noteId = uri.getPathSegments().get(1);
			count = db.update("orders", values, "_id="
					+ noteId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		case SHOP_RECORD:
			count = db.update("shop", values, where, whereArgs);
			break;
		case SHOP_RECORD_ID:
			noteId = uri.getPathSegments().get(1);
			count = db.update("shop", values, "_id="
					+ noteId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		case USER_RECORD:
			count = db.update("user", values, where, whereArgs);
			break;
		case USER_RECORD_ID:
			noteId = uri.getPathSegments().get(1);
			count = db.update("user", values, "_id="
					+ noteId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Notifies the exact URI given, row or collection, even when no row changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

}
