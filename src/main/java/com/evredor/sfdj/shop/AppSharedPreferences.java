/*
 * Keeps the login token, login time and last login name as three keys of one private
 * SharedPreferences file. Each save or remove uses commit, so the value is written to disk before
 * the call returns.
 */
package com.evredor.sfdj.shop;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Login token, login time and last login name, kept in one SharedPreferences file.
 */
public class AppSharedPreferences {

	private static final String PREFS_NAME = "sfdj_shop_prefs";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_LOGIN_TIME = "login_time";
	private static final String KEY_LOGIN_NAME = "login_name";

	private SharedPreferences prefs;

	public AppSharedPreferences(Context context) {
		// A null context falls back to the application instance, which MyApplication sets in
		// attachBaseContext.
		if (context == null) {
			context = MyApplication.getInstance();
		}
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public String get_token() {
		// Gives null when no token was saved or after remove_token.
		return prefs.getString(KEY_TOKEN, null);
	}

	public void save_token(String token) {
		prefs.edit().putString(KEY_TOKEN, token).commit();
	}

	public void remove_token() {
		prefs.edit().remove(KEY_TOKEN).commit();
	}

	public long get_loginTime() {
		// Gives 0 when no login time was saved or after remove_loginTime.
		return prefs.getLong(KEY_LOGIN_TIME, 0L);
	}

	public void save_loginTime(long loginTime) {
		prefs.edit().putLong(KEY_LOGIN_TIME, loginTime).commit();
	}

	public void remove_loginTime() {
		prefs.edit().remove(KEY_LOGIN_TIME).commit();
	}

	public String getLoginName() {
		// Unlike the token, a missing name gives "" rather than null.
		return prefs.getString(KEY_LOGIN_NAME, "");
	}

	public void saveLoginName(String loginName) {
		prefs.edit().putString(KEY_LOGIN_NAME, loginName).commit();
	}
}
