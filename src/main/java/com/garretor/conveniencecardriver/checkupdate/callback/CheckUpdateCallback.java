/*
 * Reports a version check: update URL plus force flag, or response text and code.
 */
package com.garretor.conveniencecardriver.checkupdate.callback;

/**
 * 检测版本更新回调
 */
public interface CheckUpdateCallback {
    void onCheckUpdateSuccess(String updateUrl, boolean isForceUpdate);
    void onCheckUpdateFailure(String response, int responseCode);
}
