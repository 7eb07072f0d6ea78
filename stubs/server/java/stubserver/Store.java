package stubserver;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 后台替身的内存数据：司机、车型、乘客钱包、订单、班车、请假、版本、计价规则。
 * 启动时从 data.json 读入，之后只在内存中变化。字段名即 App 端 bean 的 JSON 名，
 * 标 @Hidden 的字段只在服务端内部使用，不出现在应答中。
 */
public class Store {

    /** 只在服务端内部使用的字段 */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Hidden {
    }

    /** 业务失败，code 即返回给 App 的错误码 */
    public static class Fail extends RuntimeException {
        public final String code;

        public Fail(String code) {
            super(code);
            this.code = code;
        }
    }

    public static class Tariff {
        double startPrice;   // 起步价
        double startKm;      // 起步公里数
        double kmPrice;      // 超出起步的公里单价
        double minutePrice;  // 时长单价
        double longKm;       // 超过此公里数加收远途费
        double longPrice;    // 远途每公里加价
        double driverShare;  // 司机所得比例
    }

    public static class CarType {
        String carTypeId;
        String carTypeName;
    }

    public static class Driver {
        String driverId;
        String driverNo;
        String driver_clazz_no;
        String driver_clazz_name;
        String driverName;
        int driverSex;
        String driverBirthday;
        String driverPhone;
        String driverState;
        String driverHomeAddress;
        String driveIdentification;
        String driverHeaderImage;
        String carBrand;
        String carTypeName;
        String carColor;
        String carNumber;
        float currentKm;
        int aduitState;
        @Hidden String loginAccount;
        @Hidden String loginPassword;
        @Hidden String currentLoginDeviceId;
        @Hidden String carTypeId;
        @Hidden String driverLicenseNo;
        @Hidden String driverLicensePeriod;
        @Hidden String vehicleIdentifyNumber;
        @Hidden String engineNumber;
        @Hidden String carRegTime;
        @Hidden String insuranceMaturityDate;
        @Hidden String carRemark;
        @Hidden List<Integer> workDays;     // 排班：每周上班的日子，1=周一 ... 7=周日
        @Hidden Double latitude;            // 最近一次上传的位置
        @Hidden Double longitude;
        @Hidden String positionTime;
        @Hidden List<String> uploads = new ArrayList<>();
    }

    public static class Customer {
        String customerId;
        String customerName;
        String customerPhone;
        String customerSex;
        float walletAccountBalance;
        float walletAccountFreezingBalance;
        String walletAccountType;
        String customerMemberTypeName;
        float discountRate;
    }

    public static class Order {
        String orderId;
        String orderNo;
        String orderType;
        String orderState;
        String orderCreateTime;
        String useCarTime;
        String orderAcceptedTime;
        String arriveBeginAddressTime;
        String beginServiceTime;
        String endServiceTime;
        String orderPayTime;
        String orderPayType;
        String orderCancelTime;
        String orderCancelReason;
        String orderBeginAddress;
        String orderTargetAddress;
        String flightNumber;
        String passengerName;
        String passengerPhone;
        String passengerMessage;
        String customerId;
        String customerPhone;
        String loginAccount;
        String driverId;
        String driverName;
        String driverNo;
        String driverPhone;
        String carBrand;
        String carColor;
        String carNumber;
        String carTypeId;
        String chargeDesc;
        float expectDistance;
        int expectDurationTime;
        float expectCost;
        float realDistance;
        int realDurationTime;
        float realCostTotal;
        float realPayTotal;
        float hightBridgeCost;
        float parkingCost;
        float cleaningCost;
        float otherCost;
        float drivingCharge;
        float discountRate;
        String walletAccountType;
        float walletAccountBalance;
        float walletAccountFreezingBalance;
        float walletAccountAvaliableBalance;
        String customerMemberTypeName;
        @Hidden Integer evaluateScore;              // 乘客评分 1-5
        @Hidden Double beginLatitude;
        @Hidden Double beginLongitude;
        @Hidden List<String> offeredTo = new ArrayList<>();  // 预约单推送过的司机
    }

    public static class Station {
        int stationSequence;
        String stationName;
        int passengerNumber;
        @Hidden double latitude;
        @Hidden double longitude;
    }

    public static class Itinerary {
        String itineraryId;
        String itineraryName;
        String personInCharge;
        String phone;
        String carNumber;
        String beginAddress;
        String endAddress;
        double mileage;
        double oilPrice;
        double orderOil;
        int maxPassengerNumber;
        String departure;   // HH:mm
        String arrival;     // HH:mm
        List<Station> stations;
    }

    /** 班车单，字段同 App 的 CommutingOrder */
    public static class BusRun {
        String scheduledBusOrderId;
        String itineraryId;
        String itineraryName;
        Double mileage;
        Double oilPrice;
        Double orderOil;
        Double orderCost;
        String beginAddress;
        String endAddress;
        String driverId;
        String driverName;
        int realPassengerNumber;
        int maxPassengerNumber;
        String personInCharge;
        String phone;
        String carNumber;
        String orderState;
        int isReservation;
        String departureTime;
        String arrivalTime;
        String createTime;
        int type = 1;
        int itineraryType;
        @Hidden String date;
        @Hidden List<Station> stations;
    }

    public static class Leave {
        String driverLeaveId;
        String driverLeaveApplyState;
        String applicationTime;
        String cancelApplicationTime;
        String cancelApplicationReasion;
        String scheduleDate;
        String driverLeaveReason;
        @Hidden String driverId;
    }

    public static class AppVersion {
        String appVersionInfoId;
        String appName;
        String appReleaseTime;
        float appSize;
        String appType;
        String appUpdateDesc;
        String appUrl;
        int appVersionCode;
        String appVersionName;
        int isForceUpdate;
    }

    /** 代充值的预支付记录（不会真的付款） */
    public static class Prepay {
        String prepayId;
        String channel;
        String driverId;
        String customerId;
        float amount;
        float credited;
        String createTime;
        String state;
    }

    /** data.json 的结构 */
    static class Data {
        Tariff tariff;
        String walletRechargeDiscountRate;
        String walletRechargeDiscountRateRemark;
        String wechatPartnerId;
        AppVersion latestVersion;
        List<CarType> carTypes = new ArrayList<>();
        List<Driver> drivers = new ArrayList<>();
        List<Customer> customers = new ArrayList<>();
        List<Order> orders = new ArrayList<>();
        List<Itinerary> itineraries = new ArrayList<>();
        List<BusRun> busRuns = new ArrayList<>();
        List<Leave> leaves = new ArrayList<>();
    }

    static final Gson OUT = new GsonBuilder().disableHtmlEscaping().addSerializationExclusionStrategy(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getAnnotation(Hidden.class) != null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    static final String TIME = "yyyy-MM-dd HH:mm:ss";
    static final String DAY = "yyyy-MM-dd";

    Data data;
    final Map<String, String> sessions = new HashMap<>();          // JSESSIONID -> driverId
    final Map<String, String[]> smsCodes = new HashMap<>();        // 用途:手机号 -> {验证码, 发出时间毫秒}
    final Map<String, String> lastSms = new LinkedHashMap<>();     // 手机号 -> 最近一条短信
    final Map<String, String> lastSmsCode = new LinkedHashMap<>(); // 手机号 -> 最近一个验证码
    final List<Prepay> prepays = new ArrayList<>();
    final List<String> pushLog = new ArrayList<>();
    int seq = 100;

    Store(String dataFile) throws Exception {
        try (Reader r = new InputStreamReader(Files.newInputStream(Paths.get(dataFile)), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(r, Data.class);
        }
        for (Order o : data.orders) {
            resolveTimes(o);
            prepareOrder(o);
        }
        for (Leave l : data.leaves) {
            resolveTimes(l);
        }
        for (BusRun b : data.busRuns) {
            resolveTimes(b);
            prepareBusRun(b);
        }
    }

    // ---------- 种子数据的补全 ----------

    /** 种子订单：补上司机、乘客信息和按计价规则算出的费用 */
    private void prepareOrder(Order o) {
        if (o.orderNo == null) {
            o.orderNo = "NO" + o.orderId.substring(1);
        }
        if (o.useCarTime == null) {
            o.useCarTime = o.beginServiceTime;
        }
        if (o.orderCreateTime == null) {
            o.orderCreateTime = o.useCarTime;
        }
        Customer c = customerById(o.customerId);
        if (c != null) {
            if (o.passengerName == null) o.passengerName = c.customerName;
            if (o.passengerPhone == null) o.passengerPhone = c.customerPhone;
        }
        Driver d = driver(o.driverId);
        if (d != null) {
            fillDriver(o, d);
            if (o.orderAcceptedTime == null) o.orderAcceptedTime = o.orderCreateTime;
        }
        o.expectCost = fare(o.expectDistance, o.expectDurationTime, 0);
        boolean ended = between(o.orderState, "OS00006", "OS00008");
        if (o.endServiceTime == null && o.beginServiceTime != null && ended) {
            o.endServiceTime = addMinutes(o.beginServiceTime, o.realDurationTime);
        }
        if (ended) {
            priceOrder(o);
        }
        if ("OS00008".equals(o.orderState)) {
            if (o.orderPayTime == null) o.orderPayTime = o.endServiceTime;
            if (o.orderPayType == null) o.orderPayType = "wallet";
            o.realPayTotal = payable(o);
        }
    }

    private void prepareBusRun(BusRun b) {
        Itinerary it = null;
        for (Itinerary i : data.itineraries) {
            if (i.itineraryId.equals(b.itineraryId)) it = i;
        }
        b.itineraryName = it.itineraryName;
        b.personInCharge = it.personInCharge;
        b.phone = it.phone;
        b.carNumber = it.carNumber;
        b.beginAddress = it.beginAddress;
        b.endAddress = it.endAddress;
        b.mileage = it.mileage;
        b.oilPrice = it.oilPrice;
        b.orderOil = it.orderOil;
        b.orderCost = Math.round(it.orderOil * it.oilPrice * 100) / 100.0;
        b.maxPassengerNumber = it.maxPassengerNumber;
        b.departureTime = b.date + " " + it.departure;
        b.arrivalTime = b.date + " " + it.arrival;
        b.createTime = b.date + " 06:00:00";
        b.stations = it.stations;
        Driver d = driver(b.driverId);
        b.driverName = d == null ? null : d.driverName;
    }

    /** 把 "today-3 09:30:00"、"month-1/15 10:00:00"、"now-40" 一类的相对时间换成日期 */
    private static final Pattern REL = Pattern.compile("^(today|month|now)([+-]\\d+)?(?:/(\\d+))?(?:\\s+(.*))?$");

    private void resolveTimes(Object o) {
        try {
            for (Field f : o.getClass().getDeclaredFields()) {
                if (f.getType() != String.class) continue;
                f.setAccessible(true);
                String v = (String) f.get(o);
                if (v != null) f.set(o, resolve(v));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static String resolve(String v) {
        Matcher m = REL.matcher(v.trim());
        if (!m.matches()) return v;
        int n = m.group(2) == null ? 0 : Integer.parseInt(m.group(2).replace("+", ""));
        Calendar c = Calendar.getInstance();
        if ("now".equals(m.group(1))) {
            c.add(Calendar.MINUTE, n);
            return format(c.getTime(), TIME);
        }
        if ("today".equals(m.group(1))) {
            c.add(Calendar.DAY_OF_MONTH, n);
        } else {
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.add(Calendar.MONTH, n);
            int day = m.group(3) == null ? 1 : Integer.parseInt(m.group(3));
            c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        }
        String d = format(c.getTime(), DAY);
        return m.group(4) == null ? d : d + " " + m.group(4);
    }

    // ---------- 查找 ----------

    Driver driver(String driverId) {
        if (driverId == null) return null;
        for (Driver d : data.drivers) {
            if (d.driverId.equals(driverId)) return d;
        }
        return null;
    }

    Driver needDriver(String driverId) {
        if (driverId == null || driverId.isEmpty()) throw new Fail("err01001");
        Driver d = driver(driverId);
        if (d == null) throw new Fail("err01002");
        return d;
    }

    Driver driverByPhone(String phone) {
        for (Driver d : data.drivers) {
            if (phone != null && phone.equals(d.driverPhone)) return d;
        }
        return null;
    }

    Customer customerById(String id) {
        for (Customer c : data.customers) {
            if (c.customerId.equals(id)) return c;
        }
        return null;
    }

    Customer customerByPhone(String phone) {
        for (Customer c : data.customers) {
            if (c.customerPhone.equals(phone)) return c;
        }
        return null;
    }

    Order order(String orderId) {
        if (orderId == null) return null;
        for (Order o : data.orders) {
            if (o.orderId.equals(orderId)) return o;
        }
        return null;
    }

    Order needOrder(String orderId) {
        if (orderId == null || orderId.isEmpty()) throw new Fail("err01001");
        Order o = order(orderId);
        if (o == null) throw new Fail("err01017");
        return o;
    }

    BusRun busRun(String id) {
        for (BusRun b : data.busRuns) {
            if (b.scheduledBusOrderId.equals(id)) return b;
        }
        return null;
    }

    CarType carType(String id) {
        for (CarType t : data.carTypes) {
            if (t.carTypeId.equals(id)) return t;
        }
        return null;
    }

    /** 司机手上的订单，状态在 from..to 之间（含） */
    List<Order> driverOrders(String driverId, String from, String to) {
        List<Order> list = new ArrayList<>();
        for (Order o : data.orders) {
            if (driverId.equals(o.driverId) && between(o.orderState, from, to)) {
                list.add(o);
            }
        }
        return list;
    }

    String nextId(String prefix) {
        return prefix + (++seq);
    }

    // ---------- 订单与司机 ----------

    void fillDriver(Order o, Driver d) {
        o.driverId = d.driverId;
        o.driverName = d.driverName;
        o.driverNo = d.driverNo;
        o.driverPhone = d.driverPhone;
        o.carBrand = d.carBrand;
        o.carColor = d.carColor;
        o.carNumber = d.carNumber;
        o.carTypeId = d.carTypeId;
    }

    /** 应答前把乘客的钱包、会员信息同步到订单上 */
    Order withWallet(Order o) {
        Customer c = customerById(o.customerId);
        if (c != null) {
            o.customerPhone = c.customerPhone;
            o.loginAccount = c.customerPhone;
            o.walletAccountType = c.walletAccountType;
            o.customerMemberTypeName = c.customerMemberTypeName;
            o.discountRate = c.discountRate;
            o.walletAccountBalance = c.walletAccountBalance;
            o.walletAccountFreezingBalance = c.walletAccountFreezingBalance;
            o.walletAccountAvaliableBalance = round2(c.walletAccountBalance - c.walletAccountFreezingBalance);
        }
        return o;
    }

    String orderJson(Order o) {
        return OUT.toJson(withWallet(o));
    }

    // ---------- 计价 ----------

    /** 里程(公里)、时长(分钟)按计价规则算车费，再加上各项附加费 */
    float fare(double km, int minutes, double fees) {
        Tariff t = data.tariff;
        double cost = t.startPrice
                + Math.max(0, km - t.startKm) * t.kmPrice
                + Math.max(0, minutes) * t.minutePrice
                + Math.max(0, km - t.longKm) * t.longPrice;
        return round2(cost + fees);
    }

    float fees(Order o) {
        return o.hightBridgeCost + o.parkingCost + o.cleaningCost + o.otherCost;
    }

    /** 按实际里程、时长和附加费定下总费用与司机所得 */
    void priceOrder(Order o) {
        o.realCostTotal = fare(o.realDistance, o.realDurationTime, fees(o));
        o.drivingCharge = round2(o.realCostTotal * data.tariff.driverShare);
        o.chargeDesc = "起步价" + data.tariff.startPrice + "元含" + data.tariff.startKm + "公里,超出每公里"
                + data.tariff.kmPrice + "元,每分钟" + data.tariff.minutePrice + "元";
    }

    /** 乘客应付：车费按会员折扣，附加费不打折 */
    float payable(Order o) {
        Customer c = customerById(o.customerId);
        float rate = c == null || c.discountRate <= 0 ? 1f : c.discountRate;
        float f = fees(o);
        return round2((o.realCostTotal - f) * rate + f);
    }

    // ---------- 工具 ----------

    static float round2(double v) {
        return Math.round(v * 100) / 100f;
    }

    /** 状态码定长，按字符串比较即按编号比较 */
    static boolean between(String state, String from, String to) {
        return state != null && state.compareTo(from) >= 0 && state.compareTo(to) <= 0;
    }

    static String format(Date d, String pattern) {
        return new SimpleDateFormat(pattern).format(d);
    }

    static String now() {
        return format(new Date(), TIME);
    }

    static String today() {
        return format(new Date(), DAY);
    }

    /** 认 "yyyy-MM-dd HH:mm:ss"、"yyyy-MM-dd HH:mm" 和 "yyyy-MM-dd"（月日可不补零） */
    static Date parse(String s) {
        if (s == null) return null;
        s = s.trim();
        for (String pattern : new String[]{TIME, "yyyy-MM-dd HH:mm", DAY}) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(pattern);
                f.setLenient(false);
                java.text.ParsePosition pos = new java.text.ParsePosition(0);
                Date d = f.parse(s, pos);
                if (d != null && pos.getIndex() == s.length()) return d;
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }

    static String addMinutes(String time, int minutes) {
        Date d = parse(time);
        return d == null ? null : format(new Date(d.getTime() + minutes * 60000L), TIME);
    }

    /** 两点间的球面距离，米 */
    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
