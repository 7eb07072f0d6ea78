/*
 * Bundles a list of car types with a driver record and makes the pair Parcelable so it can be
 * passed between Android components. writeToParcel writes the list and then the driver. The Parcel
 * constructor reads them back in that same order, and it must stay in step with the writer or each
 * field is read from the wrong place.
 */
package com.garretor.conveniencecardriver.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CommitDriverMessageResult implements Parcelable{
    private List<CarType> carTypeList = new ArrayList<>();
    private DriverInfo driver;
    public CommitDriverMessageResult() {
    }

    public List<CarType> getCarTypeList() {
        return carTypeList;
    }

    public void setCarTypeList(List<CarType> carTypeList) {
        this.carTypeList = carTypeList;
    }

    public DriverInfo getDriver() {
        return driver;
    }

    public void setDriver(DriverInfo driver) {
        this.driver = driver;
    }

    /**
     * 0 marks the contents as holding no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeList(carTypeList);
        dest.writeParcelable(driver, flags);
    }

    protected CommitDriverMessageResult(Parcel in) {
        // A fresh list is filled by readList, which uses CarType's class loader to rebuild the
        // elements.
        this.carTypeList = new ArrayList<CarType>();
        in.readList(this.carTypeList, CarType.class.getClassLoader());
        this.driver = in.readParcelable(DriverInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<CommitDriverMessageResult> CREATOR = new Parcelable.Creator<CommitDriverMessageResult>() {
        @Override
        public CommitDriverMessageResult createFromParcel(Parcel source) {
            return new CommitDriverMessageResult(source);
        }

        @Override
        public CommitDriverMessageResult[] newArray(int size) {
            return new CommitDriverMessageResult[size];
        }
    };
}
