package stubserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubserver.StubServer.Handler;
import stubserver.StubServer.Req;
import stubserver.Store.Customer;
import stubserver.Store.Driver;
import stubserver.Store.Fail;
import stubserver.Store.Order;

/**
 * 订单：抢单、接乘、到达、上车、计费、停止计费、结束服务，订单列表与详情，统计与排行榜，
 * 代充值（只记预支付），以及乘客端的下单派单、支付、取消（/stub/）。
 * 订单状态：OS00001 已下单 → OS00002 等待服务 → OS00003 去接客 → OS00004 乘客上车(司机已到上车点)
 * → OS00005 开始服务(计费中) → OS00006 确认到达(停止计费) → OS00007 乘客待支付 → OS00008 服务完成；
 * OS00009 取消，OS00010 失效。
 */
class OrderService {

    private static final String IMMEDIATE = "OT00001";

    private final StubServer server;
    private final Store store;

    OrderService(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register(Map<String, Handler> routes) {
        routes.put("/ghl_orderService/d_serviceOrder.json", this::currentOrder);
        routes.put("/ghl_orderService/d_getOrderNoFinish.json", this::unfinished);
        routes.put("/ghl_orderService/d_grabOrder.json", this::grab);
        routes.put("/ghl_orderService/d_pickCustomer.json", this::pickCustomer);
        routes.put("/ghl_orderService/d_arriveBeginAddress.json", this::arrive);
        routes.put("/ghl_orderService/d_startService.json", this::startService);
        routes.put("/ghl_orderService/d_updateRealCost.json", this::updateRealCost);
        routes.put("/ghl_orderService/d_stopCharging.json", this::stopCharging);
        routes.put("/ghl_orderService/d_getRealTotalCost.json", this::realTotalCost);
        routes.put("/ghl_orderService/d_endService.json", this::endService);
        routes.put("/ghl_orderService/d_immediateServiceOrderList.json", r -> page(r, true, "OS00002", "OS00006"));
        routes.put("/ghl_orderService/d_reserveServiceOrderList.json", r -> page(r, false, "OS00002", "OS00006"));
        routes.put("/waitPayOrder/d_immediateWaitPayOrderList.json", r -> page(r, true, "OS00007", "OS00007"));
        routes.put("/waitPayOrder/d_reserveWaitPayOrderList.json", r -> page(r, false, "OS00007", "OS00007"));
        routes.put("/finishOrder/d_immediateFinishOrderList.json", r -> page(r, true, "OS00008", "OS00008"));
        routes.put("/finishOrder/d_reserveFinishOrderList.json", r -> page(r, false, "OS00008", "OS00008"));
        routes.put("/ghl_orderService/d_serviceOrderDetail.json", this::detail);
        routes.put("/waitPayOrder/d_waitPayOrderDetail.json", this::detail);
        routes.put("/finishOrder/d_finishOrderDetail.json", this::detail);
        routes.put("/finishOrder/d_finishOrderStatistics.json", this::statistics);
        routes.put("/driver/d_driverRankList.json", this::rankList);
        routes.put("/customer/d_customerDetail.json", this::customerDetail);
        routes.put("/operationMiscellaneous/getWalletRechargeDiscountRate.json", this::discountRate);
        routes.put("/pay/d_aliPay.json", r -> prepay(r, "alipay"));
        routes.put("/pay/d_wechatPay.json", r -> prepay(r, "wechat"));
        // 乘客端
        routes.put("/stub/createOrder", r -> store.withWallet(createOrder(r)));
        routes.put("/stub/payOrder", r -> store.withWallet(payOrder(r)));
        routes.put("/stub/cancelOrder", r -> store.withWallet(cancelOrder(r)));
        routes.put("/stub/order", r -> store.withWallet(store.needOrder(r.p("orderId"))));
        routes.put("/stub/smsCode", this::smsCode);
    }

    // ---------- 司机当前的订单 ----------

    private List<Order> sorted(List<Order> list, final boolean newestFirst) {
        Collections.sort(list, new Comparator<Order>() {
            @Override
            public int compare(Order a, Order b) {
                String x = newestFirst ? key(b) : key(a);
                String y = newestFirst ? key(a) : key(b);
                return x.compareTo(y);
            }

            private String key(Order o) {
                String k = o.endServiceTime != null ? o.endServiceTime : o.useCarTime;
                return k == null ? "" : k;
            }
        });
        for (Order o : list) {
            store.withWallet(o);
        }
        return list;
    }

    /** 司机正在服务的订单（去接客到停止计费） */
    private Object currentOrder(Req r) {
        Driver d = store.needDriver(r.p("driverId"));
        List<Order> list = sorted(store.driverOrders(d.driverId, "OS00003", "OS00006"), false);
        if (list.isEmpty()) throw new Fail("err01020");
        return list.get(0);
    }

    /** 服务中与待服务的订单 */
    private Object unfinished(Req r) {
        Driver d = store.needDriver(r.p("driverId"));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("serviceOrderList", sorted(store.driverOrders(d.driverId, "OS00003", "OS00006"), false));
        result.put("waitServiceOrderList", sorted(store.driverOrders(d.driverId, "OS00002", "OS00002"), false));
        return result;
    }

    // ---------- 抢单与服务流程 ----------

    /** 预约单先抢先得；抢到的司机收到 grabSuccess，其余收到推送的司机收到 grabFailure */
    private Object grab(Req r) {
        Order o = store.needOrder(r.p("orderId"));
        Driver d = store.needDriver(r.p("driverId"));
        if (d.aduitState != 2) throw new Fail("err01035");
        if ("DS00001".equals(d.driverState)) throw new Fail("err01013");
        if ("DS00007".equals(d.driverState)) throw new Fail("err01036");
        if (o.driverId != null && !o.driverId.equals(d.driverId)) throw new Fail("err01018");
        if (IMMEDIATE.equals(o.orderType) || !"OS00001".equals(o.orderState)) throw new Fail("err01019");
        store.fillDriver(o, d);
        o.orderAcceptedTime = Store.now();
        o.orderState = "OS00002";
        server.push(d.driverId, "grabSuccess", "抢单成功", "您已抢到" + o.orderBeginAddress + "的订单", o);
        for (String other : o.offeredTo) {
            if (!other.equals(d.driverId)) {
                server.push(other, "grabFailure", "抢单失败", "该订单已被其他司机抢走", o);
            }
        }
        return o.orderId;
    }

    /** 订单须在 state，改为 next；司机状态随之改为 driverState */
    private Order move(Req r, String state, String next, String driverState) {
        Order o = store.needOrder(r.p("orderId"));
        if (!state.equals(o.orderState)) throw new Fail("err01019");
        o.orderState = next;
        Driver d = store.driver(o.driverId);
        if (d != null && driverState != null) d.driverState = driverState;
        return o;
    }

    /** 接乘预约的乘客：前往上车点 */
    private Object pickCustomer(Req r) {
        return store.withWallet(move(r, "OS00002", "OS00003", "DS00004"));
    }

    /** 到达上车点，等乘客上车 */
    private Object arrive(Req r) {
        Order o = move(r, "OS00003", "OS00004", "DS00005");
        o.arriveBeginAddressTime = Store.now();
        return store.withWallet(o);
    }

    /** 乘客上车，开始服务（计费） */
    private Object startService(Req r) {
        Order o = move(r, "OS00004", "OS00005", "DS00006");
        o.beginServiceTime = Store.now();
        o.realDistance = 0;
        o.realDurationTime = 0;
        store.priceOrder(o);
        return store.withWallet(o);
    }

    /** 开始服务以来的分钟数 */
    private static int minutesSince(String time) {
        Date begin = Store.parse(time);
        if (begin == null) return 0;
        return (int) Math.ceil((System.currentTimeMillis() - begin.getTime()) / 60000.0);
    }

    /** 计费中上报实际里程，答复实时费用 */
    private Object updateRealCost(Req r) {
        Order o = store.needOrder(r.p("orderId"));
        if (!"OS00005".equals(o.orderState)) throw new Fail("err01019");
        o.realDistance = Store.round2(r.number("realDistance", "err01001"));
        o.realDurationTime = minutesSince(o.beginServiceTime);
        store.priceOrder(o);
        return store.withWallet(o);
    }

    /** 停止计费：里程、时长与费用定格 */
    private Object stopCharging(Req r) {
        Order o = move(r, "OS00005", "OS00006", null);
        o.realDurationTime = minutesSince(o.beginServiceTime);
        store.priceOrder(o);
        return store.withWallet(o);
    }

    /** 按司机填的里程、时长和附加费重新算总费用（不保存） */
    private Object realTotalCost(Req r) {
        Order o = store.needOrder(r.p("orderId"));
        Order copy = Store.OUT.fromJson(store.orderJson(o), Order.class);
        charges(copy, r);
        store.priceOrder(copy);
        return copy;
    }

    private static void charges(Order o, Req r) {
        o.realDistance = Store.round2(r.numberOr0("realDistance"));
        o.realDurationTime = Math.round(r.numberOr0("realDurationTime"));
        o.hightBridgeCost = Store.round2(r.numberOr0("hightBridgeCost"));
        o.parkingCost = Store.round2(r.numberOr0("parkingCost"));
        o.cleaningCost = Store.round2(r.numberOr0("cleaningCost"));
        o.otherCost = Store.round2(r.numberOr0("otherCost"));
    }

    /** 确认到达提交：费用按计价规则算定，订单待乘客支付；flag=0 时司机暂停接单（休息） */
    private Object endService(Req r) {
        Order o = store.needOrder(r.p("orderId"));
        if (!"OS00005".equals(o.orderState) && !"OS00006".equals(o.orderState)) throw new Fail("err01019");
        charges(o, r);
        store.priceOrder(o);
        o.endServiceTime = Store.now();
        o.orderState = "OS00007";
        Driver d = store.driver(o.driverId);
        if (d != null) d.driverState = "0".equals(r.p("flag")) ? "DS00007" : "DS00002";
        return o.orderId;
    }

    // ---------- 列表、详情、统计、排行 ----------

    /** 按立即/预约和状态筛选司机的订单，pageIndex 从 1 起 */
    private Object page(Req r, boolean immediate, String from, String to) {
        Driver d = store.needDriver(r.p("driverId"));
        int index = r.integer("pageIndex", 1);
        int size = r.integer("pageSize", 10);
        if (index < 1 || size < 1) throw new Fail("err01001");
        List<Order> list = new ArrayList<>();
        for (Order o : store.driverOrders(d.driverId, from, to)) {
            if (immediate == IMMEDIATE.equals(o.orderType)) list.add(o);
        }
        sorted(list, !"OS00002".equals(from));
        int start = Math.min(list.size(), (index - 1) * size);
        return new ArrayList<>(list.subList(start, Math.min(list.size(), start + size)));
    }

    private Object detail(Req r) {
        return store.withWallet(store.needOrder(r.p("orderId")));
    }

    /** 时间段内（按开始服务的日期）完成的订单数、营业额、服务评分 */
    private Object statistics(Req r) {
        Driver d = store.needDriver(r.p("driverId"));
        String start = r.day("startTime", "");
        String end = r.day("endTime", "9999");
        int count = 0;
        double turnover = 0;
        int rated = 0;
        double score = 0;
        for (Order o : store.driverOrders(d.driverId, "OS00008", "OS00008")) {
            String day = o.beginServiceTime == null ? "" : o.beginServiceTime.substring(0, 10);
            if (day.compareTo(start) < 0 || day.compareTo(end) > 0) continue;
            count++;
            turnover += o.realCostTotal;
            if (o.evaluateScore != null) {
                rated++;
                score += o.evaluateScore;
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("orderCount", count);
        result.put("turnover", String.format("%.2f", turnover));
        result.put("qualityCount", String.format("%.2f", rated == 0 ? 5.0 : score / rated));
        return result;
    }

    /** 排行榜：dateType 0 上月、1 当月、2 当日，按营业额排；末尾一条"我"是查询司机自己的名次 */
    private Object rankList(Req r) {
        String type = r.need("dateType");
        Calendar from = Calendar.getInstance();
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        Calendar to = (Calendar) from.clone();
        if ("0".equals(type)) {
            from.set(Calendar.DAY_OF_MONTH, 1);
            from.add(Calendar.MONTH, -1);
            to.set(Calendar.DAY_OF_MONTH, 1);
        } else if ("1".equals(type)) {
            from.set(Calendar.DAY_OF_MONTH, 1);
            to.add(Calendar.DAY_OF_MONTH, 1);
        } else if ("2".equals(type)) {
            to.add(Calendar.DAY_OF_MONTH, 1);
        } else {
            throw new Fail("err01001");
        }
        String fromTime = Store.format(from.getTime(), Store.TIME);
        String toTime = Store.format(to.getTime(), Store.TIME);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Driver d : store.data.drivers) {
            if (d.aduitState != 2) continue;
            int count = 0;
            double cost = 0;
            for (Order o : store.driverOrders(d.driverId, "OS00008", "OS00008")) {
                if (o.endServiceTime != null && o.endServiceTime.compareTo(fromTime) >= 0 && o.endServiceTime.compareTo(toTime) < 0) {
                    count++;
                    cost += o.realCostTotal;
                }
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("driverId", d.driverId);
            row.put("driverName", d.driverName);
            row.put("costTotal", Store.round2(cost));
            row.put("orderCount", count);
            rows.add(row);
        }
        Collections.sort(rows, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> x, Map<String, Object> y) {
                int c = Float.compare((Float) y.get("costTotal"), (Float) x.get("costTotal"));
                return c != 0 ? c : Integer.compare((Integer) y.get("orderCount"), (Integer) x.get("orderCount"));
            }
        });
        List<Map<String, Object>> result = new ArrayList<>();
        Map<String, Object> mine = null;
        for (int i = 0; i < rows.size(); i++) {
            Map<String, Object> row = rows.get(i);
            row.put("num", i + 1);
            if (row.get("driverId").equals(r.p("driverId"))) {
                mine = new LinkedHashMap<>(row);
                mine.put("driverName", "我");
            }
            if ((Integer) row.get("orderCount") > 0 && result.size() < 10) result.add(row);
            row.remove("driverId");
        }
        if (mine != null) {
            mine.remove("driverId");
            result.add(mine);
        }
        return result;
    }

    // ---------- 代充值 ----------

    private Object customerDetail(Req r) {
        Customer c = store.customerByPhone(r.need("loginAccount"));
        if (c == null) throw new Fail("err01025");
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("customerId", c.customerId);
        result.put("customerPhone", c.customerPhone);
        result.put("customerName", c.customerName);
        result.put("customerSex", c.customerSex);
        result.put("walletAccountBalance", String.format("%.2f", c.walletAccountBalance));
        return result;
    }

    private Object discountRate(Req r) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("walletRechargeDiscountRate", store.data.walletRechargeDiscountRate);
        result.put("walletRechargeDiscountRateRemark", store.data.walletRechargeDiscountRateRemark);
        return result;
    }

    /** 记下一笔预支付并答复支付参数；不发生真实付款，钱包余额不变 */
    private Object prepay(Req r, String channel) {
        Driver d = store.needDriver(r.p("driverId"));
        Customer c = store.customerById(r.need("customerId"));
        if (c == null) throw new Fail("err01025");
        float amount = r.number("networkPaymentAmount", "err01026");
        if (amount <= 0) throw new Fail("err01026");
        Store.Prepay p = new Store.Prepay();
        p.prepayId = store.nextId("PP");
        p.channel = channel;
        p.driverId = d.driverId;
        p.customerId = c.customerId;
        p.amount = Store.round2(amount);
        p.credited = Store.round2(amount >= 100 ? amount * Float.parseFloat(store.data.walletRechargeDiscountRate) : amount);
        p.createTime = Store.now();
        p.state = "unpaid";
        store.prepays.add(p);
        Map<String, Object> result = new LinkedHashMap<>();
        if ("alipay".equals(channel)) {
            // Real Alipay order strings are signed and carry sign and sign_type fields. This stub
            // builds an unsigned string and adds its own credited_fee field.
            result.put("payInfo", "out_trade_no=" + p.prepayId + "&subject=钱包代充值&body=" + c.customerPhone
                    + "&total_fee=" + String.format("%.2f", p.amount) + "&credited_fee=" + String.format("%.2f", p.credited));
        } else {
            // Real WeChat Pay app parameters also carry appid and sign. This stub sends neither.
            result.put("partnerId", store.data.wechatPartnerId);
            result.put("prepayId", p.prepayId);
            result.put("package", "Sign=WXPay");
            result.put("nonceStr", UUID.randomUUID().toString().replace("-", ""));
            result.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        }
        return result;
    }

    // ---------- 乘客端 ----------

    /** 下单；立即单派给最近的空车司机（或指定的 driverId），预约单推送给所有上班的司机 */
    Order createOrder(Req r) {
        String type = r.p("orderType") == null || r.p("orderType").isEmpty() ? IMMEDIATE : r.p("orderType");
        if (!type.matches("OT0000[1-6]")) throw new Fail("err01001");
        Customer c = store.customerByPhone(r.need("customerPhone"));
        if (c == null) throw new Fail("err01025");
        Order o = new Order();
        o.orderId = store.nextId("O");
        o.orderNo = "NO" + Store.format(new Date(), "yyyyMMddHHmmss") + o.orderId.substring(1);
        o.orderType = type;
        o.orderState = "OS00001";
        o.orderCreateTime = Store.now();
        o.customerId = c.customerId;
        o.passengerName = r.p("passengerName") == null ? c.customerName : r.p("passengerName");
        o.passengerPhone = r.p("passengerPhone") == null ? c.customerPhone : r.p("passengerPhone");
        o.orderBeginAddress = r.need("orderBeginAddress");
        o.orderTargetAddress = r.p("orderTargetAddress");
        o.flightNumber = r.p("flightNumber");
        o.passengerMessage = r.p("passengerMessage");
        if (r.p("beginLatitude") != null && r.p("beginLongitude") != null) {
            o.beginLatitude = r.degrees("beginLatitude");
            o.beginLongitude = r.degrees("beginLongitude");
        }
        o.expectDistance = r.p("expectDistance") == null ? 5f : Store.round2(r.number("expectDistance", "err01001"));
        o.expectDurationTime = r.p("expectDurationTime") == null ? (int) Math.ceil(o.expectDistance * 2)
                : Math.round(r.number("expectDurationTime", "err01001"));
        if (IMMEDIATE.equals(type)) {
            o.useCarTime = o.orderCreateTime;
        } else {
            Date use = Store.parse(r.need("useCarTime"));
            if (use == null) throw new Fail("err01001");
            o.useCarTime = Store.format(use, Store.TIME);
        }
        o.expectCost = store.fare(o.expectDistance, o.expectDurationTime, 0);
        store.data.orders.add(o);
        if (IMMEDIATE.equals(type)) {
            dispatch(o, r.p("driverId"));
        } else {
            for (Driver d : store.data.drivers) {
                if (d.aduitState == 2 && !"DS00001".equals(d.driverState) && !"DS00007".equals(d.driverState)) {
                    o.offeredTo.add(d.driverId);
                    server.push(d.driverId, "pushOrder", "预约订单", "您听到一个新的预约订单", o);
                }
            }
            if (o.offeredTo.isEmpty()) StubServer.log("预约单 " + o.orderId + " 暂无上班的司机可推送");
        }
        return o;
    }

    /** 立即单派单：空车司机中离上车点最近的一位；没有司机时订单失效 */
    private void dispatch(Order o, String wanted) {
        Driver best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Driver d : store.data.drivers) {
            if (d.aduitState != 2 || !"DS00002".equals(d.driverState)) continue;
            if (wanted != null && !wanted.isEmpty() && !wanted.equals(d.driverId)) continue;
            double distance = d.latitude == null || o.beginLatitude == null ? Double.MAX_VALUE / 2
                    : Store.meters(o.beginLatitude, o.beginLongitude, d.latitude, d.longitude);
            if (best == null || distance < bestDistance) {
                best = d;
                bestDistance = distance;
            }
        }
        if (best == null) {
            o.orderState = "OS00010";
            throw new Fail("err01032");
        }
        store.fillDriver(o, best);
        o.orderAcceptedTime = Store.now();
        o.orderState = "OS00003";
        best.driverState = "DS00004";
        server.push(best.driverId, "pushOrder", "立即订单", "您有一个新的立即订单，请前往" + o.orderBeginAddress + "接客", o);
    }

    /** 乘客支付：钱包够时从钱包扣，否则记为线上支付 */
    Order payOrder(Req r) {
        Order o = store.needOrder(r.p("orderId"));
        if (!"OS00007".equals(o.orderState)) throw new Fail("err01019");
        float pay = store.payable(o);
        Customer c = store.customerById(o.customerId);
        if (c != null && c.walletAccountBalance - c.walletAccountFreezingBalance >= pay) {
            c.walletAccountBalance = Store.round2(c.walletAccountBalance - pay);
            o.orderPayType = "wallet";
        } else {
            o.orderPayType = "online";
        }
        o.realPayTotal = pay;
        o.orderPayTime = Store.now();
        o.orderState = "OS00008";
        server.push(o.driverId, "paySuccessful", "乘客已支付", "乘客已支付" + pay + "元", o);
        return o;
    }

    /** 乘客取消（开始服务前），已接单的司机收到 cancelOrder 并恢复空车 */
    Order cancelOrder(Req r) {
        Order o = store.needOrder(r.p("orderId"));
        if (!Store.between(o.orderState, "OS00001", "OS00004")) throw new Fail("err01019");
        String before = o.orderState;
        o.orderState = "OS00009";
        o.orderCancelTime = Store.now();
        o.orderCancelReason = r.p("reason") == null || r.p("reason").isEmpty() ? "乘客取消了订单" : r.p("reason");
        Driver d = store.driver(o.driverId);
        if (d != null) {
            if (Store.between(before, "OS00003", "OS00004")) d.driverState = "DS00002";
            server.push(d.driverId, "cancelOrder", "订单取消", "乘客已取消订单", o);
        }
        return o;
    }

    private Object smsCode(Req r) {
        String code = store.lastSmsCode.get(r.need("phone"));
        if (code == null) throw new Fail("err01007");
        return code;
    }
}
