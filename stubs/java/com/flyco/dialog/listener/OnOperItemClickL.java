package com.flyco.dialog.listener;

import android.view.View;
import android.widget.AdapterView;

/**
 * 替身：FlycoDialog 的选项点击监听。
 */
public interface OnOperItemClickL {

    void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
}
