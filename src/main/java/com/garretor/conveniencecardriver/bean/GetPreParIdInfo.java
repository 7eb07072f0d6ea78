/*
 * Holds a pre-payment reply for either payment method. The Alipay order string is in payInfo, and
 * the WeChat parameters are in the other fields. A reply normally fills only one group, so the
 * unused fields stay null.
 */
package com.garretor.conveniencecardriver.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 预支付结果：支付宝的订单信息，或微信的预支付参数
 */
public class GetPreParIdInfo {
    // 支付宝订单信息
    private String payInfo;
    /**
     * This field and the four after it are the WeChat pre-payment parameters, all kept as received
     * strings.
     */
    private String partnerId;
    private String prepayId;
    // package是关键字，JSON中的名字为package
    @SerializedName("package")
    private String packAge;
    private String nonceStr;
    /**
     * A string, so it can be handed to signing code exactly as received, without number
     * formatting.
     */
    private String timeStamp;

    public String getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public String getPackAge() {
        return packAge;
    }

    public void setPackAge(String packAge) {
        this.packAge = packAge;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
