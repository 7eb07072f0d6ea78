/*
 * Holds the app's shared codes as static fields: driver service states (DS), order states (OS),
 * scheduled charter states (SBO), order types as both ints 0–3 and OT strings, app and wallet
 * account types, event-bus actions, broadcast action names and update-download settings. They are
 * set once when the class is first loaded; at that moment the APK path is read from external
 * storage and the APK file name takes the current time in milliseconds, so that name stays the
 * same for the rest of the process. The string codes are compared as text, so each must match its
 * counterpart exactly.
 */
package com.garretor.conveniencecardriver.constants;

import android.os.Environment;

public class AppConstans {

    /**
     * Unlike the other constants these two are not final, so any assignment elsewhere changes the
     * value every later reader sees.
     */
    public static String ImmediatelyCarType="DL00001";//出租车
    public static String AppointmentCarType="DL00002";//网约车

    /**
     * 微信分享相关参数
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String APPSECRET = "YOUR_WECHAT_APP_SECRET";
    /**
     * 财付通商户号
     */
    public static final String PARTNERID = "YOUR_PARTNER_ID";
    /**
     * 请求 API 接口
     */
	public static final String API_KEY = "YOUR_API_KEY";

    /**
     * The driver states run DS00000 to DS00007 with no gaps, one constant per code.
     */
    public static final String DRIVER_SERVICE_STATE="DS00000";//司机服务状态：出车中

    public static final String DRIVER_OFF_WORK="DS00001";//司机服务状态：停车中

    public static final String DRIVER_EMPTY="DS00002";//司机服务状态：空驶中

    public static final String DRIVER_HAS_ORDER="DS00003";//司机服务状态：有单

    public static final String DRIVER_TO_PARK_CUSTOMER="DS00004";//司机服务状态：已立即处理预约单，前往乘客地点接客中

    public static final String DRIVER_WAIT_PARK_CUSTOMER="DS00005";//司机服务状态:到达乘客地点，等待乘客上车中

    public static final String DRIVER_PARKING_CUSTOMER="DS00006";//司机服务状态:已接客，订单待服务中

    public static final String DRIVER_LITTLE_RESET="DS00007";//司机服务状态：休息中

    /**
     * 该状态下重新回到下单页面
     */
    public static final String ORDER_STATE="OS00000";

    /**
     * Order states are declared out of numeric order; the series runs OS00001 to OS00010, with
     * OS00000 declared above.
     */
    public static final String ORDER_STATE_WAITING_SERVICE="OS00002";//等待接客（被其他司机接走的订单）

    public static final String ORDER_STATE_ORDERED="OS00001";//乘客已下单，但没被司机接走

    public static final String ORDER_STATE_WAITING_PICKING="OS00003";//乘客不在服务中，被该司机接走的订单

    public static final String ORDER_STATE_CUSTOMER_ABOARD="OS00004";//乘客上车,该订单开始服务中

    public static final String ORDER_STATE_START_SERVICE ="OS00005";//接客完毕订单正式开始服务

    public static final String ORDER_STATE_COUSTOMER_ARRIVE ="OS00006";//到达目的地订单结束，乘客待支付

    public static final String ORDER_STATE_WAIT_PAY="OS00007";//乘客已支付，等待司机点击确认到账

    /**
     * The order-break push type further down uses this same string, so an equals check against
     * either constant also matches the other.
     */
    public static final String ORDER_STATE_COUSTOMER_FINISH ="OS00008";//司机确认到账，订单全部流程结束

    public static final String ORDER_STATE_COUSTOMER_CANCEL="OS00009";//取消订单

    public static final String ORDER_STATE_INVALID="OS00010";//订单失效，乘客没有下单或者下单后没有司机接单

    /**
     * 预约单类型
     * 0为即时
     */
    public static final int ImmediatelyOrderType=0;

    /**
     * Lower-case words, not coded strings, so a comparison must use the same case.
     */
    public static final String GRAB_ORDER_SUCCESS="success";//预约单抢单成功

    public static final String GRAB_ORDER_FAILURE="failure";//预约单抢单失败

    /**
     * App types and wallet account types pair by their final digit: 1 for the driver app, 2 for
     * the passenger app, 3 with no label here.
     */
    public static final String APP_TYPE_2="APT0002";//乘客APP

    public static final String WALLET_ACCOUNT_TYPE_2="WAT0002";//乘客钱包账户

    public static final String APP_TYPE_1="APT0001";//司机APP

    public static final String WALLET_ACCOUNT_TYPE_1="WAT0001";//司机钱包账户

    public static final String APP_TYPE_3="APT0003";

    public static final String WALLET_ACCOUNT_TYPE_3="WAT0003";

    /**
     * Event-bus actions run EBA0001 to EBA0007, one code per kind of notice.
     */
    public static final String EVENT_BUS_ACTION_1="EBA0001";//更换手机登录

    public static final String EVENT_BUS_ACTION_2="EBA0002";//账户被冻结

    public static final String EVENT_BUS_ACTION_3="EBA0003";//第三方终端停车

    public static final String EVENT_BUS_ACTION_4="EBA0004";//第三方终端开机之后切换

    public static final String EVENT_BUS_ACTION_5="EBA0005";//连续三次不接包车或预约单

    public static final String EVENT_BUS_ACTION_6="EBA0006";//连续三次不接承揽单

    public static final String EVENT_BUS_ACTION_7="EBA0007";//图像识别服务通知

    /**
     * Shaped unlike the other codes, as err plus five digits.
     */
    public static final String ERROR_CODE_RELOGIN="err01021";//您的账号在别处登录!请重新登录

    /**
     * 预约单类型
     * 1为预约单
     */
    public static final int AppointmentOrderType=1;

    /**
     * Scheduled charter states run SBO0001 to SBO0006.
     */
    public static final String SCHEDULED_BUS_ORDER_INITIAL="SBO0001";//预约包车单初始状态

    public static final String SCHEDULED_BUS_ORDER_CAN_PRESET="SBO0002";//预约包车单可预约状态

    public static final String SCHEDULED_BUS_ORDER_FULL="SBO0003";//预约包车单已满座

    public static final String SCHEDULED_BUS_ORDER_PRESET_END="SBO0004";//预约包车单预约截止

    public static final String SCHEDULED_BUS_ORDER_RUNNING="SBO0005";//预约包车单运行状态

    public static final String SCHEDULED_BUS_ORDER_FINISH="SBO0006";//预约包车单结束状态

    /**
     * 日租包车单类型
     * 2为日租包车单
     */
    public static final int DailyRentOrderType=2;

    /**
     * 承揽单类型
     * 3为承揽单（邮件和物品递送）
     */
    public static final int ReceiveSendOrderType=3;

    /**
     * 订单类型:出租车单
     */
    public static final String ORDER_TYPE_1="OT00001";

    /**
     * 订单类型:预约出租车单
     */
    public static final String ORDER_TYPE_2="OT00002";

    /**
     * 订单类型:专车单
     */
    public static final String ORDER_TYPE_3="OT00003";

    /**
     * 订单类型:预约专车单
     */
    public static final String ORDER_TYPE_4="OT00004";

    /**
     * 订单类型:包车单
     */
    public static final String ORDER_TYPE_5="OT00005";

    /**
     * 订单类型:承揽单
     */
    public static final String ORDER_TYPE_6="OT00006";

    /**
     * 上传坐标action
     */
    public static final String UPLOAD_ACTION="gansu.lanma.keji.uploadaction";

    /**
     * 立即出发/预约单抢单
     */
    public static final String Immediately_Or_Order_Action="gansu.lanma.keji.orderaction";

    /**
     * 立即出发/预约单抢单
     */
    public static final String IMMEDIATELY_ORDER_BROADCAST_ACTION="immediately.order.broadcast.action";

    /**
     * 推送消息类型
     * 订单中断
     */
    public static final String PUSH_TYPE_ORDER_BREAK="OS00008";

    /**
     * 下载APK文件存放本机路径
     */
    public static final String FILE_PATH= Environment.getExternalStorageDirectory().getPath();

    /**
     * 下载APK文件名称
     */
    public static final String FILE_NAME="YMYC_Driver"+System.currentTimeMillis()+".apk";

    /**
     * 强制更新
     */
    public static final int FORCE_UPDATE=1;

    /**
     * 推送预估费用相关action
     */
    public static final String PUSH_REAL_COST_ACTION="gansu.lanma.keji.pushrealcost";

}
