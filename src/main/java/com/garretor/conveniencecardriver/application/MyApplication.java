/*
 * At process start, before any activity, initializes the Fresco image pipeline, the xUtils
 * framework, the iFlytek speech utility with its app id, and the Baidu map SDK.
 */
package com.garretor.conveniencecardriver.application;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.iflytek.cloud.SpeechUtility;

import org.xutils.x;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(getApplicationContext());
        x.Ext.init(this);
        SpeechUtility.createUtility(MyApplication.this, "appid=YOUR_IFLYTEK_APP_ID");
        SDKInitializer.initialize(this);
    }
}
