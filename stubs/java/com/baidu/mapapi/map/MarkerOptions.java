package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

/**
 * 替身：百度地图 SDK 的标注选项。
 */
public class MarkerOptions extends OverlayOptions {

    /** 标注出现时的动画 */
    public enum MarkerAnimateType {
        none, grow
    }

    private LatLng position;
    private ArrayList<BitmapDescriptor> icons;
    private int zIndex;
    private int period = 20;
    private MarkerAnimateType animateType = MarkerAnimateType.none;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /** 多张图标轮流显示，间隔见 period */
    public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
        this.icons = icons;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions period(int period) {
        this.period = period;
        return this;
    }

    public MarkerOptions animateType(MarkerAnimateType animateType) {
        this.animateType = animateType;
        return this;
    }

    /**
     * period and animateType never reach the marker here, so they do nothing, unlike the Baidu
     * SDK, where the marker gets both.
     */
    @Override
    Overlay createOverlay() {
        Marker marker = new Marker();
        marker.position = position;
        marker.icons = icons;
        marker.zIndex = zIndex;
        return marker;
    }
}
