package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/**
 * 替身：百度地图 SDK 的图标工厂。
 */
public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDescriptor(bitmap);
    }
}
