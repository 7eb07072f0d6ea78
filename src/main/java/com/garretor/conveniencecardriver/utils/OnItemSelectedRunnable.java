/*
 * Runs the wheel's onItemSelectedListener only for a non-negative selected position that differs
 * from the last reported one; oldIndex starts at -1, so the first valid selection always reports.
 */
package com.garretor.conveniencecardriver.utils;

import com.garretor.conveniencecardriver.views.WheelView;

public class OnItemSelectedRunnable implements Runnable {
    public int oldIndex;
    final WheelView wheelView;

    public OnItemSelectedRunnable(WheelView wheelView) {
        super();
        this.wheelView = wheelView;
        oldIndex = -1;
    }

    @Override
    public final void run() {
        if (wheelView.getSelectedPosition() >= 0 && wheelView.getSelectedPosition() != oldIndex) {
            oldIndex = wheelView.getSelectedPosition();
            wheelView.onItemSelectedListener.onItemSelected(wheelView.getSelectedPosition(), wheelView.getSelectedItem());
        }
    }
}
