package com.evredor.sfdj.shop.util;

public class StringUtils {

	/**
	 * True for null or "". Blank text such as " " is not empty.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
