/*
 * An immutable name and value pair for building WeChat signatures; both are fixed in the
 * constructor and there are no setters.
 */
package com.garretor.conveniencecardriver.bean;

/**
 * 微信签名用的参数名和值
 */
public class WeChatParams {
    private String name;
    private String value;

    public WeChatParams(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
