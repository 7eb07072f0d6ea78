/*
 * Holds only position and type; the SDK class also reports accuracy.
 */
package com.baidu.location;

/**
 * 替身：百度定位 SDK 的定位结果。由 LocationClient 替身按当前模拟位置生成。
 */
public class BDLocation {
    /** GPS 定位成功 */
    public static final int TypeGpsLocation = 61;
    /** 网络定位成功 */
    public static final int TypeNetWorkLocation = 161;

    private final double latitude;
    private final double longitude;
    private final int locType;

    BDLocation(double latitude, double longitude, int locType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** 定位结果类型：61 GPS，161 网络 */
    public int getLocType() {
        return locType;
    }
}
