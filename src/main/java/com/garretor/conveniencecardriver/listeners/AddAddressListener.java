package com.garretor.conveniencecardriver.listeners;

import com.garretor.conveniencecardriver.dialog.AddDriverHomeAddressDialog;

/**
 * 通知添加地址dialog事件
 */

public interface AddAddressListener {

    /**
     * 确认添加地址对话框
     *
     * @param dialog
     */
    void onSureAddAddress(AddDriverHomeAddressDialog dialog);

    /**
     * 取消添加地址对话框
     *
     * @param dialog
     */
    void onCancelAddAddress(AddDriverHomeAddressDialog dialog);
}
