/*
 * A small stand-in for the Baidu map SDK's MarkerOptions, written for this project.
 * It is not the Baidu map SDK and holds none of its code; it draws no map.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {

	private LatLng position;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	/** Not drawn by the stand-in. */
	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	/** Not drawn by the stand-in. */
	public MarkerOptions zIndex(int zIndex) {
		return this;
	}

	/** The stand-in map cannot be touched, so nothing is dragged. */
	public MarkerOptions draggable(boolean draggable) {
		return this;
	}

	@Override
	Overlay createOverlay() {
		return new Marker(position);
	}
}
