package com.tencent.mm.sdk.modelbase;

/**
 * 替身：微信 SDK 发给微信的请求基类。
 */
public abstract class BaseReq {
}
