/*
 * Tests pushed orders end to end. The server creates an order, the app counts it as a
 * SHOW_NOTIFICATION broadcast, shows PopDialogActivity and speaks a summary, and the driver grabs
 * or closes it. Covers a second push queued behind an open popup, a grab lost to another driver
 * with a reply arriving after close, addresses without parentheses, and server-assigned immediate
 * orders.
 */
package com.garretor.conveniencecardriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.garretor.conveniencecardriver.activities.MainActivity;
import com.garretor.conveniencecardriver.activities.PopDialogActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.iflytek.cloud.SpeechSynthesizer;

import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** 推送新订单 → 队列 → 弹窗并播报 → 抢单；抢单成功 / 失败的推送 */
public class PushOrderTest extends AppTest {

    /**
     * Computed once at class load: tomorrow's date in the default time zone plus a fixed 09:00:00,
     * which is always later than the current time.
     */
    private static final String TOMORROW_9 = new SimpleDateFormat("yyyy-MM-dd").format(
            new Date(System.currentTimeMillis() + 86400000L)) + " 09:00:00";

    private List<String> spoken;

    @Before
    public void clearSpeech() {
        spoken = SpeechSynthesizer.getSpokenTexts();
        spoken.clear();
    }

    private JsonObject order(String id) {
        return JsonParser.parseString(server.orderJson(id)).getAsJsonObject();
    }

    /** App 收到的推送条数 */
    private int pushesReceived() {
        // Counts broadcasts with that action recorded by Robolectric's shadow of the application.
        return (int) shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "org.elderen.client.SHOW_NOTIFICATION".equals(i.getAction())).count();
    }

    @Test
    public void pushedOrdersQueueSpeakAndOneIsGrabbed() throws Exception {
        home("D0001");
        waitForPushOnline();
        // 种子数据：O1001 服务中，O2001、O2002 待服务
        device.waitFor("首页横幅", 15, () -> device.text(R.id.notice_order).equals("您有2个待服务订单"));

        server.createReservedOrder("OT00004", "13900000003", "国贸大厦(建国门外大街1号)", "首都机场(T3航站楼)", TOMORROW_9);
        Activity first = device.waitForActivity(PopDialogActivity.class, 20);
        assertEquals("送机订单", device.text(R.id.orderType));
        // The spoken summary drops the parenthesised part of each address: 国贸大厦(建国门外大街1号) is
        // spoken as 国贸大厦.
        assertTrue(spoken.toString(), spoken.contains("您听到一个送机订单,起点国贸大厦,终点首都机场"));

        // 弹窗开着时来的第二单排队，关掉第一单后弹出
        String id = server.createReservedOrder("OT00002", "13900000001", "西单大悦城(西单北大街131号)",
                "北京南站(永外大街车站路12号)", TOMORROW_9);
        // Waiting on the broadcast count, then asserting the same popup is still on top, shows the
        // second order was queued rather than replacing the first.
        device.waitFor("第二条推送", 15, () -> pushesReceived() == 2);
        assertSame(first, device.top());
        device.click(R.id.closeImage);
        // It must be a different PopDialogActivity instance, appearing only after the first was
        // closed.
        device.waitFor("第二个弹窗", 15, () -> device.top() instanceof PopDialogActivity && device.top() != first);
        assertEquals("预约订单", device.text(R.id.orderType));
        assertEquals("西单大悦城(西单北大街131号)", device.text(R.id.orderStartPosition));
        assertEquals("北京南站(永外大街车站路12号)", device.text(R.id.orderEndPosition));
        assertEquals("预约时间:" + TOMORROW_9, device.text(R.id.pushOrderPredictTime));
        // This exact summary has no comma before 终点, unlike the first one.
        assertTrue(spoken.toString(), spoken.contains("您听到一个预约订单,起点西单大悦城终点北京南站"));
        device.screenshot("10-pop-dialog");

        device.click(R.id.robOrder);
        device.waitForActivity(MainActivity.class, 15);
        // The grab is confirmed on the server, not only by the return to MainActivity.
        assertEquals("D0001", order(id).get("driverId").getAsString());
        assertEquals("OS00002", order(id).get("orderState").getAsString());

        // 抢单成功的推送：播报并刷新首页的待服务横幅
        device.waitFor("接单成功播报", 15, () -> spoken.contains("接单成功"));
        // The banner count rises from 2 to 3 with the grabbed order.
        device.waitFor("待服务横幅刷新", 15, () -> device.text(R.id.notice_order).equals("您有3个待服务订单"));
    }

    /** 别的司机先抢到：本机收到抢单失败的推送；本机再抢时服务器拒绝，弹窗播报后关闭 */
    @Test
    public void orderGrabbedByAnotherDriverIsLost() throws Exception {
        home("D0001");
        waitForPushOnline();
        String id = server.createReservedOrder("OT00006", "13900000003", "国贸大厦(建国门外大街1号)", null, TOMORROW_9);
        device.waitForActivity(PopDialogActivity.class, 20);
        assertEquals("全日租订单", device.text(R.id.orderType));
        assertEquals("暂无", device.text(R.id.orderEndPosition));

        // 第二位司机（D0002）在他的 App 上抢单
        assertTrue(ask("/ghl_orderService/d_grabOrder.json", "orderId", id, "driverId", "D0002").toString()
                .contains("\"success\":true"));
        // The competing grab as D0002 went straight to the server and succeeded; the second
        // broadcast is the resulting grab-lost push.
        device.waitFor("抢单失败推送", 15, () -> pushesReceived() == 2);

        device.click(R.id.robOrder);
        device.waitForActivity(MainActivity.class, 15);
        // Two different phrases are expected: 已被其他司机抢单 is already spoken when home returns, and
        // 已被其他司机接单 is awaited afterwards.
        assertTrue(spoken.toString(), spoken.contains("已被其他司机抢单"));
        device.waitFor("抢单失败播报", 15, () -> spoken.contains("已被其他司机接单"));
        assertEquals("D0002", order(id).get("driverId").getAsString());

        // 点了抢单，按返回关掉等待框并关掉弹窗，之后“已被抢”的应答才到：不出错
        String late = server.createReservedOrder("OT00002", "13900000001", "国贸大厦(建国门外大街1号)", "北京南站(永外大街车站路12号)", TOMORROW_9);
        device.waitForActivity(PopDialogActivity.class, 20);
        // D0002 takes the order first, so the local grab made next is refused.
        ask("/ghl_orderService/d_grabOrder.json", "orderId", late, "driverId", "D0002");
        device.view(R.id.robOrder).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().onBackPressed();
        device.view(R.id.closeImage).performClick();
        device.leaveNow();
        device.waitForActivity(MainActivity.class, 15);
        // Gives the late refusal time to arrive with the popup gone; the server must still name
        // D0002.
        device.run(1000);
        assertEquals("D0002", order(late).get("driverId").getAsString());
    }

    /** 起点、终点不带括号的地址：弹窗照常显示并播报 */
    @Test
    public void addressesWithoutParenthesesPopUp() throws Exception {
        home("D0001");
        waitForPushOnline();
        server.createReservedOrder("OT00002", "13900000001", "望京SOHO", "北京南站", TOMORROW_9);
        device.waitForActivity(PopDialogActivity.class, 20);
        assertEquals("望京SOHO", device.text(R.id.orderStartPosition));
        assertEquals("北京南站", device.text(R.id.orderEndPosition));
        // Without parentheses, each address is spoken whole.
        assertTrue(spoken.toString(), spoken.contains("您听到一个预约订单,起点望京SOHO终点北京南站"));
    }

    /** 立即单由服务器直接派给空车司机：弹窗只告知（没有抢单按钮），首页出现服务中订单 */
    @Test
    public void immediateOrderIsAssignedNotGrabbed() throws Exception {
        home("D0002");
        waitForPushOnline();
        // For D0002 the in-service banner starts hidden.
        assertEquals(View.GONE, device.view(R.id.immediaately_layout).getVisibility());

        String id = server.createImmediateOrder("13900000002", "方庄桥(蒲芳路)", "北京南站(永外大街车站路12号)");
        device.waitForActivity(PopDialogActivity.class, 20);
        assertEquals("立即订单", device.text(R.id.orderType));
        // There is no grab button because the server has already assigned the order to D0002.
        assertEquals(View.GONE, device.view(R.id.robOrder).getVisibility());
        assertTrue(spoken.toString(), spoken.contains("您有一个立即订单,接单成功!"));
        assertEquals("D0002", order(id).get("driverId").getAsString());

        device.click(R.id.closeImage);
        device.waitForActivity(MainActivity.class, 15);
        // The banner is checked only after the popup is closed and home is back on top.
        device.waitFor("服务中横幅", 15, () -> device.view(R.id.immediaately_layout).getVisibility() == View.VISIBLE);
        assertEquals("您有1个服务中订单", device.text(R.id.notice_immediately));
    }
}
