package com.iflytek.thridparty;

/**
 * 替身：讯飞语音 SDK 内部的回调接口，只含 bi.java 实现的方法。
 */
interface bd {

    void a(String cookie, int event);
}
