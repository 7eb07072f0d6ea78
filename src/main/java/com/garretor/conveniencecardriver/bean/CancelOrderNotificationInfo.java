/*
 * Carries the details of a cancelled order, namely its type, start and end address and the
 * cancellation reason, as four strings with getters and setters.
 */
package com.garretor.conveniencecardriver.bean;

public class CancelOrderNotificationInfo {
    /**
     * 订单类型
     */
    private String orderType;
    /**
     * 订单起始地址
     */
    private String orderStartAddress;
    /**
     * 订单终点地址
     */
    private String orderEndAddress;
    /**
     * 取消订单的原因
     */
    private String orderCancelReason;

    /**
     * Leaves every field null, for code that fills the object through the setters.
     */
    public CancelOrderNotificationInfo() {

    }

    /**
     * All four parameters are strings, so the compiler cannot catch swapped arguments; pass them
     * in the order type, start address, end address, reason.
     */
    public CancelOrderNotificationInfo(String orderType, String orderStartAddress, String orderEndAddress, String orderCancelReason) {
        this.orderType = orderType;
        this.orderStartAddress = orderStartAddress;
        this.orderEndAddress = orderEndAddress;
        this.orderCancelReason = orderCancelReason;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getOrderStartAddress() {
        return orderStartAddress;
    }

    public void setOrderStartAddress(String orderStartAddress) {
        this.orderStartAddress = orderStartAddress;
    }

    public String getOrderEndAddress() {
        return orderEndAddress;
    }

    public void setOrderEndAddress(String orderEndAddress) {
        this.orderEndAddress = orderEndAddress;
    }

    public String getOrderCancelReason() {
        return orderCancelReason;
    }

    public void setOrderCancelReason(String orderCancelReason) {
        this.orderCancelReason = orderCancelReason;
    }
}
