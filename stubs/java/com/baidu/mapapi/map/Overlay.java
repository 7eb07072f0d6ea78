package com.baidu.mapapi.map;

/**
 * 替身：百度地图 SDK 的覆盖物。remove 把它从所在的地图上去掉。
 */
public abstract class Overlay {
    BaiduMap map;
    int zIndex;

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
            map = null;
        }
    }
}
