package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Handler;
import stubserver.StubServer.Req;
import stubserver.Store.BusRun;
import stubserver.Store.Driver;
import stubserver.Store.Fail;
import stubserver.Store.Station;

/**
 * 通勤班车：司机今天的班车单、各站距离、发车与到达终点、历史班车单。
 * 班车单状态 SBO0001..SBO0004 未发车，SBO0005 运行中，SBO0006 结束。
 */
class BusService {

    /** 估算到站时间用的车速，米/秒（30 公里/小时） */
    private static final double SPEED = 30 * 1000 / 3600.0;

    private final Store store;

    BusService(StubServer server) {
        this.store = server.store;
    }

    void register(Map<String, Handler> routes) {
        routes.put("/commuterCar/d_getScheduledBusOrder.json", this::current);
        routes.put("/commuterCar/c_getDistance.json", this::distances);
        routes.put("/commuterCar/d_commuterCarDriverStartService.json", this::start);
        routes.put("/commuterCar/d_commuterCarDriverEndService.json", this::end);
        routes.put("/commuterCar/d_getScheduledBusOrderList.json", this::history);
    }

    /** 司机今天还没结束的班车单，按发车时间取最早的一个 */
    private Object current(Req r) {
        Driver d = store.needDriver(r.p("driverId"));
        BusRun found = null;
        for (BusRun b : store.data.busRuns) {
            if (d.driverId.equals(b.driverId) && Store.today().equals(b.date) && !"SBO0006".equals(b.orderState)
                    && (found == null || b.departureTime.compareTo(found.departureTime) < 0)) {
                found = b;
            }
        }
        if (found == null) throw new Fail("err01027");
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("busOrder", found);
        return result;
    }

    private BusRun need(Req r) {
        BusRun b = store.busRun(r.need("scheduledBusOrderId"));
        if (b == null) throw new Fail("err01027");
        return b;
    }

    /** 司机（最近上传的位置）到各站的距离与时间；离得最近的两站中，序号小的为当前站，大的为下一站 */
    private Object distances(Req r) {
        BusRun b = need(r);
        Driver d = store.driver(b.driverId);
        Station first = b.stations.get(0);
        double lat = d != null && d.latitude != null ? d.latitude : first.latitude;
        double lng = d != null && d.longitude != null ? d.longitude : first.longitude;
        List<Map<String, Object>> list = new ArrayList<>();
        for (Station s : b.stations) {
            double meters = Math.round(Store.meters(lat, lng, s.latitude, s.longitude));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("stationSequence", s.stationSequence);
            m.put("stationName", s.stationName);
            m.put("passengerNumber", s.passengerNumber);
            m.put("duration", (double) Math.round(meters / SPEED));
            m.put("distance", meters);
            list.add(m);
        }
        List<Map<String, Object>> byDistance = new ArrayList<>(list);
        Collections.sort(byDistance, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> x, Map<String, Object> y) {
                return Double.compare((Double) x.get("distance"), (Double) y.get("distance"));
            }
        });
        Map<String, Object> nearest = byDistance.get(0);
        Map<String, Object> secondNearest = byDistance.size() > 1 ? byDistance.get(1) : nearest;
        boolean nearestFirst = (Integer) nearest.get("stationSequence") <= (Integer) secondNearest.get("stationSequence");
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("driverDistanceList", list);
        result.put("sortDriverFirstStation", nearestFirst ? nearest : secondNearest);
        result.put("sortDriverSecondStation", nearestFirst ? secondNearest : nearest);
        return result;
    }

    /** 发车 */
    private Object start(Req r) {
        BusRun b = need(r);
        if (!Store.between(b.orderState, "SBO0001", "SBO0004")) throw new Fail("err01028");
        b.orderState = "SBO0005";
        return true;
    }

    /** 到达终点 */
    private Object end(Req r) {
        BusRun b = need(r);
        if (!"SBO0005".equals(b.orderState)) throw new Fail("err01028");
        b.orderState = "SBO0006";
        return true;
    }

    /** 日期段内的班车单，新的在前，pageIndex 从 1 起 */
    private Object history(Req r) {
        Driver d = store.needDriver(r.p("driverId"));
        String from = r.day("startTime", "");
        String to = r.day("endTime", "9999");
        int index = r.integer("pageIndex", 1);
        int size = r.integer("pageSize", 10);
        if (index < 1 || size < 1) throw new Fail("err01001");
        List<BusRun> list = new ArrayList<>();
        for (BusRun b : store.data.busRuns) {
            if (d.driverId.equals(b.driverId) && b.date.compareTo(from) >= 0 && b.date.compareTo(to) <= 0) list.add(b);
        }
        Collections.sort(list, new Comparator<BusRun>() {
            @Override
            public int compare(BusRun x, BusRun y) {
                return y.departureTime.compareTo(x.departureTime);
            }
        });
        int start = Math.min(list.size(), (index - 1) * size);
        return new ArrayList<>(list.subList(start, Math.min(list.size(), start + size)));
    }
}
