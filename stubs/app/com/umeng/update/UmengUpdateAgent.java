/*
 * A small stand-in for the Umeng update SDK's UmengUpdateAgent, written for this project.
 * It is not the Umeng SDK and asks no server: every update check answers "no update"
 * (status 1) to the listener, delivered on the main thread because listeners show toasts.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	/** UmengUpdateListener status: no update */
	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener updateListener;

	private UmengUpdateAgent() {
	}

	/** Back to the default settings: no listener. */
	public static void setDefault() {
		updateListener = null;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void forceUpdate(Context context) {
		final UmengUpdateListener listener = updateListener;
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onUpdateReturned(STATUS_NO_UPDATE, null);
			}
		});
	}

	/** Never reached here (there is never an update); shows nothing. */
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}
}
