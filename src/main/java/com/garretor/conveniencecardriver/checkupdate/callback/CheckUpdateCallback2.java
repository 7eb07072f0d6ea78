/*
 * Version-check callback with just a URL on success, a message on failure.
 */
package com.garretor.conveniencecardriver.checkupdate.callback;

public interface CheckUpdateCallback2 {
    void onCheckUpdateSuccess(String updateUrl);
    void onCheckUpdateFailure(String failureMsg);
}
