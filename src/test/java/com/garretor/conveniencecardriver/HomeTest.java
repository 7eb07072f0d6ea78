/*
 * Covers the home screen as D0001: order banners, switching between the listen and mine tabs,
 * opening the processing order and returning, and exit by pressing back twice. The second test
 * moves an order into service through the endpoints first. It then checks that tab switches reuse
 * one fragment per tab, and that a cancel push causes exactly one refetch of unfinished orders
 * without starting the distance service again. only finds a tab's fragment in MainActivity's
 * fragment manager and fails on none or several.
 */
package com.garretor.conveniencecardriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import com.garretor.conveniencecardriver.activities.MainActivity;
import com.garretor.conveniencecardriver.activities.ProcessingActivity;
import com.garretor.conveniencecardriver.fragment.ListenOrderFragment;
import com.garretor.conveniencecardriver.fragment.MineFragment;
import com.garretor.conveniencecardriver.service.ComputeDistanceService;

import org.junit.Test;

import java.util.List;

/** 首页：听单、我的两个页签，进行中，两次返回退出 */
public class HomeTest extends AppTest {

    /**
     * Each request to this endpoint is one refresh of the listen tab, so its count measures
     * refreshes.
     */
    private static final String NO_FINISH = "/ghl_orderService/d_getOrderNoFinish.json";

    @Test
    public void tabsProcessingAndDoubleBackToExit() throws Exception {
        home("D0001");
        // Kept to prove the same activity comes back after the processing screen and that it
        // finishes on the second back.
        MainActivity main = (MainActivity) device.top();
        device.waitFor("服务中订单提示", 15, () -> device.view(R.id.immediaately_layout).getVisibility() == View.VISIBLE);
        assertEquals("您有1个服务中订单", device.text(R.id.notice_immediately));
        device.screenshot("5-home");

        device.click(R.id.mine);
        device.waitFor("我的页的司机姓名", 15, () -> "张建国".equals(device.text(R.id.deiverName)));
        assertTrue(only(main, MineFragment.class).isVisible());
        assertFalse(only(main, ListenOrderFragment.class).isVisible());
        device.click(R.id.listenOrder);
        assertTrue(only(main, ListenOrderFragment.class).isVisible());
        assertFalse(only(main, MineFragment.class).isVisible());

        device.click(R.id.processing);
        device.waitForActivity(ProcessingActivity.class, 10);
        device.waitFor("进行中的订单", 15, () -> "去接客".equals(device.text(R.id.processingOrderState)));
        device.back();
        // assertSame shows back resumed the existing MainActivity rather than a new one.
        assertSame(main, device.waitForActivity(MainActivity.class, 10));

        device.back();
        // The first back only shows the toast; the activity must still be alive until the second.
        assertEquals("再按一次退出程序", toast());
        assertFalse(main.isFinishing());
        device.back();
        assertTrue(main.isFinishing());
    }

    /**
     * 切换页签沿用已有的 Fragment，所以一次推送只刷新一次；
     * 计费中的订单刷新时，计费服务已在运行就不再启动（isServiceWork 用真实类名）
     */
    @Test
    public void aPushRefreshesTheListenTabOnceAndKeepsTheRunningMeter() throws Exception {
        // Moves O1001 through arrival and start of service before launch, so home finds an order
        // being metered.
        ask("/ghl_orderService/d_arriveBeginAddress.json", "orderId", "O1001");
        ask("/ghl_orderService/d_startService.json", "orderId", "O1001");
        home("D0001");
        MainActivity main = (MainActivity) device.top();
        device.waitFor("待服务订单提示", 15, () -> "您有2个待服务订单".equals(device.text(R.id.notice_order)));
        device.waitFor("计费服务", 5, () -> device.service(ComputeDistanceService.class) != null);
        Object listen = only(main, ListenOrderFragment.class);
        // Three round trips between tabs; if a switch made new fragments, the checks below would
        // find a second ListenOrderFragment or more than two fragments.
        for (int i = 0; i < 3; i++) {
            device.click(R.id.mine);
            device.click(R.id.listenOrder);
        }
        assertSame(listen, only(main, ListenOrderFragment.class));
        assertEquals(2, main.getSupportFragmentManager().getFragments().size());

        int before = requests(NO_FINISH);
        server.cancelOrder("O2001", "行程有变");
        device.waitFor("取消推送后的刷新", 20, () -> "您有1个待服务订单".equals(device.text(R.id.notice_order)));
        // One more second, so a second refresh, if any, would be counted too.
        device.run(1000);
        assertEquals(before + 1, requests(NO_FINISH));
        // The meter service is started only once, even though the refresh handled the metered
        // order again.
        assertEquals(1, device.startCount(ComputeDistanceService.class));
    }

    /** 首页里 cls 类的唯一 Fragment（签名里不用 App 的类型：JUnit 在沙箱外读取它） */
    private static <T> T only(Object main, Class<T> cls) {
        // Fails as soon as a second match turns up, so a found fragment is always the only one of
        // its class.
        T found = null;
        List<Fragment> all = ((MainActivity) main).getSupportFragmentManager().getFragments();
        for (Fragment f : all) {
            if (cls.isInstance(f)) {
                assertTrue("多于一个 " + cls.getSimpleName(), found == null);
                found = cls.cast(f);
            }
        }
        assertTrue("没有 " + cls.getSimpleName(), found != null);
        return found;
    }
}
