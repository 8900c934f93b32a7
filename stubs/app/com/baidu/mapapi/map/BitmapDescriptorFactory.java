/*
 * A small stand-in for the Baidu map SDK's BitmapDescriptorFactory, written for this project.
 * It is not the Baidu map SDK and holds none of its code; it draws no map.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
