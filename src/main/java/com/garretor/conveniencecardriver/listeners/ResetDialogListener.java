package com.garretor.conveniencecardriver.listeners;

import com.garretor.conveniencecardriver.views.ResetDialog;

/**
 * 重置对话框接口
 */

public interface ResetDialogListener {
    /**
     * 取消
     * @param resetDialog
     */
    void cancelDialogListener(ResetDialog resetDialog);

    /**
     * 确定
     * @param resetDialog
     */
    void resetMessageListener(ResetDialog resetDialog);
}
