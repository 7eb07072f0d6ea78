package stubserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import stubserver.StubServer.Answer;
import stubserver.StubServer.Handler;
import stubserver.StubServer.Req;
import stubserver.Store.Driver;
import stubserver.Store.Fail;
import stubserver.Store.Leave;

/**
 * 司机账号与状态：登录、短信验证码、注册、找回密码、上下班与休息、注销、资料与认证、车辆绑定、
 * 公里数、位置上传与附近司机、排班、请假、版本检查。
 */
class DriverService {

    /** 验证码有效期 */
    private static final long SMS_VALID_MS = 5 * 60 * 1000;
    /** 附近司机的范围，米 */
    private static final double NEAR_METERS = 5000;

    private final StubServer server;
    private final Store store;
    private final Random random = new Random();

    DriverService(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register(Map<String, Handler> routes) {
        routes.put("/driver/d_driverLogin.json", this::login);
        routes.put("/driver/d_getSmsValidateCode.json", r -> sendCode(r, "register"));
        routes.put("/driver/d_register.json", this::registerDriver);
        routes.put("/driver/d_getResetPasswordSmsCode.json", r -> sendCode(r, "reset"));
        routes.put("/driver/d_resetPassword.json", this::resetPassword);
        routes.put("/driver/d_getDriverInfo.json", r -> store.needDriver(r.p("driverId")));
        routes.put("/driver/d_getDriverState.json", r -> store.needDriver(r.p("driverId")));
        routes.put("/driver/d_driverStartWork.json", this::startWork);
        routes.put("/driver/d_driverEndWork.json", this::endWork);
        routes.put("/driver/d_driverStartRest.json", this::startRest);
        routes.put("/driver/d_driverEndRest.json", this::endRest);
        routes.put("/driver/d_loginOut.json", this::logout);
        routes.put("/driver/d_updatePassword.json", this::updatePassword);
        routes.put("/driver/d_updatePhone.json", this::updatePhone);
        routes.put("/driver/d_updateDriverInfo.json", this::updateDriverInfo);
        routes.put("/car/c_binding.json", this::bindCar);
        routes.put("/driver/d_updateDriverCarCurrentKm.json", this::updateKm);
        routes.put("/redisDriverPosition/d_uploadDriverPosition.json", this::uploadPosition);
        routes.put("/redisDriverPosition/c_getNearDriverPositionList.json", this::nearDrivers);
        routes.put("/driverSchedule/d_schedule.json", this::schedule);
        routes.put("/driverLeave/d_driverLeaveSubmit.json", this::submitLeave);
        routes.put("/driverLeave/d_driverLeaveList.json", this::leaveList);
        routes.put("/driverLeave/d_driverLeaveCancel.json", this::cancelLeave);
        routes.put("/appVersionInfo/checkUpdate.json", this::checkUpdate);
    }

    // ---------- 登录与账号 ----------

    /** 账号、手机号、密码都对上才登录；记下设备号，发会话 cookie */
    private Object login(Req r) {
        String account = r.need("loginAccount");
        String phone = r.need("driverPhone");
        String password = r.need("loginPassword");
        String device = r.need("currentLoginDeviceId");
        for (Driver d : store.data.drivers) {
            if (account.equals(d.loginAccount) && phone.equals(d.driverPhone) && password.equals(d.loginPassword)) {
                d.currentLoginDeviceId = device;
                store.sessions.values().removeAll(Collections.singleton(d.driverId));
                String token = UUID.randomUUID().toString().replace("-", "");
                store.sessions.put(token, d.driverId);
                r.setCookies.add("JSESSIONID=" + token + "; Path=/");
                return d;
            }
        }
        throw new Fail("err01003");
    }

    /** 发短信验证码（短信网关的替身：写日志并记下） */
    private Object sendCode(Req r, String purpose) {
        String phone = phone(r.need("driverPhone"));
        boolean known = store.driverByPhone(phone) != null;
        if ("register".equals(purpose) && known) throw new Fail("err01005");
        if ("reset".equals(purpose) && !known) throw new Fail("err01006");
        String code = String.format("%06d", random.nextInt(1000000));
        store.smsCodes.put(purpose + ":" + phone, new String[]{code, String.valueOf(System.currentTimeMillis())});
        store.lastSmsCode.put(phone, code);
        sms(phone, "您的验证码为" + code + "，5分钟内有效。");
        return true;
    }

    private void sms(String phone, String text) {
        store.lastSms.put(phone, text);
        StubServer.log("短信 -> " + phone + ": " + text);
    }

    /** 校验并用掉验证码 */
    private void useCode(String purpose, String phone, String code) {
        String[] sent = store.smsCodes.get(purpose + ":" + phone);
        if (sent == null || !sent[0].equals(code)
                || System.currentTimeMillis() - Long.parseLong(sent[1]) > SMS_VALID_MS) {
            throw new Fail("err01007");
        }
        store.smsCodes.remove(purpose + ":" + phone);
    }

    private static String phone(String phone) {
        if (!phone.matches("1\\d{10}")) throw new Fail("err01004");
        return phone;
    }

    /** 手机号注册：账号即手机号，密码由司机设定，待认证 */
    private Object registerDriver(Req r) {
        String phone = phone(r.need("driverPhone"));
        if (store.driverByPhone(phone) != null) throw new Fail("err01005");
        String password = r.need("loginPassword");
        useCode("register", phone, r.need("smsValidateCode"));
        Driver d = new Driver();
        d.driverId = store.nextId("D0");
        d.driverNo = "GH" + d.driverId.substring(1);
        d.driverPhone = phone;
        d.loginAccount = phone;
        d.loginPassword = password;
        d.driverState = "DS00001";
        d.aduitState = 0;
        d.driverSex = 1;
        store.data.drivers.add(d);
        sms(phone, "注册成功，登录账号" + phone + "，请登录后完成司机认证。");
        return d;
    }

    /** 找回密码：code 为短信验证码，oldPassword 是确认密码 */
    private Object resetPassword(Req r) {
        String phone = phone(r.need("driverPhone"));
        Driver d = store.driverByPhone(phone);
        if (d == null) throw new Fail("err01006");
        String code = r.need("code");
        String password = r.need("newPassword");
        if (!password.equals(r.need("oldPassword"))) throw new Fail("err01008");
        useCode("reset", phone, code);
        d.loginPassword = password;
        return true;
    }

    private Object updatePassword(Req r) {
        Driver d = store.needDriver(r.p("driverId"));
        if (!r.need("oldPassword").equals(d.loginPassword)) throw new Fail("err01009");
        d.loginPassword = r.need("newPassword");
        return d;
    }

    private Object updatePhone(Req r) {
        Driver d = store.needDriver(r.p("driverId"));
        String old = r.p("oldPhone") == null ? "" : r.p("oldPhone");
        if (!old.equals(d.driverPhone == null ? "" : d.driverPhone)) throw new Fail("err01010");
        String phone = phone(r.need("newPhone"));
        Driver other = store.driverByPhone(phone);
        if (other != null && other != d) throw new Fail("err01011");
        d.driverPhone = phone;
        return d;
    }

    /** 在上班或有未完成订单时不能注销 */
    private Object logout(Req r) {
        Driver d = store.needDriver(r.p("driverId"));
        if (!"DS00001".equals(d.driverState) || !store.driverOrders(d.driverId, "OS00002", "OS00006").isEmpty()) {
            throw new Fail("err01016");
        }
        d.currentLoginDeviceId = null;
        store.sessions.values().removeAll(Collections.singleton(d.driverId));
        return true;
    }

    // ---------- 上下班与休息 ----------

    /** 上班：收车 → 空驶 */
    private Object startWork(Req r) {
        Driver d = store.needDriver(r.p("driverId"));
        if (d.aduitState != 2) throw new Fail("err01035");
        if (!"DS00001".equals(d.driverState)) throw new Fail("err01012");
        d.driverState = "DS00002";
        return d.driverState;
    }

    /** 下班：有服务中的订单时不行 */
    private Object endWork(Req r) {
        Driver d = store.needDriver(r.p("driverId"));
        if ("DS00001".equals(d.driverState)) throw new Fail("err01013");
        if (!store.driverOrders(d.driverId, "OS00003", "OS00006").isEmpty()) throw new Fail("err01014");
        d.driverState = "DS00001";
        return d.driverState;
    }

    private Object startRest(Req r) {
        Driver d = store.needDriver(r.p("driverId"));
        if ("DS00001".equals(d.driverState)) throw new Fail("err01013");
        if ("DS00007".equals(d.driverState)) throw new Fail("err01036");
        if (!store.driverOrders(d.driverId, "OS00003", "OS00006").isEmpty()) throw new Fail("err01014");
        d.driverState = "DS00007";
        return d.driverState;
    }

    private Object endRest(Req r) {
        Driver d = store.needDriver(r.p("driverId"));
        if (!"DS00007".equals(d.driverState)) throw new Fail("err01015");
        d.driverState = "DS00002";
        return d.driverState;
    }

    // ---------- 认证、车辆、公里数 ----------

    /** 司机认证资料（multipart，含证件照片），提交后进入审核中，答复可选车型 */
    private Object updateDriverInfo(Req r) {
        Driver d = store.needDriver(r.p("driverId"));
        String name = r.p("driverName");
        String identification = r.p("driverIdentification");
        String license = r.p("driverLicenseNo");
        if (empty(name) || empty(identification) || empty(license)) throw new Fail("err01033");
        String phone = r.p("driverPhone");
        if (phone != null && !phone.isEmpty()) {
            Driver other = store.driverByPhone(phone(phone));
            if (other != null && other != d) throw new Fail("err01011");
            d.driverPhone = phone;
        }
        d.driverName = name;
        d.driveIdentification = identification;
        d.driverLicenseNo = license;
        if (r.p("driverNo") != null && !r.p("driverNo").isEmpty()) d.driverNo = r.p("driverNo");
        d.driverSex = "0".equals(r.p("driverSex")) ? 0 : 1;
        d.driverBirthday = r.p("driverBirthday");
        d.driverHomeAddress = r.p("driverHomeAddress");
        d.driverLicensePeriod = r.p("driverLicensePeriod");
        keepUploads(d, r);
        d.aduitState = 1;
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("carTypeList", store.data.carTypes);
        result.put("driver", d);
        return result;
    }

    /** 绑定车辆（multipart，含车辆照片），提交后进入审核中 */
    private Object bindCar(Req r) {
        Driver d = store.needDriver(r.p("driverId"));
        Store.CarType type = store.carType(r.need("carTypeId"));
        if (type == null) throw new Fail("err01023");
        String number = r.need("carNumber");
        float km = r.number("currentKm", "err01024");
        if (km < 0) throw new Fail("err01024");
        d.carTypeId = type.carTypeId;
        d.carTypeName = type.carTypeName;
        d.carNumber = number;
        d.carBrand = r.p("carBrand");
        d.carColor = r.p("carColor");
        d.vehicleIdentifyNumber = r.p("vehicleIdentifyNumber");
        d.engineNumber = r.p("engineNumber");
        d.carRegTime = r.p("carRegTime");
        d.insuranceMaturityDate = r.p("insuranceMaturityDate");
        d.carRemark = r.p("carRemark");
        d.currentKm = km;
        keepUploads(d, r);
        d.aduitState = 1;
        return d;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private void keepUploads(Driver d, Req r) {
        for (StubServer.Upload u : r.files) {
            d.uploads.add(u.name + ":" + u.fileName + ":" + u.bytes.length);
            StubServer.log("收到文件 " + u.name + " " + u.fileName + " " + u.bytes.length + " 字节");
        }
    }

    /** 出车前记录车辆当前公里数，不能比上次记录的小 */
    private Object updateKm(Req r) {
        Driver d = store.needDriver(r.p("driverId"));
        float km = r.number("currentKm", "err01024");
        if (km < 0) throw new Fail("err01024");
        if (km < d.currentKm) throw new Fail("err01037");
        d.currentKm = km;
        return d;
    }

    // ---------- 位置 ----------

    /** 记下司机的新位置，答复它作为下次上传的旧位置 */
    private Object uploadPosition(Req r) {
        Driver d = store.needDriver(r.p("driverId"));
        d.latitude = r.degrees("newLatitude");
        d.longitude = r.degrees("newLongitude");
        d.positionTime = Store.now();
        Map<String, String> result = new LinkedHashMap<>();
        result.put("latitude", String.valueOf(d.latitude));
        result.put("longitude", String.valueOf(d.longitude));
        return result;
    }

    /** 该点附近上班中的司机（不含查询的司机自己） */
    private Object nearDrivers(Req r) {
        double lat = r.degrees("latitude");
        double lng = r.degrees("longitude");
        String self = store.sessions.get(r.cookies.get("JSESSIONID"));
        List<Map<String, String>> list = new ArrayList<>();
        for (Driver d : store.data.drivers) {
            if (d.latitude == null || "DS00001".equals(d.driverState) || d.driverId.equals(self)) continue;
            if (Store.meters(lat, lng, d.latitude, d.longitude) > NEAR_METERS) continue;
            Map<String, String> car = new LinkedHashMap<>();
            car.put("latitude", String.valueOf(d.latitude));
            car.put("longitude", String.valueOf(d.longitude));
            car.put("driverState", d.driverState);
            car.put("driverName", d.driverName);
            list.add(car);
        }
        return list;
    }

    // ---------- 排班与请假 ----------

    /** 上月、本月、下月的排班：按每周上班日排，已批准请假的日子为休 */
    private Object schedule(Req r) {
        Driver d = store.needDriver(r.p("driverId"));
        List<Map<String, Object>> list = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, -1);
        Calendar end = Calendar.getInstance();
        end.set(Calendar.DAY_OF_MONTH, 1);
        end.add(Calendar.MONTH, 2);
        for (; c.before(end); c.add(Calendar.DAY_OF_MONTH, 1)) {
            int weekday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
            boolean work = d.workDays != null && d.workDays.contains(weekday);
            boolean leave = leaveOn(d.driverId, Store.format(c.getTime(), Store.DAY), "LAS0002") != null;
            Map<String, Object> day = new LinkedHashMap<>();
            day.put("scheduleYear", c.get(Calendar.YEAR));
            day.put("scheduleMonth", c.get(Calendar.MONTH) + 1);
            day.put("scheduleDay", c.get(Calendar.DAY_OF_MONTH));
            day.put("shiftName", leave ? "请假" : work ? d.driver_clazz_name : "休息");
            day.put("scheduleState", work && !leave ? "DSS0001" : "DSS0002");
            list.add(day);
        }
        return list;
    }

    private Leave leaveOn(String driverId, String date, String... states) {
        for (Leave l : store.data.leaves) {
            if (l.driverId.equals(driverId) && date.equals(l.scheduleDate)) {
                for (String s : states) {
                    if (s.equals(l.driverLeaveApplyState)) return l;
                }
            }
        }
        return null;
    }

    /** 请假：日期("y-m-d"，可逗号分隔多个)须在今天之后，同一天不能重复申请 */
    private Object submitLeave(Req r) {
        Driver d = store.needDriver(r.p("driverId"));
        String dates = r.p("leaveDates");
        if (dates == null || dates.isEmpty() || "null".equals(dates)) throw new Fail("err01029");
        List<String> days = new ArrayList<>();
        for (String s : dates.split(",")) {
            Date day = Store.parse(s.trim());
            if (day == null) throw new Fail("err01029");
            String norm = Store.format(day, Store.DAY);
            if (norm.compareTo(Store.today()) <= 0) throw new Fail("err01029");
            if (leaveOn(d.driverId, norm, "LAS0001", "LAS0002") != null) throw new Fail("err01030");
            days.add(norm);
        }
        for (String day : days) {
            Leave l = new Leave();
            l.driverLeaveId = store.nextId("L0");
            l.driverId = d.driverId;
            l.driverLeaveApplyState = "LAS0001";
            l.applicationTime = Store.now();
            l.scheduleDate = day;
            l.driverLeaveReason = r.p("driverLeaveReason");
            store.data.leaves.add(l);
        }
        Answer a = new Answer();
        a.put("success", true);
        a.put("successMessage", "请假申请已提交，请等待审核");
        return a;
    }

    /** 请假记录，新申请在前 */
    private Object leaveList(Req r) {
        Driver d = store.needDriver(r.p("driverId"));
        List<Leave> list = new ArrayList<>();
        for (Leave l : store.data.leaves) {
            if (l.driverId.equals(d.driverId)) list.add(l);
        }
        Collections.sort(list, new Comparator<Leave>() {
            @Override
            public int compare(Leave a, Leave b) {
                return b.applicationTime.compareTo(a.applicationTime);
            }
        });
        return list;
    }

    /** 只有待审核的请假可以取消 */
    private Object cancelLeave(Req r) {
        Driver d = store.needDriver(r.p("driverId"));
        String id = r.need("driverLeaveId");
        for (Leave l : store.data.leaves) {
            if (l.driverLeaveId.equals(id) && l.driverId.equals(d.driverId) && "LAS0001".equals(l.driverLeaveApplyState)) {
                l.driverLeaveApplyState = "LAS0004";
                l.cancelApplicationTime = Store.now();
                l.cancelApplicationReasion = r.p("cancelApplicationReasion");
                return true;
            }
        }
        throw new Fail("err01031");
    }

    // ---------- 版本 ----------

    /** 有比 versionCode 新的版本时答复它，安装包由本服务的 /apk/ 提供 */
    private Object checkUpdate(Req r) {
        if (!"APT0001".equals(r.need("deviceType"))) throw new Fail("err01001");
        int code;
        try {
            code = Integer.parseInt(r.need("versionCode"));
        } catch (NumberFormatException e) {
            throw new Fail("err01001");
        }
        Store.AppVersion v = store.data.latestVersion;
        if (v.appVersionCode <= code) throw new Fail("err01022");
        try {
            v.appSize = Math.max(0.01f, Store.round2(StubServer.apkBytes(v).length / (1024f * 1024f)));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        v.appUrl = "https://" + (r.host == null ? "127.0.0.1:" + server.getPort() : r.host)
                + "/apk/car_driver_" + v.appVersionName + ".apk";
        return v;
    }
}
