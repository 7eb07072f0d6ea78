/*
 * Carries one pushed order as eight String fields: type, state, predicted start time, id, start
 * and end place names, expected distance and expected duration. Nothing is parsed or checked; each
 * setter stores its argument as given, null included, and each getter returns it unchanged.
 * Because every value is text, numbers such as distance and duration stay strings, and any
 * conversion is left to whoever reads the object. It implements Serializable, so an instance can
 * be written out and read back whole.
 */
package com.garretor.conveniencecardriver.bean;

import java.io.Serializable;

/**
 * 推送的订单信息
 */
public class PushOrderInfo implements Serializable{

    /**
     * Fixed at 1L, so serialized copies are matched on this value rather than on one computed from
     * the class shape.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 订单类型 ： 0为即时单  1为预约单  2为包车单   3为承揽单
     */
    private String pushOrderType;
    /**
     * 检查订单状态 OS00001 为已下单，司机可进行订单调度（接单，派单因为二次调度仅限待接单状态）  OS00006 为已接客，订单待服务状态
     */
    private String pushOrderState;
    /**
     * 预计出行时间
     */
    private String pushOrderPredictTime;
    /**
     * 推送的订单ID
     */
    private String pushOrderId;
    /**
     * 起点位置名称
     */
    private String pushOrderStartPositionAddress;
    /**
     * 结束位置名称
     */
    private String pushOrderEndPositionAddress;
    /**
     * 预计出行距离
     */
    private String pushOrderExpectDistace;
    /**
     * 预计出行时长
     */
    private String pushOrderExpectTime;

    public String getPushOrderState() {
        return pushOrderState;
    }

    public void setPushOrderState(String pushOrderState) {
        this.pushOrderState = pushOrderState;
    }

    public String getPushOrderPredictTime() {
        return pushOrderPredictTime;
    }

    public void setPushOrderPredictTime(String pushOrderPredictTime) {
        this.pushOrderPredictTime = pushOrderPredictTime;
    }

    public String getPushOrderId() {
        return pushOrderId;
    }

    public void setPushOrderId(String pushOrderId) {
        this.pushOrderId = pushOrderId;
    }

    /**
     * Holds the type as a string such as "1", while AppConstans keeps the same 0–3 codes as ints,
     * so one side must be converted before comparing.
     */
    public String getPushOrderType() {
        return pushOrderType;
    }

    public void setPushOrderType(String pushOrderType) {
        this.pushOrderType = pushOrderType;
    }

    public String getPushOrderStartPositionAddress() {
        return pushOrderStartPositionAddress;
    }

    public void setPushOrderStartPositionAddress(String pushOrderStartPositionAddress) {
        this.pushOrderStartPositionAddress = pushOrderStartPositionAddress;
    }

    public String getPushOrderEndPositionAddress() {
        return pushOrderEndPositionAddress;
    }

    public void setPushOrderEndPositionAddress(String pushOrderEndPositionAddress) {
        this.pushOrderEndPositionAddress = pushOrderEndPositionAddress;
    }

    public String getPushOrderExpectDistace() {
        return pushOrderExpectDistace;
    }

    public void setPushOrderExpectDistace(String pushOrderExpectDistace) {
        this.pushOrderExpectDistace = pushOrderExpectDistace;
    }

    public String getPushOrderExpectTime() {
        return pushOrderExpectTime;
    }

    public void setPushOrderExpectTime(String pushOrderExpectTime) {
        this.pushOrderExpectTime = pushOrderExpectTime;
    }
}
