/*
 * Holds a driver's login, personal and vehicle details as plain properties and implements
 * Android's Parcelable so the whole object can be written into a Parcel and rebuilt from it.
 * writeToParcel writes the 21 fields in a fixed order. The protected Parcel constructor, reached
 * through CREATOR, reads them back in exactly that order, so the two sequences must always change
 * together. The public no-argument constructor leaves every field at its Java default for callers
 * to fill through the setters.
 */
package com.garretor.conveniencecardriver.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 定义登录信息
 */

public class DriverInfo implements Parcelable {
  private String loginCredentialsId; //登录凭证号

  private String driverId; //司机凭证号

  private String driverNo; //司机工号

  private String driver_clazz_no; //班次

  private String driver_clazz_name; //班次名称

  private String driverName; //司机名

  private int driverSex; //司机性别

  private String driverBirthday; //司机生日

  private String driverPhone; //司机电话

  private String driverState; //司机状态

  /**
   * Kept as an int rather than a floating-point degree value; the shown code does no scaling or
   * range check on it or on the latitude below, and both travel through the Parcel as raw ints.
   */
  private int driverHomeAddressLongitude; //司机家庭地址的经度

  private int driverHomeAddressLatitude; //司机家庭地址的纬度

  private String driverHomeAddress; //司机家庭地址

  private String driveIdentification; //司机身份证号

  private String driverHeaderImage; //司机头像

  private String carBrand; //车品牌

  private String carTypeName; //车型号

  private String carColor; //车颜色

  private String carNumber; //车牌号

  /**
   * The only float field, so it is written with writeFloat and read with readFloat; using the int
   * methods for it would shift nothing but would reinterpret its bits.
   */
  private float currentKm; //累计公里数

  private int aduitState; //司机认证状态

  /**
   * Leaves every String null, every int 0 and currentKm 0f until the setters run; a Parcel written
   * from such an object carries those nulls and zeros unchanged.
   */
  public DriverInfo() {
  }

  public String getLoginCredentialsId() {
    return loginCredentialsId;
  }

  public void setLoginCredentialsId(String loginCredentialsId) {
    this.loginCredentialsId = loginCredentialsId;
  }

  public String getDriverId() {
    return driverId;
  }

  public void setDriverId(String driverId) {
    this.driverId = driverId;
  }

  public String getDriverNo() {
    return driverNo;
  }

  public void setDriverNo(String driverNo) {
    this.driverNo = driverNo;
  }

  public String getDriver_clazz_no() {
    return driver_clazz_no;
  }

  public void setDriver_clazz_no(String driver_clazz_no) {
    this.driver_clazz_no = driver_clazz_no;
  }

  public String getDriver_clazz_name() {
    return driver_clazz_name;
  }

  public void setDriver_clazz_name(String driver_clazz_name) {
    this.driver_clazz_name = driver_clazz_name;
  }

  public String getDriverName() {
    return driverName;
  }

  public void setDriverName(String driverName) {
    this.driverName = driverName;
  }

  public int getDriverSex() {
    return driverSex;
  }

  public void setDriverSex(int driverSex) {
    this.driverSex = driverSex;
  }

  public String getDriverBirthday() {
    return driverBirthday;
  }

  public void setDriverBirthday(String driverBirthday) {
    this.driverBirthday = driverBirthday;
  }

  public String getDriverPhone() {
    return driverPhone;
  }

  public void setDriverPhone(String driverPhone) {
    this.driverPhone = driverPhone;
  }

  public String getDriverState() {
    return driverState;
  }

  public void setDriverState(String driverState) {
    this.driverState = driverState;
  }

  public int getDriverHomeAddressLongitude() {
    return driverHomeAddressLongitude;
  }

  public void setDriverHomeAddressLongitude(int driverHomeAddressLongitude) {
    this.driverHomeAddressLongitude = driverHomeAddressLongitude;
  }

  public int getDriverHomeAddressLatitude() {
    return driverHomeAddressLatitude;
  }

  public void setDriverHomeAddressLatitude(int driverHomeAddressLatitude) {
    this.driverHomeAddressLatitude = driverHomeAddressLatitude;
  }

  public String getDriverHomeAddress() {
    return driverHomeAddress;
  }

  public void setDriverHomeAddress(String driverHomeAddress) {
    this.driverHomeAddress = driverHomeAddress;
  }

  public String getDriveIdentification() {
    return driveIdentification;
  }

  public void setDriveIdentification(String driveIdentification) {
    this.driveIdentification = driveIdentification;
  }

  public String getDriverHeaderImage() {
    return driverHeaderImage;
  }

  public void setDriverHeaderImage(String driverHeaderImage) {
    this.driverHeaderImage = driverHeaderImage;
  }

  public String getCarBrand() {
    return carBrand;
  }

  public void setCarBrand(String carBrand) {
    this.carBrand = carBrand;
  }

  public String getCarTypeName() {
    return carTypeName;
  }

  public void setCarTypeName(String carTypeName) {
    this.carTypeName = carTypeName;
  }

  public String getCarColor() {
    return carColor;
  }

  public void setCarColor(String carColor) {
    this.carColor = carColor;
  }

  public String getCarNumber() {
    return carNumber;
  }

  public void setCarNumber(String carNumber) {
    this.carNumber = carNumber;
  }

  public float getCurrentKm() {
    return currentKm;
  }

  public void setCurrentKm(float currentKm) {
    this.currentKm = currentKm;
  }

  public int getAduitState() {
    return aduitState;
  }

  public void setAduitState(int aduitState) {
    this.aduitState = aduitState;
  }

  /**
   * Returns 0 because every written value is a String or a primitive, so the Parcel never holds a
   * file descriptor that would need the CONTENTS_FILE_DESCRIPTOR flag.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.loginCredentialsId);
    dest.writeString(this.driverId);
    dest.writeString(this.driverNo);
    dest.writeString(this.driver_clazz_no);
    dest.writeString(this.driver_clazz_name);
    dest.writeString(this.driverName);
    // Ints and the float are interleaved with the Strings in declaration order, and the
    // constructor must mirror each type at the same position.
    dest.writeInt(this.driverSex);
    dest.writeString(this.driverBirthday);
    dest.writeString(this.driverPhone);
    dest.writeString(this.driverState);
    dest.writeInt(this.driverHomeAddressLongitude);
    dest.writeInt(this.driverHomeAddressLatitude);
    dest.writeString(this.driverHomeAddress);
    dest.writeString(this.driveIdentification);
    dest.writeString(this.driverHeaderImage);
    dest.writeString(this.carBrand);
    dest.writeString(this.carTypeName);
    dest.writeString(this.carColor);
    dest.writeString(this.carNumber);
    dest.writeFloat(this.currentKm);
    dest.writeInt(this.aduitState);
  }

  /**
   * Android looks up a public static final field named exactly CREATOR to rebuild Parcelable
   * objects, so this field must keep its name and modifiers.
   */
  public static final Parcelable.Creator<DriverInfo> CREATOR = new Parcelable.Creator<DriverInfo>() {
    @Override
    public DriverInfo createFromParcel(Parcel source) {
      return new DriverInfo(source);
    }

    @Override
    public DriverInfo[] newArray(int size) {
      return new DriverInfo[size];
    }
  };

  /**
   * Reads the fields in the same order writeToParcel wrote them. If a new String were written
   * after driverSex but not read here, driverBirthday would receive that new value and every later
   * read would be off by one slot, giving wrong or garbled fields.
   */
  protected DriverInfo(Parcel in) {
    this.loginCredentialsId = in.readString();
    this.driverId = in.readString();
    this.driverNo = in.readString();
    this.driver_clazz_no = in.readString();
    this.driver_clazz_name = in.readString();
    this.driverName = in.readString();
    this.driverSex = in.readInt();
    this.driverBirthday = in.readString();
    this.driverPhone = in.readString();
    this.driverState = in.readString();
    this.driverHomeAddressLongitude = in.readInt();
    this.driverHomeAddressLatitude = in.readInt();
    this.driverHomeAddress = in.readString();
    this.driveIdentification = in.readString();
    this.driverHeaderImage = in.readString();
    this.carBrand = in.readString();
    this.carTypeName = in.readString();
    this.carColor = in.readString();
    this.carNumber = in.readString();
    this.currentKm = in.readFloat();
    this.aduitState = in.readInt();
  }
}
