package com.garretor.conveniencecardriver.distance.model;

/**
 * GPS(WGS-84)坐标点
 */
public class GpsLocation {
    public double lat; // 纬度
    public double lng; // 经度
}
