package com.baidu.location;

/**
 * 替身：百度定位 SDK 的定位回调接口（由 LocationClient 在主线程回调）。
 */
public interface BDLocationListener {

    /** 收到一次定位结果 */
    void onReceiveLocation(BDLocation location);
}
