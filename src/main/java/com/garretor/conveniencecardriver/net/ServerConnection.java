/*
 * Holds the server base address, the endpoint URLs built from it, and a helper that turns a
 * parameter map into a GET URL. Every endpoint constant is built by appending a path to url once,
 * when the class is initialised. The private constructor together with all-static members means
 * the class is used only through its fields and getParams.
 */
package com.garretor.conveniencecardriver.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 服务器接口地址及请求参数封装
 */
public class ServerConnection {

    private ServerConnection() {

    }
    /**
     * 对发送的参数进行utf-8编码
     *
     * @param params 参数
     * @return 处理后的参数
     */
    private static String urlEncode(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> param : params.entrySet()) {
            try {
                // Only values are percent-encoded; keys are appended as given. Concatenating with
                // "" turns a null value into the text "null". URLEncoder uses form encoding, so a
                // space becomes "+". For example, {"phone": "138 00"} gives "phone=138+00&".
                sb.append(param.getKey()).append("=").append(URLEncoder.encode("" + param.getValue(), "UTF-8")).append("&");
            } catch (UnsupportedEncodingException e) {
                // A failed entry is only logged and skipped, so the rest of the string is still
                // built. UTF-8 is a charset every Java runtime must support, so in practice this
                // branch is not reached.
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * 服务器地址，可由系统属性 server.url 指定
     */
    public static final String url = System.getProperty("server.url", "https://203.0.113.10:8102/touring-car-core-interface");

    /**
     * Used as a plain name, not combined with url.
     */
    public static final String APK_DOWNLOAD_NAME = "car_driver";

    /**
     * Like every endpoint below, this is fixed when the class is initialised; it is the base
     * address followed by a module path and a .json action.
     */
    public static final String registerToServer = url + "/driver/d_register.json";
    /**
     * 详细信息
     */
    public static final String saveDriverRegisterMessageToserver = url + "/driver/d_updateDriverInfo.json";

    public static final String getRegisterCode = url + "/driver/d_getSmsValidateCode.json";

    public static final String employeeLoginAction = url + "/driver/d_driverLogin.json";

    public static final String updateDriverPositionAction = url + "/redisDriverPosition/d_uploadDriverPosition.json";

    public static final String getDriverInfoAction = url + "/driver/d_getDriverInfo.json";

    public static final String employeeStopWorkAction = url + "/driver/d_driverEndWork.json";

    public static final String employeeStartWorkAction = url + "/driver/d_driverStartWork.json";

    public static final String serviceOrderDetailAction = url + "/ghl_orderService/d_serviceOrder.json";
    /**
     * 获取未完成订单
     */
    public static final String getOrderNoFinishOrder = url + "/ghl_orderService/d_getOrderNoFinish.json";

    public static final String employeeGrabOrderAction = url + "/ghl_orderService/d_grabOrder.json";
    /**
     * 上送实际里程
     */
    public static final String SubmitKiloAction = url + "/driver/d_updateDriverCarCurrentKm.json";

    public static final String getDriverStateAction = url + "/driver/d_getDriverState.json";
    /**
     * 绑定车辆
     */
    public static final String approveCarMessaga = url + "/car/c_binding.json";

    public static final String stopRestAction = url + "/driver/d_driverEndRest.json";

    public static final String toRestAction = url + "/driver/d_driverStartRest.json";
    /**
     * 修改密码
     */
    public static final String resetPassword = url + "/driver/d_updatePassword.json";

    public static final String findDriversCompared = url + "/redisDriverPosition/c_getNearDriverPositionList.json";

    public static final String CalcellationAccount = url + "/driver/d_loginOut.json";

    public static final String OrderStatistics = url + "/finishOrder/d_finishOrderStatistics.json";

    public static final String resetPasswordToServer = url + "/driver/d_resetPassword.json";

    public static final String resetPasswordGetCode = url + "/driver/d_getResetPasswordSmsCode.json";

    public static final String updatePhoneNumber = url + "/driver/d_updatePhone.json";

    public static final String getDistanceWithDriverAndStation = url + "/commuterCar/c_getDistance.json";

    public static final String arriveTarget_url = url + "/ghl_orderService/d_arriveBeginAddress.json";

    public static final String passengering_url = url + "/ghl_orderService/d_pickCustomer.json";

    public static final String employeeConfirmAboardAction = url + "/ghl_orderService/d_startService.json";

    public static final String employeeConfirmArriveAction = url + "/ghl_orderService/d_endService.json";

    public static final String stopCharging = url + "/ghl_orderService/d_stopCharging.json";

    public static final String checkUpdateUrl = url + "/appVersionInfo/checkUpdate.json";
    /**
     * 获取实际费用
     */
    public static final String getRealTotalCost = url + "/ghl_orderService/d_getRealTotalCost.json";

    public static final String appointmentRunningOrderList = url + "/ghl_orderService/d_reserveServiceOrderList.json";

    public static final String immediatelyRunningOrderList = url + "/ghl_orderService/d_immediateServiceOrderList.json";

    public static final String appointmentWaitPayOrderList = url + "/waitPayOrder/d_reserveWaitPayOrderList.json";

    public static final String immediatelyWaitPayOrderList = url + "/waitPayOrder/d_immediateWaitPayOrderList.json";

    public static final String appointmentFinishedOrderList = url + "/finishOrder/d_reserveFinishOrderList.json";

    public static final String immediatelyFinishedOrderList = url + "/finishOrder/d_immediateFinishOrderList.json";

    public static final String prePayWeChat = url + "/pay/d_wechatPay.json";
    /**
     * 支付宝预支付
     */
    public static final String preInsteadPayWallet = url + "/pay/d_aliPay.json";

    public static final String runningOrderDetail = url + "/ghl_orderService/d_serviceOrderDetail.json";

    public static final String waitPayOrderDetail = url + "/waitPayOrder/d_waitPayOrderDetail.json";

    public static final String finishedOrderDetail = url + "/finishOrder/d_finishOrderDetail.json";

    public static final String DriverDutyRoster = url + "/driverSchedule/d_schedule.json";

    /**
     * 班车订单列表
     */
    public static final String getCommutingBusOrders = url + "/commuterCar/d_getScheduledBusOrderList.json";

    public static final String getCommutingBusOrder = url + "/commuterCar/d_getScheduledBusOrder.json";
    /**
     * 发车
     */
    public static final String setCommutingBusBegin = url + "/commuterCar/d_commuterCarDriverStartService.json";
    /**
     * 到达终点
     */
    public static final String setCommutingBusEnd = url + "/commuterCar/d_commuterCarDriverEndService.json";

    public static final String findByCustomerPhone = url + "/customer/d_customerDetail.json";

    public static final String walletRechargeDiscountRate = url + "/operationMiscellaneous/getWalletRechargeDiscountRate.json";

    public static final String employeePushCharge = url + "/ghl_orderService/d_updateRealCost.json";

    /**
     * Resolves to the same path as DriverLeaverUrl below, so both constants point at one endpoint.
     */
    public static final String RestLeave = url + "/driverLeave/d_driverLeaveSubmit.json";
    /**
     * 取消休假
     */
    public static final String CancelLeaveUrl = url + "/driverLeave/d_driverLeaveCancel.json";
    /**
     * 休假记录
     */
    public static final String CheckLeaveRecord = url + "/driverLeave/d_driverLeaveList.json";
    /**
     * 提交休假
     */
    public static final String DriverLeaverUrl = url + "/driverLeave/d_driverLeaveSubmit.json";
    /**
     * 排行榜
     */

    public static String RankListUrl = url + "/driver/d_driverRankList.json";

    /**
     * Also not final. The "/../" segment stays in the string as written; it is removed only by
     * whatever client or server normalises the path.
     */
    public static String apkDownUri = url + "/../apk/yimin_driver_update.html";

    /**
     * 封装URL
     *
     * @param Url    网路URL
     * @param Action URL层地址
     * @param params 需要发送的http参数
     * @return 封装后的URL
     */
    public static String getParams(String Url, String Action, Map<String, String> params) {
        String paramsStrs = urlEncode(params);
        return Url + Action + "?" + paramsStrs;
    }
}
