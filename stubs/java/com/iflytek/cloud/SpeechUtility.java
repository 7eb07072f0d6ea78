package com.iflytek.cloud;

import android.content.Context;

/**
 * 替身：讯飞语音 SDK 的全局初始化（登记 appid）。语音替身不连云端，只保存参数。
 */
public class SpeechUtility {
    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    /** params 形如 "appid=xxx" */
    public static SpeechUtility createUtility(Context context, String params) {
        // Only keeps params, while the iFlytek SDK sets up its engine here.
        return new SpeechUtility(params);
    }
}
