package com.iflytek.thridparty;

/**
 * 替身：讯飞语音 SDK 内部的事件分发者，只含 bi.java 调用的方法：记下转来的 cookie 和事件。
 */
final class bf {
    private String cookie;
    private int event;

    static void access$2800(bf dispatcher, String cookie, int event) {
        dispatcher.a(cookie, event);
    }

    private void a(String cookie, int event) {
        this.cookie = cookie;
        this.event = event;
    }
}
