package com.iflytek.cloud;

/**
 * 替身：讯飞语音 SDK 的初始化回调接口。
 */
public interface InitListener {

    /** code 为 0 表示初始化成功 */
    void onInit(int code);
}
