package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

/**
 * 替身：百度地图 SDK 的标注覆盖物，由 MapView 替身画在它的位置上。
 */
public class Marker extends Overlay {
    LatLng position;
    ArrayList<BitmapDescriptor> icons;
}
