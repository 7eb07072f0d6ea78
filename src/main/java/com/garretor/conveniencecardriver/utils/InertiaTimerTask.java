/*
 * Advances a WheelView fling on each timer run. It caps the start speed, moves totalScrollY by one
 * step, clamps at the ends when the wheel does not loop, slows by 20 and asks the wheel's handler
 * to redraw. When the speed reaches 20 or less, it cancels the future and requests a smooth
 * scroll. It writes the wheel's fields directly from the timer thread.
 */
package com.garretor.conveniencecardriver.utils;

import com.garretor.conveniencecardriver.views.WheelView;

import java.util.TimerTask;

public class InertiaTimerTask extends TimerTask {
    // Integer.MAX_VALUE marks that the velocity has not been initialised yet
    float currentVelocity;
    final float velocityY;
    final WheelView wheelView;

    public InertiaTimerTask(WheelView wheelView, float velocityY) {
        super();
        this.wheelView = wheelView;
        this.velocityY = velocityY;
        currentVelocity = Integer.MAX_VALUE;
    }

    @Override
    public final void run() {
        if (currentVelocity == Integer.MAX_VALUE) {
            // Only on the first run the fling speed is capped to ±2000, so a velocityY of -3500
            // starts at -2000.
            if (Math.abs(velocityY) > 2000F) {
                if (velocityY > 0.0F) {
                    currentVelocity = 2000F;
                } else {
                    currentVelocity = -2000F;
                }
            } else {
                currentVelocity = velocityY;
            }
        }
        // At a speed of 20 or less the timer is cancelled and MSG_SMOOTH_SCROLL is sent to the wheel
        // handler.
        if (Math.abs(currentVelocity) >= 0.0F && Math.abs(currentVelocity) <= 20F) {
            wheelView.cancelFuture();
            wheelView.handler.sendEmptyMessage(WheelView.MSG_SMOOTH_SCROLL);
            return;
        }
        // The step is a hundredth of the speed, so 2000 moves 20 pixels; positive speed lowers
        // totalScrollY.
        int scrollStep = (int) (currentVelocity * 10.0F / 1000.0F);
        wheelView.totalScrollY -= scrollStep;
        if (!wheelView.isLoop) {
            float itemHeight = wheelView.itemHeightOuter;
            float top = -wheelView.initPosition * itemHeight;
            float bottom = (wheelView.items.size() - 1 - wheelView.initPosition) * itemHeight;
            // top and bottom are the offsets of the first and last items from initPosition. After
            // a clamp the speed is ±40, and the decrement below leaves it at ±20, so the next run
            // stops the fling.
            if (wheelView.totalScrollY <= (int) top) {
                currentVelocity = 40F;
                wheelView.totalScrollY = (int) top;
            } else if (wheelView.totalScrollY >= (int) bottom) {
                wheelView.totalScrollY = (int) bottom;
                currentVelocity = -40F;
            }
        }
        if (currentVelocity < 0.0F) {
            currentVelocity = currentVelocity + 20F;
        } else {
            currentVelocity = currentVelocity - 20F;
        }
        wheelView.handler.sendEmptyMessage(WheelView.MSG_INVALIDATE);
    }
}
