/*
 * A small stand-in for the Baidu map SDK's OverlayOptions, written for this project.
 * It is not the Baidu map SDK and holds none of its code; it draws no map.
 * Options that BaiduMap.addOverlay turns into an Overlay.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	abstract Overlay createOverlay();
}
