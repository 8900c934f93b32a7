/*
 * A small stand-in for the Baidu map SDK's MapStatusUpdate, written for this project.
 * It is not the Baidu map SDK and holds none of its code; it draws no map.
 * A change to the map status: a new centre, a new zoom level, or both.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {

	private final LatLng target;
	private final Float zoom;

	MapStatusUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	MapStatus applyTo(MapStatus status) {
		return new MapStatus(target != null ? target : status.target,
				zoom != null ? zoom.floatValue() : status.zoom);
	}
}
