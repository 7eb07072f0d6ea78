/*
 * Wraps one CommutingOrder under the busOrder property and has no logic beyond getting and setting
 * that reference.
 */
package com.garretor.conveniencecardriver.bean;

/**
 * @Description 通勤订单的Bean类
 */

public class CommutingOrderMessage {
    private CommutingOrder busOrder;

    public CommutingOrder getBusOrder() {
        return busOrder;
    }

    public void setBusOrder(CommutingOrder busOrder) {
        this.busOrder = busOrder;
    }
}
