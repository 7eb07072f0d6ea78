/*
 * Holds one ranking entry: an int num, a driver name, a double cost total and an int order count,
 * each stored and returned as given without checks.
 */
package com.garretor.conveniencecardriver.bean;

public class RankInfo {
    private int num;
    private String driverName;
    private double costTotal;
    private int orderCount;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    /**
     * Kept as double, while PushRealcostInfo uses float for its amounts.
     */
    public double getCostTotal() {
        return costTotal;
    }

    public void setCostTotal(double costTotal) {
        this.costTotal = costTotal;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }
}
