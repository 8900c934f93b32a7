/*
 * A small stand-in for the Baidu map SDK's LatLng, written for this project.
 * It is not the Baidu map SDK and holds none of its code; it draws no map.
 */
package com.baidu.mapapi.model;

public class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
