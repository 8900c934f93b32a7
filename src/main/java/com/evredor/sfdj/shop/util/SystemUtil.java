/*
 * Reads process facts from the Android framework: this app's Linux uid from its ApplicationInfo,
 * and whether a running process of this package is in the foreground, judged from
 * ActivityManager's list of running processes.
 */
package com.evredor.sfdj.shop.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class SystemUtil {

	public static int getApplicationUid(Context context) {
		return context.getApplicationInfo().uid;
	}

	/**
	 * True when a process of this package runs with IMPORTANCE_FOREGROUND.
	 */
	public static boolean isApplicationForeground(Context context) {
		// A missing context, system service or process list is treated as not in the foreground
		// rather than as an error.
		if (context == null) {
			return false;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return false;
		}
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		String packageName = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// A process counts as ours when its name equals the package name or its package list
			// holds it.
			boolean ours = packageName.equals(process.processName)
					|| (process.pkgList != null && Arrays.asList(process.pkgList).contains(packageName));
			if (ours && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
}
