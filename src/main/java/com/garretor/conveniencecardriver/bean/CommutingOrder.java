/*
 * Describes one scheduled-bus order as a plain bean: its itinerary, mileage, fuel and cost
 * figures, start and end addresses with coordinates, the assigned driver and car, passenger
 * counts, state code and times. Every field has a getter and a setter that store and return values
 * unchanged, with no check between fields. Distance, fuel and money figures are BigDecimal, times
 * and the state are strings, and coordinates are ints.
 */
package com.garretor.conveniencecardriver.bean;

import java.math.BigDecimal;

public class CommutingOrder {
    private String itineraryId;
    private String itineraryName;
    /**
     * BigDecimal keeps these four figures as exact decimals; they start null, so arithmetic on one
     * that was never set throws NullPointerException.
     */
    private BigDecimal mileage;
    private BigDecimal oilPrice;
    private BigDecimal orderOil;
    private BigDecimal orderCost;

    private String beginAddress;
    /**
     * Coordinates are ints that default to 0, so an order whose coordinates were never set cannot
     * be told apart from one at 0,0.
     */
    private int beginAddressLongitude;
    private int beginAddressLatitude;

    private String endAddress;
    private int endAddressLongitude;
    private int endAddressLatitude;

    private String scheduledBusOrderId;
    private String driverId;
    private String driverName;
    /**
     * Nothing ties realPassengerNumber to maxPassengerNumber, so a count above the maximum is
     * stored as given.
     */
    private int realPassengerNumber; // 实际人数
    private int maxPassengerNumber; // 最大人数
    private String personInCharge;
    private String phone;
    private String carNumber; // 运营车辆信息
    private String orderState; // 订单状态，参考《字典表|订单状态：OS0000....》
    /**
     * An int flag whose values come from whoever fills the order; a fresh instance reports 0.
     */
    private int isReservation;
    /**
     * Times are kept as the strings received, so ordering or comparing them needs the caller to
     * parse them.
     */
    private String departureTime; // 发车时间
    private String arrivalTime; // 到达时间
    private String createTime; // 订单创建时间
    /**
     * type and itineraryType are primitives that default to 0, so an instance built without them
     * reads, by these comments, as a dedicated-line, one-way order.
     */
    private int type; // 订单类型：0-专线订单 1-通勤订单
    private int itineraryType;// 出行类型：0-单程 1-往返

    /**
     * One getter and setter pair per field follows, each passing its value straight through.
     */
    public int getIsReservation() {
        return isReservation;
    }

    public void setIsReservation(int isReservation) {
        this.isReservation = isReservation;
    }

    public String getItineraryId() {
        return itineraryId;
    }

    public void setItineraryId(String itineraryId) {
        this.itineraryId = itineraryId;
    }

    public String getScheduledBusOrderId() {
        return scheduledBusOrderId;
    }

    public void setScheduledBusOrderId(String scheduledBusOrderId) {
        this.scheduledBusOrderId = scheduledBusOrderId;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public String getBeginAddress() {
        return beginAddress;
    }

    public void setBeginAddress(String beginAddress) {
        this.beginAddress = beginAddress;
    }

    public int getBeginAddressLatitude() {
        return beginAddressLatitude;
    }

    public void setBeginAddressLatitude(int beginAddressLatitude) {
        this.beginAddressLatitude = beginAddressLatitude;
    }

    public int getBeginAddressLongitude() {
        return beginAddressLongitude;
    }

    public void setBeginAddressLongitude(int beginAddressLongitude) {
        this.beginAddressLongitude = beginAddressLongitude;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public int getEndAddressLatitude() {
        return endAddressLatitude;
    }

    public void setEndAddressLatitude(int endAddressLatitude) {
        this.endAddressLatitude = endAddressLatitude;
    }

    public int getEndAddressLongitude() {
        return endAddressLongitude;
    }

    public void setEndAddressLongitude(int endAddressLongitude) {
        this.endAddressLongitude = endAddressLongitude;
    }

    public String getItineraryName() {
        return itineraryName;
    }

    public void setItineraryName(String itineraryName) {
        this.itineraryName = itineraryName;
    }

    public int getMaxPassengerNumber() {
        return maxPassengerNumber;
    }

    public void setMaxPassengerNumber(int maxPassengerNumber) {
        this.maxPassengerNumber = maxPassengerNumber;
    }

    /**
     * Returns the stored BigDecimal itself; BigDecimal is immutable, so a caller computing with it
     * cannot change the order's value.
     */
    public BigDecimal getMileage() {
        return mileage;
    }

    public void setMileage(BigDecimal mileage) {
        this.mileage = mileage;
    }

    public BigDecimal getOilPrice() {
        return oilPrice;
    }

    public void setOilPrice(BigDecimal oilPrice) {
        this.oilPrice = oilPrice;
    }

    public BigDecimal getOrderCost() {
        return orderCost;
    }

    public void setOrderCost(BigDecimal orderCost) {
        this.orderCost = orderCost;
    }

    public BigDecimal getOrderOil() {
        return orderOil;
    }

    public void setOrderOil(BigDecimal orderOil) {
        this.orderOil = orderOil;
    }

    public String getOrderState() {
        return orderState;
    }

    /**
     * Accepts any string, since the order-state codes are not checked here.
     */
    public void setOrderState(String orderState) {
        this.orderState = orderState;
    }

    public String getPersonInCharge() {
        return personInCharge;
    }

    public void setPersonInCharge(String personInCharge) {
        this.personInCharge = personInCharge;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getRealPassengerNumber() {
        return realPassengerNumber;
    }

    public void setRealPassengerNumber(int realPassengerNumber) {
        this.realPassengerNumber = realPassengerNumber;
    }

    /**
     * Holds 0 or 1 by the field's comment once filled, but the setter accepts any int.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getItineraryType() {
        return itineraryType;
    }

    public void setItineraryType(int itineraryType) {
        this.itineraryType = itineraryType;
    }
}
