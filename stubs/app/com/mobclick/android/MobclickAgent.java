/*
 * A small stand-in for the Umeng analytics SDK's MobclickAgent, written for this project.
 * It is not the Umeng SDK: every call records and sends nothing.
 */
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {

	private MobclickAgent() {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onError(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}
}
