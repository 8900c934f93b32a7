/*
 * A small stand-in for the Baidu map SDK's MapStatusUpdateFactory, written for this project.
 * It is not the Baidu map SDK and holds none of its code; it draws no map.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {

	private MapStatusUpdateFactory() {
	}

	public static MapStatusUpdate zoomTo(float zoom) {
		return new MapStatusUpdate(null, Float.valueOf(zoom));
	}

	public static MapStatusUpdate newLatLng(LatLng latLng) {
		return new MapStatusUpdate(latLng, null);
	}
}
