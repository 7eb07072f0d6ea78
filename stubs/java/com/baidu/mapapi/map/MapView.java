/*
 * Scale and zoom controls are never drawn, whatever showScaleControl and showZoomControls set, and
 * onResume and onPause do nothing, unlike the SDK view, which draws these controls and pauses
 * rendering.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

/**
 * 替身：百度地图 SDK 的地图控件，代替地图渲染引擎。
 * 只画一块纯色底图，并按当前中心点和缩放级别（墨卡托投影）把标注画在各自位置上。
 */
public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean scaleControlShown = true;
    private boolean zoomControlsShown = true;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.parseColor("#F2EFE9"));
        dotPaint.setColor(Color.parseColor("#3385FF"));
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showScaleControl(boolean show) {
        scaleControlShown = show;
    }

    public void showZoomControls(boolean show) {
        zoomControlsShown = show;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.destroy();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        MapStatus status = map.getStatus();
        float density = getResources().getDisplayMetrics().density;
        // 整个世界的宽度（像素），缩放级别每加1放大一倍
        double worldPx = 256 * Math.pow(2, status.zoom) * density;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        for (Overlay overlay : map.getOverlays()) {
            if (!(overlay instanceof Marker) || ((Marker) overlay).position == null) {
                continue;
            }
            Marker marker = (Marker) overlay;
            LatLng p = marker.position;
            float x = cx + (float) ((p.longitude - status.target.longitude) / 360d * worldPx);
            float y = cy - (float) ((mercatorY(p.latitude) - mercatorY(status.target.latitude)) / (2 * Math.PI) * worldPx);
            Bitmap icon = marker.icons != null && !marker.icons.isEmpty() && marker.icons.get(0) != null
                    ? marker.icons.get(0).bitmap : null;
            if (icon != null) {
                // 图标底边中点对准标注位置
                canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), null);
            } else {
                canvas.drawCircle(x, y, 5 * density, dotPaint);
            }
        }
    }

    private static double mercatorY(double latitude) {
        double rad = Math.toRadians(latitude);
        return Math.log(Math.tan(Math.PI / 4 + rad / 2));
    }
}
