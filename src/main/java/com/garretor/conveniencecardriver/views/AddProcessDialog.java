package com.garretor.conveniencecardriver.views;

import android.app.Dialog;
import android.content.Context;

/**
 * 加入行程确认对话框（只被 AddProcessListener 引用）。
 */
public class AddProcessDialog extends Dialog {

    public AddProcessDialog(Context context) {
        super(context);
    }
}
