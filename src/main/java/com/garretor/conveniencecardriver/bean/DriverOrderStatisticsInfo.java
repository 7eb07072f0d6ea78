/*
 * Holds a driver's order statistics. The order count is an int, while turnover and rating are
 * strings, so they are shown as delivered and must be parsed before any arithmetic. A missing
 * count reads as 0, and missing strings are null.
 */
package com.garretor.conveniencecardriver.bean;

/**
 * 司机订单统计：订单数、营业额、服务评分
 */
public class DriverOrderStatisticsInfo {
    private int orderCount;
    private String turnover;
    // 评分，如"4.80"
    private String qualityCount;

    public int getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }

    public String getTurnover() {
        return turnover;
    }

    public void setTurnover(String turnover) {
        this.turnover = turnover;
    }

    public String getQualityCount() {
        return qualityCount;
    }

    public void setQualityCount(String qualityCount) {
        this.qualityCount = qualityCount;
    }
}
