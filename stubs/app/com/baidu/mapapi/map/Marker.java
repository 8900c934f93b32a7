/*
 * A small stand-in for the Baidu map SDK's Marker, written for this project.
 * It is not the Baidu map SDK and holds none of its code; it draws no map.
 * It keeps the marker's position.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

	private LatLng position;

	Marker(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}
}
