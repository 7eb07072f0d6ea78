package com.garretor.conveniencecardriver.distance.model;

/**
 * 一次行程的计费数据：已行驶距离(公里)、最后计入的位置、行程时长(秒)
 */
public class DistanceInfo {
    private int id;
    private float distance;
    private double longitude;
    private double latitude;
    private long duration;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * 从插入记录(行程开始)到最后一次更新的秒数
     */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
