/*
 * A sorted map of string keys to any values; a TreeMap returns its keys in ascending order.
 */
package com.evredor.sfdj.shop.req;

import android.annotation.SuppressLint;

import java.util.TreeMap;

//request use TreeMap
@SuppressLint("DefaultLocale")
public class Request extends TreeMap<String, Object> {

	private static final long serialVersionUID = 1L;

}
