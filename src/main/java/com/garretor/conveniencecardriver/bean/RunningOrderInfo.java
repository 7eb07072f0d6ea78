/*
 * Pairs two values of caller-chosen types: T for orders in service and R for orders waiting for
 * service.
 */
package com.garretor.conveniencecardriver.bean;

public class RunningOrderInfo<T,R> {
    //服务中的订单列表数据
    private T serviceOrderList;
    //待服务的订单列表数据
    private R waitServiceOrderList;

    /**
     * Both fields stay null until set.
     */
    public RunningOrderInfo() {
    }

    public RunningOrderInfo(T serviceOrderList, R waitServiceOrderList) {
        this.serviceOrderList = serviceOrderList;
        this.waitServiceOrderList = waitServiceOrderList;
    }

    /**
     * The RunningOrderList getter and setter read and write the serviceOrderList field.
     */
    public T getRunningOrderList() {
        return serviceOrderList;
    }

    public void setRunningOrderList(T runningOrderList) {
        this.serviceOrderList = runningOrderList;
    }

    public R getWaitServiceOrderList() {
        return waitServiceOrderList;
    }

    public void setWaitServiceOrderList(R waitServiceOrderList) {
        this.waitServiceOrderList = waitServiceOrderList;
    }
}
