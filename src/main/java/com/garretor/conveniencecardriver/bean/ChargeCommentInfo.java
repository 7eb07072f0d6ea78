/*
 * Pairs a wallet recharge discount rate with its remark. Both are held as strings, so the rate is
 * stored as text and any numeric use needs the caller to parse it.
 */
package com.garretor.conveniencecardriver.bean;

public class ChargeCommentInfo {
    private String walletRechargeDiscountRate;
    private String walletRechargeDiscountRateRemark;

    public String getWalletRechargeDiscountRate() {
        return walletRechargeDiscountRate;
    }

    public void setWalletRechargeDiscountRate(String walletRechargeDiscountRate) {
        this.walletRechargeDiscountRate = walletRechargeDiscountRate;
    }

    public String getWalletRechargeDiscountRateRemark() {
        return walletRechargeDiscountRateRemark;
    }

    public void setWalletRechargeDiscountRateRemark(String walletRechargeDiscountRateRemark) {
        this.walletRechargeDiscountRateRemark = walletRechargeDiscountRateRemark;
    }
}
