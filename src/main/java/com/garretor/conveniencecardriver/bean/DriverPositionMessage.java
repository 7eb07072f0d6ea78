/*
 * Holds the latitude and longitude the server returns after a position upload, both as strings and
 * without any parsing.
 */
package com.garretor.conveniencecardriver.bean;

/**
 * 上传位置后服务器返回的司机位置
 */
public class DriverPositionMessage {
    private String latitude;
    private String longitude;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
