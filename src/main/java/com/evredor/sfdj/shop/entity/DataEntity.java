package com.evredor.sfdj.shop.entity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 推送透传数据: type ("order") and url-encoded data, e.g. order_id=..&title=..&content=..
 */
public class DataEntity extends BaseEntity {

	private static final long serialVersionUID = -6635240181000212879L;

	private String type;
	private String data;

	public String getType() {
		return type;
	}

	public String getData() {
		return data;
	}

	/**
	 * Decodes "k=v&k2=v2" (UTF-8) into a map of String values. A key without "=" maps to "".
	 * null or "" gives an empty map.
	 */
	public static Map<String, Object> urlDataToMap(String urlData) {
		Map<String, Object> map = new HashMap<String, Object>();
		if (urlData == null || urlData.length() == 0) {
			return map;
		}
		for (String pair : urlData.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq >= 0 ? pair.substring(0, eq) : pair;
			String value = eq >= 0 ? pair.substring(eq + 1) : "";
			map.put(decode(key), decode(value));
		}
		return map;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		} catch (IllegalArgumentException e) {
			// malformed %-escape: keep the raw text
			return s;
		}
	}
}
