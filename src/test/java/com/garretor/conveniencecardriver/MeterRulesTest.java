/*
 * Drives ComputeDistanceService with scripted location fixes and checks the distance it adds to
 * the single DistanceInfo row. A fix within five seconds of the previous one adds nothing, a
 * counted 300 m move adds 0.300, and a later five-kilometre jump adds nothing.
 */
package com.garretor.conveniencecardriver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.location.LocationClient;
import com.garretor.conveniencecardriver.distance.db.DistanceInfoDao;
import com.garretor.conveniencecardriver.distance.model.DistanceInfo;
import com.garretor.conveniencecardriver.service.ComputeDistanceService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/** 进行中订单的计费规则：5 秒内的定位点不计，超出合理范围的跳点不计 */
public class MeterRulesTest extends AppTest {

    /**
     * Kept in a field so stopMeter can destroy the service even when an assertion fails.
     */
    private ServiceController<ComputeDistanceService> meter;

    @Test
    public void closeFixesAndJumpsAreNotMetered() throws Exception {
        DistanceInfoDao dao = new DistanceInfoDao(app);
        dao.deleteAll();
        // The table is emptied first, so this row is the one metered reads back through getMinId.
        dao.insert(new DistanceInfo());
        LocationClient.setPosition(39.915, 116.404);
        meter = Robolectric.buildService(ComputeDistanceService.class).create();
        fix(39.915, 116.404);                 // 起点
        fix(39.915, 116.4058);                // 紧接着向东 150 米：不到 5 秒，不计
        Thread.sleep(5100);
        fix(39.9177, 116.404);                // 起点以北 300 米：计入
        // 0.300 is the start-to-north distance: 0.0027° of latitude is about 0.300 km. Measuring
        // from the skipped east fix would give about 0.337, outside the 0.005 tolerance, so the
        // ignored fix must not become the reference point.
        assertEquals(0.300f, metered(dao), 0.005f);
        Thread.sleep(5100);
        fix(39.9627, 116.404);                // 5 秒跳出 5 公里：不计
        assertEquals(0.300f, metered(dao), 0.005f);
    }

    @After
    public void stopMeter() {
        if (meter != null) {
            meter.destroy();
        }
        LocationClient.setPosition(39.915, 116.404);
    }

    /** 设备移到该处，等到下一次定位（间隔 5 秒）送达计费服务 */
    private static void fix(double lat, double lng) throws Exception {
        LocationClient.setPosition(lat, lng);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        Thread.sleep(300);
    }

    private static float metered(DistanceInfoDao dao) {
        return dao.getById(dao.getMinId()).getDistance();
    }
}
