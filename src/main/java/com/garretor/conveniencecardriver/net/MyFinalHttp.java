/*
 * Supplies FinalHttp clients that use UTF-8 through a factory that checks connectivity first, so
 * callers must handle a null result when the device is offline.
 */
package com.garretor.conveniencecardriver.net;

import android.content.Context;

import com.garretor.conveniencecardriver.utils.NetWorkUtils;

import net.tsz.afinal.FinalHttp;

/**
 * 用于联网的http请求
 */
public class MyFinalHttp extends FinalHttp {


    /**
     * 需要有网络才能new,否则返回null
     *
     * @param context context
     * @return null或者$Finalhttp
     */
    public static MyFinalHttp newInstance(Context context) {
        MyFinalHttp myFinalHttp = null;
        // The connection check happens only at creation; a client obtained while online can still
        // be used after the network drops.
        if (NetWorkUtils.hasNetConnection(context)) {
            myFinalHttp = new MyFinalHttp();
            myFinalHttp.configCharset("utf-8");
        }
        return myFinalHttp;
    }

}
