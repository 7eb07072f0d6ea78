package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/**
 * 替身：百度地图 SDK 的覆盖物图标，持有一张位图。
 */
public class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
