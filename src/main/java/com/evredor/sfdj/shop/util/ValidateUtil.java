package com.evredor.sfdj.shop.util;

import java.util.regex.Pattern;

public class ValidateUtil {

	/**
	 * 手机号: 11 digits starting with 13-19
	 */
	private static final Pattern PHONE_NUM = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 固定电话: 7-8 digits, optionally after an area code 0xx or 0xxx and an optional "-"
	 */
	private static final Pattern TEL = Pattern.compile("^(0\\d{2,3}-?)?\\d{7,8}$");

	public static boolean validatePhoneNum(String phone) {
		return phone != null && PHONE_NUM.matcher(phone.trim()).matches();
	}

	public static boolean isTel(String tel) {
		return tel != null && TEL.matcher(tel.trim()).matches();
	}
}
