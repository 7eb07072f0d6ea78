/*
 * Holds the metadata of one app release as a plain Serializable bean with getters, setters and a
 * toString. It carries no logic: every setter stores its argument unchecked and every getter
 * returns the field as stored. Being Serializable lets a whole instance be put into an Intent or
 * Bundle as a single extra.
 */
package com.garretor.conveniencecardriver.bean;

import java.io.Serializable;

/**
 * 版本实体类
 */

public class AppVersionInfo implements Serializable {
    /**
     * Fixed so that serialized instances stay readable; changing it makes previously serialized
     * data fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 获取版本信息的id
     */
    private String appVersionInfoId;
    /**
     * App的名称
     */
    private String appName;
    /**
     * 版本的发布时间
     */
    private String appReleaseTime;
    /**
     * App的大小 / MB
     */
    private float appSize;
    /**
     * 该app所使用的服务类型：
     * ST0001：司机服务
     * ST0002：乘客服务
     * ST0003：调度员服务
     * ST0004：企业服务
     */
    private String appType;
    /**
     * App版本更新时的描述信息
     */
    private String appUpdateDesc;
    /**
     * App的下载链接
     */
    private String appUrl;
    /**
     * App的版本号
     */
    private int appVersionCode;
    /**
     * 版本名
     */
    private String appVersionName;
    /**
     * 是否为强制升级：
     * 1：非强制升级
     * 0：强制升级
     */
    private int isForceUpdate;

    public String getAppVersionInfoId() {
        return appVersionInfoId;
    }

    public void setAppVersionInfoId(String appVersionInfoId) {
        this.appVersionInfoId = appVersionInfoId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppReleaseTime() {
        return appReleaseTime;
    }

    public void setAppReleaseTime(String appReleaseTime) {
        this.appReleaseTime = appReleaseTime;
    }

    /**
     * A float, so a size such as 12.5 keeps its fraction; an instance whose size was never set
     * reports 0.0.
     */
    public float getAppSize() {
        return appSize;
    }

    public void setAppSize(float appSize) {
        this.appSize = appSize;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getAppUpdateDesc() {
        return appUpdateDesc;
    }

    public void setAppUpdateDesc(String appUpdateDesc) {
        this.appUpdateDesc = appUpdateDesc;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    /**
     * A version code that was never set reads as 0 and cannot be told apart from a real 0.
     */
    public int getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    /**
     * A fresh instance reports 0, which by the field's rule means forced upgrade, so an object
     * that was never filled reads as forced.
     */
    public int getIsForceUpdate() {
        return isForceUpdate;
    }

    public void setIsForceUpdate(int isForceUpdate) {
        this.isForceUpdate = isForceUpdate;
    }

    @Override
    public String toString() {
        // Lists all ten fields and quotes the string ones, so a null string prints as null inside
        // quotes.
        return "AppVersionInfo{" +
                "appVersionInfoId='" + appVersionInfoId + '\'' +
                ", appName='" + appName + '\'' +
                ", appReleaseTime='" + appReleaseTime + '\'' +
                ", appSize=" + appSize +
                ", appType='" + appType + '\'' +
                ", appUpdateDesc='" + appUpdateDesc + '\'' +
                ", appUrl='" + appUrl + '\'' +
                ", appVersionCode=" + appVersionCode +
                ", appVersionName='" + appVersionName + '\'' +
                ", isForceUpdate=" + isForceUpdate +
                '}';
    }
}
