/*
 * Holds the customer details found during a recharge made on someone's behalf: id, phone, name, a
 * sex code and the wallet balance. Every field is a string, including the balance, so nothing is
 * parsed here.
 */
package com.garretor.conveniencecardriver.bean;

/**
 * 代充值时查到的乘客信息
 */
public class RechargeConfirmInfo {
    private String customerId;
    private String customerPhone;
    private String customerName;
    // 性别，"1"为男
    private String customerSex;
    // 钱包余额(元)
    private String walletAccountBalance;

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerSex() {
        return customerSex;
    }

    public void setCustomerSex(String customerSex) {
        this.customerSex = customerSex;
    }

    public String getWalletAccountBalance() {
        return walletAccountBalance;
    }

    public void setWalletAccountBalance(String walletAccountBalance) {
        this.walletAccountBalance = walletAccountBalance;
    }
}
