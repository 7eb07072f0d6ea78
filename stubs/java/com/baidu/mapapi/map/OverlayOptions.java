package com.baidu.mapapi.map;

/**
 * 替身：百度地图 SDK 的覆盖物选项基类，BaiduMap.addOverlay 按它生成覆盖物。
 */
public abstract class OverlayOptions {

    abstract Overlay createOverlay();
}
