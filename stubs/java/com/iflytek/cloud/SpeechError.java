package com.iflytek.cloud;

/**
 * 替身：讯飞语音 SDK 的错误信息。语音替身不会出错，回调里总是传 null。
 */
public class SpeechError {
}
