package com.facebook.drawee.backends.pipeline;

import android.content.Context;

/**
 * 替身：Fresco 图片库的初始化入口。Fresco 在本机的 Robolectric 环境里无法初始化，
 * 而应用只调用这一个方法、不用 Fresco 的控件，所以这里什么也不做。
 */
public class Fresco {

    /**
     * Does nothing here; real Fresco sets up its image pipeline in this call.
     */
    public static void initialize(Context context) {
    }
}
