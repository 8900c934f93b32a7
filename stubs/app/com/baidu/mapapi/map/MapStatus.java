/*
 * A small stand-in for the Baidu map SDK's MapStatus, written for this project.
 * It is not the Baidu map SDK and holds none of its code; it draws no map.
 * The map's centre (target, null until one is set) and zoom level.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {

	public final LatLng target;
	public final float zoom;

	MapStatus(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
