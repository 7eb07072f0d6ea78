package com.baidu.mapapi.map;

/**
 * 替身：百度地图 SDK 的地图状态变更，由 MapStatusUpdateFactory 生成。
 */
public final class MapStatusUpdate {
    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
