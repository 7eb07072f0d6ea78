package com.garretor.conveniencecardriver.distance.impl;

/**
 * 按大圆(半正矢公式)计算距离
 */
public class DistanceComputeImpl implements DistanceComputeInterface {
    private static final double EARTH_RADIUS = 6371.0; // 地球平均半径，公里
    private static DistanceComputeImpl instance;

    private DistanceComputeImpl() {
    }

    public static synchronized DistanceComputeInterface getInstance() {
        if (instance == null) {
            instance = new DistanceComputeImpl();
        }
        return instance;
    }

    @Override
    public double getLongDistance(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double dLat = radLat2 - radLat1;
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }
}
