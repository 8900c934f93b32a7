/*
 * Holds the application singleton that other classes reach through getInstance. It also keeps a
 * list of opened activities so they can all be closed at once, and helpers that serialize objects
 * to private files named by a key. The push calls read the client id and token from AppSession and
 * send a request through AppController. The activities shown here add themselves in onCreate, and
 * finishAllActivities finishes them and empties the list. saveObject and readObject pair on the
 * same key.
 */
package com.evredor.sfdj.shop;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evredor.sfdj.shop.req.ReqFactory;
import com.evredor.sfdj.shop.req.Request;
import com.evredor.sfdj.shop.rsp.Rsp;
import com.evredor.sfdj.shop.util.Constants;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Application singleton. The instance is set as soon as the base context is attached, so the
 * manifest's receivers and providers, which may be made before onCreate, find it.
 */
public class MyApplication extends Application {

	/**
	 * Static, so it outlives any single activity; stays null until attachBaseContext runs.
	 */
	private static MyApplication instance;

	/**
	 * Activities opened so far, closed together by finishAllActivities (double back to exit).
	 */
	private List<Activity> activityStack = new ArrayList<Activity>();

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Set here, before onCreate, so code that runs earlier than onCreate already finds the
		// instance.
		instance = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public void addToApplicationActivityStack(Activity activity) {
		// The contains check keeps an activity from being listed twice if its onCreate runs again.
		if (!activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	/**
	 * 关闭所有打开的Activity
	 */
	public void finishAllActivities() {
		for (Activity activity : activityStack) {
			// Activities that are already finishing are skipped, so finish is not called on them
			// twice.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// The list is only emptied here; entries stay until this runs.
		activityStack.clear();
	}

	/**
	 * 保存对象到应用的文件目录，文件名为key
	 */
	public boolean saveObject(Serializable obj, String key) {
		ObjectOutputStream oos = null;
		try {
			// Writes a file named key in the app's private files directory, replacing any earlier
			// content. A key with a path separator makes openFileOutput throw, which ends in the
			// catch and returns false.
			FileOutputStream fos = openFileOutput(key, MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(obj);
			oos.flush();
			return true;
		} catch (Exception e) {
			Log.e("MyApplication", "saveObject " + key, e);
			return false;
		} finally {
			// Closing the object stream also closes the file stream under it.
			try {
				if (oos != null) {
					oos.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 读取saveObject保存的对象，文件不存在或读取失败时返回null
	 */
	public Serializable readObject(String key) {
		// Checking first lets a missing file return null without logging an error.
		if (!getFileStreamPath(key).exists()) {
			return null;
		}
		ObjectInputStream ois = null;
		try {
			FileInputStream fis = openFileInput(key);
			ois = new ObjectInputStream(fis);
			return (Serializable) ois.readObject();
		} catch (Exception e) {
			Log.e("MyApplication", "readObject " + key, e);
			return null;
		} finally {
			try {
				if (ois != null) {
					ois.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 向服务器注册推送clientid
	 */
	public void pushAddClientId() {
		pushClientId(Constants.PUSH_CLIENTID_OP_TYPE_ADD);
	}

	/**
	 * 向服务器注销推送clientid
	 */
	public void pushDeleteClientId() {
		pushClientId(Constants.PUSH_CLIENTID_OP_TYPE_DELETE);
	}

	/**
	 * Sends push.set.clientid only when a client id is known; the reply is only logged.
	 */
	private void pushClientId(String opType) {
		AppSession session = AppSession.getInstance();
		String clientId = session.getPushClientId();
		// Without a client id no request is sent, so both the add and the delete calls do nothing.
		if (TextUtils.isEmpty(clientId)) {
			return;
		}
		Request request = ReqFactory.getInstance().newPushClientidRequest(session.getToken(), clientId, opType, 1);
		AppController.customRequest(this, request, Rsp.class, AppController.dSuccessListener, AppController.dErrorListener);
	}
}
