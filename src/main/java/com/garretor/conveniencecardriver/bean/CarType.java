/*
 * A vehicle type with an id and a display name that can be passed between components as a
 * Parcelable. The name also serves as its text in a picker through toString.
 */
package com.garretor.conveniencecardriver.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 车辆类型
 */
public class CarType implements Parcelable {
    private String carTypeId;
    private String carTypeName;

    public CarType() {
    }

    public String getCarTypeId() {
        return carTypeId;
    }

    public void setCarTypeId(String carTypeId) {
        this.carTypeId = carTypeId;
    }

    public String getCarTypeName() {
        return carTypeName;
    }

    public void setCarTypeName(String carTypeName) {
        this.carTypeName = carTypeName;
    }

    /**
     * 滚轮选择框显示的文字
     */
    @Override
    public String toString() {
        return carTypeName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(carTypeId);
        dest.writeString(carTypeName);
    }

    /**
     * Reads the id and then the name, the same order writeToParcel writes them; changing the order
     * in only one place would swap the two fields.
     */
    protected CarType(Parcel in) {
        this.carTypeId = in.readString();
        this.carTypeName = in.readString();
    }

    /**
     * The Parcelable machinery looks up this static field by name to rebuild instances and arrays.
     */
    public static final Parcelable.Creator<CarType> CREATOR = new Parcelable.Creator<CarType>() {
        @Override
        public CarType createFromParcel(Parcel source) {
            return new CarType(source);
        }

        @Override
        public CarType[] newArray(int size) {
            return new CarType[size];
        }
    };
}
