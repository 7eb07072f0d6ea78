package com.garretor.conveniencecardriver.listeners;

import com.garretor.conveniencecardriver.views.NavigatePreferenceDialog;

/**
 * 改变路线偏好
 */

public interface NavigatePreferenceListener {
    /**
     * 偏好路线选择
     *
     * @param dialog
     * @param preference
     */
    void ChoiceNavigatePreference(NavigatePreferenceDialog dialog, int preference);
}
