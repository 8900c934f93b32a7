/*
 * A small stand-in for the Baidu map SDK's BitmapDescriptor, written for this project.
 * It is not the Baidu map SDK and holds none of its code; it draws no map.
 * The stand-in draws nothing, so the icon keeps no bitmap.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	BitmapDescriptor(int resourceId) {
	}

	public void recycle() {
	}
}
