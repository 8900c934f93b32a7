/*
 * Groups static helpers: a connectivity check, opening the dialer with a number filled in, and
 * formatting the gap between two time strings. They share no state, so they can be called in any
 * order.
 */
package com.evredor.sfdj.shop.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ApiUtil {

	/**
	 * 判断是否有可用的网络连接
	 */
	public static boolean isConnectNetOk(Context context) {
		if (context == null) {
			return false;
		}
		// No context or no ConnectivityManager gives false, as if offline.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that is present but not yet connected also counts as unavailable.
		return info != null && info.isConnected();
	}

	/**
	 * 打开拨号界面，号码已填好
	 */
	public static void makeCall(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		// Starting an activity from a context that is not an Activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 两个时间("yyyy-MM-dd HH:mm:ss")之差，如"1天2小时3分"、"2小时3分"、"3分"。
	 * Returns "" when a time is empty or unparsable, or when to is not after from.
	 */
	public static String dateDifferent(String from, String to) {
		if (StringUtils.isEmpty(from) || StringUtils.isEmpty(to)) {
			return "";
		}
		// A new SimpleDateFormat on each call, since an instance of that class must not be shared
		// across threads.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date fromDate;
		Date toDate;
		try {
			fromDate = format.parse(from);
			toDate = format.parse(to);
		} catch (ParseException e) {
			return "";
		}
		long diff = toDate.getTime() - fromDate.getTime();
		if (diff <= 0) {
			return "";
		}
		// Seconds are dropped. For example 93,780,000 ms gives 1563 minutes, so days is 1, hours
		// is (1563/60)%24 = 2 and minutes is 3, which gives "1天2小时3分".
		long minutes = diff / (60 * 1000);
		long days = minutes / (24 * 60);
		long hours = (minutes / 60) % 24;
		minutes = minutes % 60;
		StringBuilder sb = new StringBuilder();
		if (days > 0) {
			sb.append(days).append("天");
		}
		// Hours are shown once there is a day even when zero: 1441 minutes gives "1天0小时1分".
		if (days > 0 || hours > 0) {
			sb.append(hours).append("小时");
		}
		// Minutes are always written, so a gap under one minute gives "0分".
		sb.append(minutes).append("分");
		return sb.toString();
	}
}
