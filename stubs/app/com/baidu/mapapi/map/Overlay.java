/*
 * A small stand-in for the Baidu map SDK's Overlay, written for this project.
 * It is not the Baidu map SDK and holds none of its code; it draws no map.
 * Something drawn on a BaiduMap (here: kept in the map's overlay list).
 */
package com.baidu.mapapi.map;

public abstract class Overlay {
}
