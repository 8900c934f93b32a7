package com.evredor.sfdj.shop.util;

import java.math.BigDecimal;

public class MathUtil {

	// 计算两个经纬度之间的距离
	public static double distance(double long1, double lat1, double long2, double lat2) {
		double a, b, R;
		R = 6378137; // 地球半径
		lat1 = lat1 * Math.PI / 180.0;
		lat2 = lat2 * Math.PI / 180.0;
		a = lat1 - lat2;
		b = (long1 - long2) * Math.PI / 180.0;
		double d;
		double sa2, sb2;
		sa2 = Math.sin(a / 2.0);
		sb2 = Math.sin(b / 2.0);
		d = 2 * R * Math.asin(Math.sqrt(sa2 * sa2 + Math.cos(lat1) * Math.cos(lat2) * sb2 * sb2));
		return d;
	}
	
	/**
	 * 获得小数点位数
	 * 
	 * @param f
	 * @return
	 */
	public static int getPositionOfNum(float f) {
		// Counts the digits after the point in the float's toString text. For example, 1.25f gives
		// "1.25" and so 2. A whole value gives "3.0" and so 1, never 0.
		String num=String.valueOf(f);
		if(num.indexOf('.')>0){
			return num.substring(num.indexOf('.')+1).length();
		}
		return 0;
	}
	
	/**
	 * 获得小数点位数
	 * 
	 * @param d
	 * @return
	 */
	public static int getPositionOfNum(double d) {
		String num=String.valueOf(d);
		if(num.indexOf('.')>0){
			return num.substring(num.indexOf('.')+1).length();
		}
		return 0;
	}

	

	/**
	 * 四舍五入
	 * 
	 * @param number
	 * @param digit
	 * @return
	 */
	public static String roundStr(double number, int digit) {  
	    // The value is half-up rounded by Formatter, which uses the default locale. A negative
	    // digit throws.
	    return String.format("%." + digit + "f", number); 
	}

	/**
	 * 四舍五入
	 * @param number
	 * @param digit
	 * @return
	 */
	public static String roundStr(float number, int digit) {
		return String.format("%." + digit + "f", number); 
	}
	
	/**
	 * 四舍五入
	 * @param number
	 * @param digit
	 * @return
	 */
	public static double round(double number, int digit){
		// BigDecimal.valueOf takes the double's decimal text, so 2.675 at 2 digits becomes 2.68.
		return BigDecimal.valueOf(number).setScale(digit, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
}
