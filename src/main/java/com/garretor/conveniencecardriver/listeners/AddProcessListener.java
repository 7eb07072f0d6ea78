/*
 * Declares the two callbacks an AddProcessDialog reports to: one when the user confirms joining
 * the trip, one when they decline.
 */
package com.garretor.conveniencecardriver.listeners;

import com.garretor.conveniencecardriver.views.AddProcessDialog;

public interface AddProcessListener {
    /**
     * 确认加入行程
     * @param dialog
     */
    void confirmAddProcess(AddProcessDialog dialog);

    /**
     * 拒绝加入行程
     * @param dialog
     */
    void unConfirmAddProcess(AddProcessDialog dialog);
}
