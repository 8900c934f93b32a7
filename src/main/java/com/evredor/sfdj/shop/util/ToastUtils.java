package com.evredor.sfdj.shop.util;

import android.content.Context;
import android.widget.Toast;

import com.evredor.sfdj.shop.MyApplication;

/**
 * Toast helpers. A duration may be Toast.LENGTH_SHORT/LENGTH_LONG or milliseconds: LENGTH_LONG
 * or 2000 ms and more show a long toast, anything else a short one.
 */
public class ToastUtils {

	public static void markText(Context context, String text) {
		markText(context, text, Toast.LENGTH_SHORT);
	}

	public static void markText(Context context, String text, int duration) {
		if (context == null) {
			context = MyApplication.getInstance();
		}
		if (context == null) {
			return;
		}
		Toast.makeText(context, text, toLength(duration)).show();
	}

	public static void markText(Context context, int resId, int duration) {
		if (context == null) {
			context = MyApplication.getInstance();
		}
		if (context == null) {
			return;
		}
		Toast.makeText(context, resId, toLength(duration)).show();
	}

	private static int toLength(int duration) {
		if (duration == Toast.LENGTH_LONG || duration >= 2000) {
			return Toast.LENGTH_LONG;
		}
		return Toast.LENGTH_SHORT;
	}
}
