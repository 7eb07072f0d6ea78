/*
 * Pairs two Baidu map LatLng points with a distance value. The distance is stored as given and
 * never computed from the points or checked, so the three fields can disagree if they are set
 * separately.
 */
package com.garretor.conveniencecardriver.bean;

import com.baidu.mapapi.model.LatLng;

/**
 * @Description 两个坐标点自定义
 */

public class LatLngInfo {
  private LatLng latLngA;
  private LatLng latLngB;
  private float distance;

  /**
   * Leaves both points null and distance 0.
   */
  public LatLngInfo() {
  }

  public LatLngInfo(LatLng latLngA, LatLng latLngB, float distance) {
    this.latLngA = latLngA;
    this.latLngB = latLngB;
    this.distance = distance;
  }

  public LatLng getLatLngA() {
    return latLngA;
  }

  public void setLatLngA(LatLng latLngA) {
    this.latLngA = latLngA;
  }

  public LatLng getLatLngB() {
    return latLngB;
  }

  public void setLatLngB(LatLng latLngB) {
    this.latLngB = latLngB;
  }

  public float getDistance() {
    return distance;
  }

  public void setDistance(float distance) {
    this.distance = distance;
  }
}
