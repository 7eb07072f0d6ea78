package com.garretor.conveniencecardriver.distance.impl;

/**
 * 两点间距离计算
 */
public interface DistanceComputeInterface {

    /**
     * 两个GPS坐标点间的球面距离，单位公里
     */
    double getLongDistance(double lat1, double lng1, double lat2, double lng2);
}
