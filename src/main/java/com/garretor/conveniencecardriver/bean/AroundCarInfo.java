/*
 * Holds one nearby vehicle as four strings: latitude and longitude kept as text, the driver's
 * state code and the driver's name. Nothing here parses or checks the coordinates, so code that
 * turns them into numbers must deal with empty or malformed text itself.
 */
package com.garretor.conveniencecardriver.bean;

/**
 * 附近的车辆：位置、司机状态(DS编码)、司机姓名
 */
public class AroundCarInfo {
    private String latitude;
    private String longitude;
    private String driverState;
    private String driverName;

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

    public String getDriverState() {
        return driverState;
    }

    public void setDriverState(String driverState) {
        this.driverState = driverState;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }
}
