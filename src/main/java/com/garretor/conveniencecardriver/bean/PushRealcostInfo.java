/*
 * Carries two float amounts, an estimated fare and the sum drawn from the passenger's wallet; both
 * read 0.0 until set.
 */
package com.garretor.conveniencecardriver.bean;

/**
 * Unlike PushOrderInfo, this class is not Serializable.
 */
public class PushRealcostInfo {
    /**
     * 预估费用
     */
    private float expectCost;
    //乘客钱包使用金额
    private float orderCustomerWalletMoney;

    public float getExpectCost() {
        return expectCost;
    }

    public void setExpectCost(float expectCost) {
        this.expectCost = expectCost;
    }

    public float getOrderCustomerWalletMoney() {
        return orderCustomerWalletMoney;
    }

    public void setOrderCustomerWalletMoney(float orderCustomerWalletMoney) {
        this.orderCustomerWalletMoney = orderCustomerWalletMoney;
    }
}
