/*
 * Reports a position set through setPosition or system properties instead of measuring the device
 * as the SDK client does, and openGps only picks type 61 or 161, never changing the coordinates;
 * start posts a main-thread task that reports at once and reposts every scanSpan ms while started.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 替身：百度定位 SDK 的定位客户端，代替手机的定位设备。
 * start 之后按 scanSpan 间隔在主线程把当前位置回调给所有监听；当前位置由静态 setPosition 设置，
 * 默认取系统属性 location.latitude / location.longitude，否则为 39.915, 116.404。
 * 可以同时有多个客户端运行（服务和页面各一个）。
 */
public class LocationClient {
    private static double latitude = Double.parseDouble(System.getProperty("location.latitude", "39.915"));
    private static double longitude = Double.parseDouble(System.getProperty("location.longitude", "116.404"));

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    private final Runnable scanTask = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            notifyLocation();
            // 间隔小于1000ms只定位一次
            if (option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    /**
     * The context is ignored.
     */
    public LocationClient(Context context) {
    }

    /**
     * 移动设备位置（运行或测试时调用），下一次定位起生效
     */
    public static synchronized void setPosition(double lat, double lng) {
        latitude = lat;
        longitude = lng;
    }

    public void registerLocationListener(BDLocationListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(scanTask);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(scanTask);
    }

    public boolean isStarted() {
        return started;
    }

    private static synchronized BDLocation currentLocation(boolean gps) {
        return new BDLocation(latitude, longitude, gps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
    }

    private void notifyLocation() {
        BDLocation location = currentLocation(option.openGps);
        List<BDLocationListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (BDLocationListener listener : copy) {
            listener.onReceiveLocation(location);
        }
    }
}
