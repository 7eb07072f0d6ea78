/*
 * Keeps status and overlays in memory and lets MapView draw them; animateMapStatus jumps to the
 * new status after durationMs instead of moving through steps, so listeners get start, then a
 * single change and finish.
 */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 替身：百度地图 SDK 的地图控制器。保存地图状态和覆盖物，状态变化时在主线程通知监听，
 * 并让 MapView 重画。
 */
public class BaiduMap {

    /** 地图状态变化监听 */
    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Overlay> overlays = new ArrayList<>();
    private MapStatus mapStatus = new MapStatus(new LatLng(39.915, 116.404), 12f);
    private OnMapStatusChangeListener statusChangeListener;
    private boolean myLocationEnabled;
    private boolean trafficEnabled;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * This flag and the traffic flag are only stored; no location layer or traffic is drawn,
     * unlike in the SDK.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        synchronized (overlays) {
            overlays.add(overlay);
        }
        mapView.postInvalidate();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        synchronized (overlays) {
            overlays.remove(overlay);
        }
        mapView.postInvalidate();
    }

    /**
     * 以动画方式改变地图状态：先通知开始，durationMs 之后到达新状态并通知变化和结束
     */
    public void animateMapStatus(final MapStatusUpdate update, int durationMs) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (statusChangeListener != null) {
                    statusChangeListener.onMapStatusChangeStart(mapStatus);
                }
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 没给中心点时保持原中心
                LatLng target = update.status.target != null ? update.status.target : mapStatus.target;
                mapStatus = new MapStatus(target, update.status.zoom);
                mapView.invalidate();
                if (statusChangeListener != null) {
                    statusChangeListener.onMapStatusChange(mapStatus);
                    statusChangeListener.onMapStatusChangeFinish(mapStatus);
                }
            }
        }, Math.max(durationMs, 0));
    }

    /** 地图销毁后不再回调 */
    void destroy() {
        handler.removeCallbacksAndMessages(null);
        statusChangeListener = null;
    }

    MapStatus getStatus() {
        return mapStatus;
    }

    /** 按 zIndex 从低到高排好的覆盖物 */
    List<Overlay> getOverlays() {
        List<Overlay> copy;
        synchronized (overlays) {
            copy = new ArrayList<>(overlays);
        }
        Collections.sort(copy, new Comparator<Overlay>() {
            @Override
            public int compare(Overlay a, Overlay b) {
                return a.zIndex - b.zIndex;
            }
        });
        return copy;
    }
}
