/*
 * Carries one ride order as a flat set of fields: ids, addresses with whole-number coordinates,
 * times kept as strings, and cost, distance and wallet figures as floats. Callers fill an order
 * through the no-argument constructor and the setters, and read it back through the getters. No
 * method here computes, checks or relates any value. To pass an order between Android components,
 * writeToParcel writes it into a Parcel and CREATOR rebuilds it through the Parcel constructor.
 * Those two methods must stay in step: both walk the same 75 fields in the same order with the
 * same types, because a Parcel holds values by position, not by name.
 */
package com.garretor.conveniencecardriver.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderInfo implements Parcelable {

	private static final long serialVersionUID = 1L;

	/**
	 * String fields that are never set stay null. writeString and readString carry null through
	 * the Parcel, so a null id is still null after the round trip, not an empty string.
	 */
	private String orderId; // 主键id
	private String orderNo; // 订单编号
	/**
	 * Every time field is kept as a string exactly as set. Nothing here parses, formats or orders
	 * them, so nothing checks, for example, that beginServiceTime comes before endServiceTime.
	 */
	private String arriveBeginAddressTime; // 司机到达乘客上车地点时间
	private String beginServiceTime; // 订单开始服务时间
	private String carBrand; // 车辆品牌
	private String carColor; // 车辆颜色
	private String carNumber; // 车牌号码
	private String carTypeChargeRuleId; // 车型收费标准id
	private String carTypeId; // 车型id
	private String chargeDesc; // 收费描述
	/**
	 * Money fields are float, so amounts are binary approximations: 0.1f is held as 0.100000001…,
	 * and sums of several fees can differ from the decimal result in the last digits.
	 */
	private float cleaningCost; // 车厢清洁费用
	private String customerId; // 客户id
	/**
	 * Stored as given, with no range check. Nothing in this class applies it to expectCost or to
	 * any total.
	 */
	private float discountRate; // 折扣率
	private String driverId; // 接单司机id
	private String driverName; // 接单司机名字
	private String driverNo; // 司机编号
	private String driverPhone; // 司机电话号码
	private String endServiceTime; // 结束服务时间
	private float expectCost; // 预估金额
	private float expectDistance; // 预估公里数
	private int expectDurationTime; // 预估时间
	private String flightNumber; // 航班号
	private float hightBridgeCost; // 过路过桥费用
	private String orderAcceptedTime; // 接单时间
	private String orderBeginAddress; // 乘客起始地点
	/**
	 * Coordinates are int, so a fraction of a degree survives only if the caller has scaled it
	 * into a whole number. The value is stored and parcelled unchanged with writeInt and readInt.
	 */
	private int orderBeginAddressLatitude; // 乘客起始地址纬度
	private int orderBeginAddressLongitude; // 乘客起始地址经度
	private String orderCancelReason; // 被取消的原因
	private String orderCancelTime; // 取消时间
	private String orderCreateTime; // 订单创建时间
	private String orderPayTime; // 订单支付时间
	private String orderPayType; // 订单支付方式
	/**
	 * A separately stored figure. No method here sums the fee fields into it or into any other
	 * total.
	 */
	private float orderSmallChange; // 订单小计
	private String orderState; // 订单状态
	private String orderTargetAddress; // 乘客目的地址
	private int orderTargetAddressLatitude; // 乘客目的地址纬度
	private int orderTargetAddressLongitude; // 乘客目的地址经度
	private String orderType; // 订单种类
	private float otherCost; // 其他费用
	/**
	 * packageKm, packageMinute and the two out-of-package unit prices are only stored. Nothing
	 * here works out a charge for the distance or minutes that go past the package.
	 */
	private float packageKm; // 套餐中的公里数
	private int packageMinute; // 套餐中的分钟数
	private float packageOutKmPrice; // 套餐外公里单价
	private float packageOutMinutePrice; // 套餐外分钟单价
	private float parkingCost; // 停车费用
	private String passengerMessage; // 乘客附言
	private String passengerName; // 乘车人姓名
	private String passengerPhone; // 乘车人电话
	private String pickTime; // 接机时间
	private String realBeginAddress; // 实际开始地点
	private int realBeginAddressLatitude; // 实际开始地点纬度
	private int realBeginAddressLongitude; // 实际开始地点经度
	/**
	 * Not derived: it is set independently of parkingCost, cleaningCost, hightBridgeCost and
	 * otherCost. Any caller that changes a fee must update this total itself to keep them
	 * consistent.
	 */
	private float realCostTotal; // 总费用
	private float realDistance; // 实际公里数
	private int realDurationTime; // 实际时间
	private String realEndAddress; // 实际结束地点
	private int realEndAddressLatitude; // 实际结束地点的纬度
	private int realEndAddressLongtidute; // 实际结束地点的经度
	private float realPayTotal; // 实际支付费用
	private String useCarTime; // 用车时间
	private String walletAccountId; // 钱包账户id
	/**
	 * An int code, unlike orderType and orderState, which are strings. No constants here name its
	 * values, and the setter accepts any int.
	 */
	private int chargeType; // 收费类型
	private String acceptOrderCarTypeName; // 接单的车型名称
	private String orderCarTypeName; // 订单车型名称

	private float longKm; // 长短途公里数
	private float longPrice; // 长短途价格

	private String walletAccountType; // 钱包账户类型
	/**
	 * Balance, frozen amount and available amount are three independent floats. Nothing keeps
	 * available equal to balance minus frozen, so 100, 30 and 80 can all be set together.
	 */
	private float walletAccountBalance; // 账户余额
	private float walletAccountFreezingBalance; // 冻结金额
	private float walletAccountAvaliableBalance; // 可用余额
	private String customerMemberTypeName; // 会员名称
	private String customerPhone; // 客户电话
	private String loginAccount; // 登录账号（电话）

	private float orderCustomerWalletMoney; // 支付钱包金额
	private float drivingCharge; // 司机实际所得费用
	/**
	 * Last field, and also the last value in both Parcel methods. A field added after it must be
	 * written after grabOrderState and read after it, in the same type.
	 */
	private String grabOrderState; // 抢单状态
	
	/**
	 * The accessors are plain reads and writes with no copying or validation. A setter takes null,
	 * zero or negative values as given.
	 */
	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getArriveBeginAddressTime() {
		return arriveBeginAddressTime;
	}

	public void setArriveBeginAddressTime(String arriveBeginAddressTime) {
		this.arriveBeginAddressTime = arriveBeginAddressTime;
	}

	public String getBeginServiceTime() {
		return beginServiceTime;
	}

	public void setBeginServiceTime(String beginServiceTime) {
		this.beginServiceTime = beginServiceTime;
	}

	/**
	 * These drivingCharge accessors sit out of declaration order. That is harmless, because only
	 * the Parcel methods depend on order, and they follow the field list, where drivingCharge
	 * comes near the end.
	 */
	public float getDrivingCharge() {
		return drivingCharge;
	}

	public void setDrivingCharge(float drivingCharge) {
		this.drivingCharge = drivingCharge;
	}

	public String getCarBrand() {
		return carBrand;
	}

	public void setCarBrand(String carBrand) {
		this.carBrand = carBrand;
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

	public String getCarTypeChargeRuleId() {
		return carTypeChargeRuleId;
	}

	public void setCarTypeChargeRuleId(String carTypeChargeRuleId) {
		this.carTypeChargeRuleId = carTypeChargeRuleId;
	}

	public String getCarTypeId() {
		return carTypeId;
	}

	public void setCarTypeId(String carTypeId) {
		this.carTypeId = carTypeId;
	}

	public String getChargeDesc() {
		return chargeDesc;
	}

	public void setChargeDesc(String chargeDesc) {
		this.chargeDesc = chargeDesc;
	}

	public float getCleaningCost() {
		return cleaningCost;
	}

	public void setCleaningCost(float cleaningCost) {
		this.cleaningCost = cleaningCost;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public float getDiscountRate() {
		return discountRate;
	}

	public void setDiscountRate(float discountRate) {
		this.discountRate = discountRate;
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

	public String getDriverNo() {
		return driverNo;
	}

	public void setDriverNo(String driverNo) {
		this.driverNo = driverNo;
	}

	public String getDriverPhone() {
		return driverPhone;
	}

	public void setDriverPhone(String driverPhone) {
		this.driverPhone = driverPhone;
	}

	public String getEndServiceTime() {
		return endServiceTime;
	}

	public void setEndServiceTime(String endServiceTime) {
		this.endServiceTime = endServiceTime;
	}

	public float getExpectCost() {
		return expectCost;
	}

	public void setExpectCost(float expectCost) {
		this.expectCost = expectCost;
	}

	public float getExpectDistance() {
		return expectDistance;
	}

	public void setExpectDistance(float expectDistance) {
		this.expectDistance = expectDistance;
	}

	public int getExpectDurationTime() {
		return expectDurationTime;
	}

	public void setExpectDurationTime(int expectDurationTime) {
		this.expectDurationTime = expectDurationTime;
	}

	public String getFlightNumber() {
		return flightNumber;
	}

	public void setFlightNumber(String flightNumber) {
		this.flightNumber = flightNumber;
	}

	public float getHightBridgeCost() {
		return hightBridgeCost;
	}

	public void setHightBridgeCost(float hightBridgeCost) {
		this.hightBridgeCost = hightBridgeCost;
	}

	public String getOrderAcceptedTime() {
		return orderAcceptedTime;
	}

	public void setOrderAcceptedTime(String orderAcceptedTime) {
		this.orderAcceptedTime = orderAcceptedTime;
	}

	public String getOrderBeginAddress() {
		return orderBeginAddress;
	}

	public void setOrderBeginAddress(String orderBeginAddress) {
		this.orderBeginAddress = orderBeginAddress;
	}

	/**
	 * Returns the raw int. A result of 0 can mean either a real zero or a coordinate that was
	 * never set, because int fields default to 0.
	 */
	public int getOrderBeginAddressLatitude() {
		return orderBeginAddressLatitude;
	}

	public void setOrderBeginAddressLatitude(int orderBeginAddressLatitude) {
		this.orderBeginAddressLatitude = orderBeginAddressLatitude;
	}

	public int getOrderBeginAddressLongitude() {
		return orderBeginAddressLongitude;
	}

	public void setOrderBeginAddressLongitude(int orderBeginAddressLongitude) {
		this.orderBeginAddressLongitude = orderBeginAddressLongitude;
	}

	public String getOrderCancelReason() {
		return orderCancelReason;
	}

	public void setOrderCancelReason(String orderCancelReason) {
		this.orderCancelReason = orderCancelReason;
	}

	public String getOrderCancelTime() {
		return orderCancelTime;
	}

	public void setOrderCancelTime(String orderCancelTime) {
		this.orderCancelTime = orderCancelTime;
	}

	public String getOrderCreateTime() {
		return orderCreateTime;
	}

	public void setOrderCreateTime(String orderCreateTime) {
		this.orderCreateTime = orderCreateTime;
	}

	public String getOrderPayTime() {
		return orderPayTime;
	}

	public void setOrderPayTime(String orderPayTime) {
		this.orderPayTime = orderPayTime;
	}

	public String getOrderPayType() {
		return orderPayType;
	}

	public void setOrderPayType(String orderPayType) {
		this.orderPayType = orderPayType;
	}

	public float getOrderSmallChange() {
		return orderSmallChange;
	}

	public void setOrderSmallChange(float orderSmallChange) {
		this.orderSmallChange = orderSmallChange;
	}

	public String getOrderState() {
		return orderState;
	}

	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}

	public String getOrderTargetAddress() {
		return orderTargetAddress;
	}

	public void setOrderTargetAddress(String orderTargetAddress) {
		this.orderTargetAddress = orderTargetAddress;
	}

	public int getOrderTargetAddressLatitude() {
		return orderTargetAddressLatitude;
	}

	public void setOrderTargetAddressLatitude(int orderTargetAddressLatitude) {
		this.orderTargetAddressLatitude = orderTargetAddressLatitude;
	}

	public int getOrderTargetAddressLongitude() {
		return orderTargetAddressLongitude;
	}

	public void setOrderTargetAddressLongitude(int orderTargetAddressLongitude) {
		this.orderTargetAddressLongitude = orderTargetAddressLongitude;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public float getOtherCost() {
		return otherCost;
	}

	public void setOtherCost(float otherCost) {
		this.otherCost = otherCost;
	}

	public float getPackageKm() {
		return packageKm;
	}

	public void setPackageKm(float packageKm) {
		this.packageKm = packageKm;
	}

	public int getPackageMinute() {
		return packageMinute;
	}

	public void setPackageMinute(int packageMinute) {
		this.packageMinute = packageMinute;
	}

	public float getPackageOutKmPrice() {
		return packageOutKmPrice;
	}

	public void setPackageOutKmPrice(float packageOutKmPrice) {
		this.packageOutKmPrice = packageOutKmPrice;
	}

	public float getPackageOutMinutePrice() {
		return packageOutMinutePrice;
	}

	public void setPackageOutMinutePrice(float packageOutMinutePrice) {
		this.packageOutMinutePrice = packageOutMinutePrice;
	}

	public float getParkingCost() {
		return parkingCost;
	}

	public void setParkingCost(float parkingCost) {
		this.parkingCost = parkingCost;
	}

	public String getPassengerMessage() {
		return passengerMessage;
	}

	public void setPassengerMessage(String passengerMessage) {
		this.passengerMessage = passengerMessage;
	}

	public String getPassengerName() {
		return passengerName;
	}

	public void setPassengerName(String passengerName) {
		this.passengerName = passengerName;
	}

	public String getPassengerPhone() {
		return passengerPhone;
	}

	public void setPassengerPhone(String passengerPhone) {
		this.passengerPhone = passengerPhone;
	}

	public String getPickTime() {
		return pickTime;
	}

	public void setPickTime(String pickTime) {
		this.pickTime = pickTime;
	}

	public String getRealBeginAddress() {
		return realBeginAddress;
	}

	public void setRealBeginAddress(String realBeginAddress) {
		this.realBeginAddress = realBeginAddress;
	}

	public int getRealBeginAddressLatitude() {
		return realBeginAddressLatitude;
	}

	public void setRealBeginAddressLatitude(int realBeginAddressLatitude) {
		this.realBeginAddressLatitude = realBeginAddressLatitude;
	}

	public int getRealBeginAddressLongitude() {
		return realBeginAddressLongitude;
	}

	public void setRealBeginAddressLongitude(int realBeginAddressLongitude) {
		this.realBeginAddressLongitude = realBeginAddressLongitude;
	}

	/**
	 * Returns the stored value, not a sum of the fee getters.
	 */
	public float getRealCostTotal() {
		return realCostTotal;
	}

	public void setRealCostTotal(float realCostTotal) {
		this.realCostTotal = realCostTotal;
	}

	public float getRealDistance() {
		return realDistance;
	}

	public void setRealDistance(float realDistance) {
		this.realDistance = realDistance;
	}

	public int getRealDurationTime() {
		return realDurationTime;
	}

	public void setRealDurationTime(int realDurationTime) {
		this.realDurationTime = realDurationTime;
	}

	public String getRealEndAddress() {
		return realEndAddress;
	}

	public void setRealEndAddress(String realEndAddress) {
		this.realEndAddress = realEndAddress;
	}

	public int getRealEndAddressLatitude() {
		return realEndAddressLatitude;
	}

	public void setRealEndAddressLatitude(int realEndAddressLatitude) {
		this.realEndAddressLatitude = realEndAddressLatitude;
	}

	public int getRealEndAddressLongtidute() {
		return realEndAddressLongtidute;
	}

	public void setRealEndAddressLongtidute(int realEndAddressLongtidute) {
		this.realEndAddressLongtidute = realEndAddressLongtidute;
	}

	public float getRealPayTotal() {
		return realPayTotal;
	}

	public void setRealPayTotal(float realPayTotal) {
		this.realPayTotal = realPayTotal;
	}

	public String getUseCarTime() {
		return useCarTime;
	}

	public void setUseCarTime(String useCarTime) {
		this.useCarTime = useCarTime;
	}

	public String getWalletAccountId() {
		return walletAccountId;
	}

	public void setWalletAccountId(String walletAccountId) {
		this.walletAccountId = walletAccountId;
	}

	public int getChargeType() {
		return chargeType;
	}

	public void setChargeType(int chargeType) {
		this.chargeType = chargeType;
	}

	public String getAcceptOrderCarTypeName() {
		return acceptOrderCarTypeName;
	}

	public void setAcceptOrderCarTypeName(String acceptOrderCarTypeName) {
		this.acceptOrderCarTypeName = acceptOrderCarTypeName;
	}

	public String getOrderCarTypeName() {
		return orderCarTypeName;
	}

	public void setOrderCarTypeName(String orderCarTypeName) {
		this.orderCarTypeName = orderCarTypeName;
	}

	public float getLongKm() {
		return longKm;
	}

	public void setLongKm(float longKm) {
		this.longKm = longKm;
	}

	public float getLongPrice() {
		return longPrice;
	}

	public void setLongPrice(float longPrice) {
		this.longPrice = longPrice;
	}

	public String getWalletAccountType() {
		return walletAccountType;
	}

	public void setWalletAccountType(String walletAccountType) {
		this.walletAccountType = walletAccountType;
	}

	public float getWalletAccountBalance() {
		return walletAccountBalance;
	}

	public void setWalletAccountBalance(float walletAccountBalance) {
		this.walletAccountBalance = walletAccountBalance;
	}

	public float getWalletAccountFreezingBalance() {
		return walletAccountFreezingBalance;
	}

	public void setWalletAccountFreezingBalance(float walletAccountFreezingBalance) {
		this.walletAccountFreezingBalance = walletAccountFreezingBalance;
	}

	/**
	 * Returns the stored available amount as set, independent of getWalletAccountBalance and
	 * getWalletAccountFreezingBalance.
	 */
	public float getWalletAccountAvaliableBalance() {
		return walletAccountAvaliableBalance;
	}

	public void setWalletAccountAvaliableBalance(float walletAccountAvaliableBalance) {
		this.walletAccountAvaliableBalance = walletAccountAvaliableBalance;
	}

	public String getCustomerMemberTypeName() {
		return customerMemberTypeName;
	}

	public void setCustomerMemberTypeName(String customerMemberTypeName) {
		this.customerMemberTypeName = customerMemberTypeName;
	}

	public String getCustomerPhone() {
		return customerPhone;
	}

	public void setCustomerPhone(String customerPhone) {
		this.customerPhone = customerPhone;
	}

	public String getLoginAccount() {
		return loginAccount;
	}

	public void setLoginAccount(String loginAccount) {
		this.loginAccount = loginAccount;
	}

	public float getOrderCustomerWalletMoney() {
		return orderCustomerWalletMoney;
	}

	public void setOrderCustomerWalletMoney(float orderCustomerWalletMoney) {
		this.orderCustomerWalletMoney = orderCustomerWalletMoney;
	}

	public String getGrabOrderState() {
		return grabOrderState;
	}

	public void setGrabOrderState(String grabOrderState) {
		this.grabOrderState = grabOrderState;
	}

	/**
	 * Declaring the Parcel constructor removes Java's implicit no-argument constructor, so this
	 * explicit one keeps new OrderInfo() available. It leaves every string null and every number 0
	 * until the setters run.
	 */
	public OrderInfo() {

	}

	/**
	 * Returns 0 because every field is a String, int or float. No file descriptor is ever written,
	 * so the CONTENTS_FILE_DESCRIPTOR bit is not needed.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes all 75 fields in declaration order with one typed call each. flags is not consulted,
	 * because no nested Parcelable is written. This sequence is the parcel layout, and the Parcel
	 * constructor must read back the same types in the same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeString marks a null distinctly from an empty string, so readString later returns
		// null for fields that were never set.
		dest.writeString(this.orderId);
		dest.writeString(this.orderNo);
		dest.writeString(this.arriveBeginAddressTime);
		dest.writeString(this.beginServiceTime);
		dest.writeString(this.carBrand);
		dest.writeString(this.carColor);
		dest.writeString(this.carNumber);
		dest.writeString(this.carTypeChargeRuleId);
		dest.writeString(this.carTypeId);
		dest.writeString(this.chargeDesc);
		// The first float in the layout. The matching read must be readFloat at the same position;
		// reading it with readString would misread the bytes and shift every value after it.
		dest.writeFloat(this.cleaningCost);
		dest.writeString(this.customerId);
		dest.writeFloat(this.discountRate);
		dest.writeString(this.driverId);
		dest.writeString(this.driverName);
		dest.writeString(this.driverNo);
		dest.writeString(this.driverPhone);
		dest.writeString(this.endServiceTime);
		dest.writeFloat(this.expectCost);
		dest.writeFloat(this.expectDistance);
		// The first int. Ints and floats both take four bytes, so swapping readInt and readFloat
		// here would not shift later values, but it would turn this value into garbage.
		dest.writeInt(this.expectDurationTime);
		dest.writeString(this.flightNumber);
		dest.writeFloat(this.hightBridgeCost);
		dest.writeString(this.orderAcceptedTime);
		dest.writeString(this.orderBeginAddress);
		dest.writeInt(this.orderBeginAddressLatitude);
		dest.writeInt(this.orderBeginAddressLongitude);
		dest.writeString(this.orderCancelReason);
		dest.writeString(this.orderCancelTime);
		dest.writeString(this.orderCreateTime);
		dest.writeString(this.orderPayTime);
		dest.writeString(this.orderPayType);
		dest.writeFloat(this.orderSmallChange);
		dest.writeString(this.orderState);
		dest.writeString(this.orderTargetAddress);
		dest.writeInt(this.orderTargetAddressLatitude);
		dest.writeInt(this.orderTargetAddressLongitude);
		dest.writeString(this.orderType);
		dest.writeFloat(this.otherCost);
		dest.writeFloat(this.packageKm);
		dest.writeInt(this.packageMinute);
		dest.writeFloat(this.packageOutKmPrice);
		dest.writeFloat(this.packageOutMinutePrice);
		dest.writeFloat(this.parkingCost);
		dest.writeString(this.passengerMessage);
		dest.writeString(this.passengerName);
		dest.writeString(this.passengerPhone);
		dest.writeString(this.pickTime);
		dest.writeString(this.realBeginAddress);
		dest.writeInt(this.realBeginAddressLatitude);
		dest.writeInt(this.realBeginAddressLongitude);
		dest.writeFloat(this.realCostTotal);
		dest.writeFloat(this.realDistance);
		dest.writeInt(this.realDurationTime);
		dest.writeString(this.realEndAddress);
		dest.writeInt(this.realEndAddressLatitude);
		// Written under the field's spelling as it stands; the matching read assigns the same
		// field.
		dest.writeInt(this.realEndAddressLongtidute);
		dest.writeFloat(this.realPayTotal);
		dest.writeString(this.useCarTime);
		dest.writeString(this.walletAccountId);
		dest.writeInt(this.chargeType);
		dest.writeString(this.acceptOrderCarTypeName);
		dest.writeString(this.orderCarTypeName);
		dest.writeFloat(this.longKm);
		dest.writeFloat(this.longPrice);
		dest.writeString(this.walletAccountType);
		dest.writeFloat(this.walletAccountBalance);
		dest.writeFloat(this.walletAccountFreezingBalance);
		dest.writeFloat(this.walletAccountAvaliableBalance);
		dest.writeString(this.customerMemberTypeName);
		dest.writeString(this.customerPhone);
		dest.writeString(this.loginAccount);
		dest.writeFloat(this.orderCustomerWalletMoney);
		// drivingCharge goes here, after orderCustomerWalletMoney, matching its place in the field
		// list rather than the position of its accessors.
		dest.writeFloat(this.drivingCharge);
		// The final value written. Appending fields after it keeps the earlier layout unchanged,
		// but this method and the constructor must grow together.
		dest.writeString(this.grabOrderState);
	}

	/**
	 * Rebuilds an order by reading values back in exactly the order writeToParcel wrote them. Each
	 * read takes the next value in the parcel, so one missing or reordered line assigns the wrong
	 * value to every field after it. In the shown code, only CREATOR calls it.
	 */
	protected OrderInfo(Parcel in) {
		// Worked case: if orderId "A1" and a null orderNo were written, this readString yields
		// "A1" and the next one yields null.
		this.orderId = in.readString();
		this.orderNo = in.readString();
		this.arriveBeginAddressTime = in.readString();
		this.beginServiceTime = in.readString();
		this.carBrand = in.readString();
		this.carColor = in.readString();
		this.carNumber = in.readString();
		this.carTypeChargeRuleId = in.readString();
		this.carTypeId = in.readString();
		this.chargeDesc = in.readString();
		// Must be readFloat, because writeToParcel wrote cleaningCost with writeFloat at this same
		// position.
		this.cleaningCost = in.readFloat();
		this.customerId = in.readString();
		this.discountRate = in.readFloat();
		this.driverId = in.readString();
		this.driverName = in.readString();
		this.driverNo = in.readString();
		this.driverPhone = in.readString();
		this.endServiceTime = in.readString();
		this.expectCost = in.readFloat();
		this.expectDistance = in.readFloat();
		this.expectDurationTime = in.readInt();
		this.flightNumber = in.readString();
		this.hightBridgeCost = in.readFloat();
		this.orderAcceptedTime = in.readString();
		this.orderBeginAddress = in.readString();
		// The two coordinate ints are read in the same latitude-then-longitude order as they were
		// written; swapping them would silently transpose the point.
		this.orderBeginAddressLatitude = in.readInt();
		this.orderBeginAddressLongitude = in.readInt();
		this.orderCancelReason = in.readString();
		this.orderCancelTime = in.readString();
		this.orderCreateTime = in.readString();
		this.orderPayTime = in.readString();
		this.orderPayType = in.readString();
		this.orderSmallChange = in.readFloat();
		this.orderState = in.readString();
		this.orderTargetAddress = in.readString();
		this.orderTargetAddressLatitude = in.readInt();
		this.orderTargetAddressLongitude = in.readInt();
		this.orderType = in.readString();
		this.otherCost = in.readFloat();
		this.packageKm = in.readFloat();
		this.packageMinute = in.readInt();
		this.packageOutKmPrice = in.readFloat();
		this.packageOutMinutePrice = in.readFloat();
		this.parkingCost = in.readFloat();
		this.passengerMessage = in.readString();
		this.passengerName = in.readString();
		this.passengerPhone = in.readString();
		this.pickTime = in.readString();
		this.realBeginAddress = in.readString();
		this.realBeginAddressLatitude = in.readInt();
		this.realBeginAddressLongitude = in.readInt();
		this.realCostTotal = in.readFloat();
		this.realDistance = in.readFloat();
		this.realDurationTime = in.readInt();
		this.realEndAddress = in.readString();
		this.realEndAddressLatitude = in.readInt();
		this.realEndAddressLongtidute = in.readInt();
		this.realPayTotal = in.readFloat();
		this.useCarTime = in.readString();
		this.walletAccountId = in.readString();
		this.chargeType = in.readInt();
		this.acceptOrderCarTypeName = in.readString();
		this.orderCarTypeName = in.readString();
		this.longKm = in.readFloat();
		this.longPrice = in.readFloat();
		this.walletAccountType = in.readString();
		this.walletAccountBalance = in.readFloat();
		this.walletAccountFreezingBalance = in.readFloat();
		this.walletAccountAvaliableBalance = in.readFloat();
		this.customerMemberTypeName = in.readString();
		this.customerPhone = in.readString();
		this.loginAccount = in.readString();
		this.orderCustomerWalletMoney = in.readFloat();
		// Reads drivingCharge in the same late position where writeToParcel wrote it.
		this.drivingCharge = in.readFloat();
		// The last read. If writeToParcel gains a field, the matching read goes after this line.
		this.grabOrderState = in.readString();
	}

	/**
	 * Android looks up this public static field by the exact name CREATOR when it unparcels an
	 * OrderInfo, for example from an Intent extra or a Bundle, so its name, modifiers and type
	 * must stay as they are.
	 */
	public static final Parcelable.Creator<OrderInfo> CREATOR = new Parcelable.Creator<OrderInfo>() {
		@Override
		public OrderInfo createFromParcel(Parcel source) {
			return new OrderInfo(source);
		}

		@Override
		public OrderInfo[] newArray(int size) {
			return new OrderInfo[size];
		}
	};

}
