/*
 * Empty, unlike the SDK, which initialises its map engine here.
 */
package com.baidu.mapapi;

import android.content.Context;

/**
 * 替身：百度地图 SDK 的初始化入口。地图替身不需要引擎和密钥，无事可做。
 */
public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
