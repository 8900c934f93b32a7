/*
 * A small stand-in for the Getui push SDK's PushManager, written for this project.
 * It is not the Getui SDK and holds none of its code.
 * initialize() hands the app a client id the way the push service does: it sends the
 * broadcast that broadcast/PushDataReceiver reads (action Constants.ACTION_GE_TUI,
 * int extra "action" = 10002, String extra "clientid"). The id is made once per install
 * and kept in this stand-in's own SharedPreferences file.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evredor.sfdj.shop.util.Constants;

import java.util.UUID;

public class PushManager {

	private static final String PREFS_NAME = "getui_stub";
	private static final String KEY_CLIENT_ID = "clientid";
	/** PushDataReceiver: 10002 = a client id is delivered */
	private static final int ACTION_GET_CLIENTID = 10002;

	private static PushManager instance;

	private PushManager() {
	}

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	public void initialize(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		SharedPreferences prefs = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String clientId = prefs.getString(KEY_CLIENT_ID, null);
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_CLIENT_ID, clientId).commit();
		}
		Intent intent = new Intent(Constants.ACTION_GE_TUI);
		intent.setPackage(app.getPackageName());
		intent.putExtra("action", ACTION_GET_CLIENTID);
		intent.putExtra("clientid", clientId);
		app.sendBroadcast(intent);
	}
}
