/*
 * Drives the commuter-bus screens through the device helper and checks them against the server
 * answers that ask returns. Before each test the @Before hook brings the app to the home screen as
 * D0001. The current-run test follows the bus banner into the order detail and checks the stations
 * and the dial intent. It then begins and ends service, reading the scheduled order back from the
 * server after each step. The history tests open the order list from the mine tab, pick a start
 * date in the calendar dialog and count rows as pages load, and one test cuts the server and later
 * holds a silent socket to check the list recovers.
 */
package com.garretor.conveniencecardriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garretor.conveniencecardriver.activities.CommutingBusOrderListActivity;
import com.garretor.conveniencecardriver.activities.CommutingOrderDetailActivity;
import com.garretor.conveniencecardriver.activities.MainActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.timessquare.CalendarPickerView;

import org.junit.Before;
import org.junit.Test;

import host.Device;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 通勤班车：今天的班次（站点、发车、到达终点、拨打负责人电话）与历史班次（日期段、分页） */
public class CommuterBusTest extends AppTest {

    /**
     * Same pattern as the start-date field shows, so a picked date can be compared with the field
     * as text.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

    @Before
    public void home() throws Exception {
        // Runs before every test, so each one starts on the home screen signed in as D0001.
        home("D0001");
    }

    /** 后台里司机今天的班车单，已结束时为 null */
    private static JsonObject busOrder() throws Exception {
        JsonObject answer = ask("/commuterCar/d_getScheduledBusOrder.json", "driverId", "D0001");
        // When success is false there is no order to read; tests take the null as the run having
        // ended.
        return answer.get("success").getAsBoolean() ? answer.getAsJsonObject("result").getAsJsonObject("busOrder") : null;
    }

    @Test
    public void currentRunShowsStationsStartsAndEnds() throws Exception {
        // The banner shows only after today's run has loaded, so waiting for it keeps the next
        // click off a hidden button.
        device.waitFor("班车提示", 15, () -> device.view(R.id.commuting_bus_layout).getVisibility() == View.VISIBLE);
        device.click(R.id.commuting_bus_look_order);
        device.waitForActivity(CommutingOrderDetailActivity.class, 15);
        // Waits until the first strip holds all five stations, not just until a strip exists, so
        // the names below are never read from a half-filled row.
        device.waitFor("站点", 15, () -> ((ViewGroup) device.view(R.id.station_lists)).getChildCount() > 0
                && ((ViewGroup) ((ViewGroup) device.view(R.id.station_lists)).getChildAt(0)).getChildCount() == 5);
        assertEquals("软件园通勤1号线", device.text(R.id.line_name));
        assertEquals("周志明", device.text(R.id.person_in_charge_name));
        assertEquals("总共45座", device.text(R.id.number_total_seat));
        ViewGroup strip = (ViewGroup) ((ViewGroup) device.view(R.id.station_lists)).getChildAt(0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            names.add(((TextView) strip.getChildAt(i).findViewById(R.id.station_name)).getText().toString());
        }
        assertEquals("[回龙观地铁站, 龙泽地铁站, 西二旗地铁站, 软件园东门, 中关村软件园]", names.toString());
        // The expected label comes from the server's distance answer for BO0100 rather than a
        // fixed name, since that answer decides which station is next.
        String next = ask("/commuterCar/c_getDistance.json", "scheduledBusOrderId", "BO0100")
                .getAsJsonObject("result").getAsJsonObject("sortDriverSecondStation")
                .get("stationName").getAsString();
        assertEquals("下一站 . " + next, device.text(R.id.next_station_name));
        device.screenshot("15-commuter-run");

        device.click(R.id.person_in_charge_phone);
        // The last intent the app sent outside itself is the one from the phone click; ACTION_DIAL
        // opens the dialer with the number instead of placing a call.
        Intent dial = device.outside().get(device.outside().size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13700000001", dial.getDataString());

        device.click(R.id.commuting_bus_begin);
        // The toast marks the begin request as answered; checking the end button before it would
        // race the request.
        device.waitFor("发车", 15, () -> "服务开始成功!".equals(toast()));
        assertEquals(View.VISIBLE, device.view(R.id.commuting_bus_end).getVisibility());
        assertEquals("SBO0005", busOrder().get("orderState").getAsString());

        device.click(R.id.commuting_bus_end);
        device.waitFor("到达终点", 15, () -> "结束服务成功!".equals(toast()));
        assertEquals(View.GONE, device.view(R.id.commuting_bus_end).getVisibility());
        // After ending, the lookup no longer succeeds, so busOrder returns null.
        assertNull(busOrder());
    }

    /**
     * Opens the picker behind the given field, which must then be the latest dialog, selects the
     * date in its CalendarPickerView and confirms. The 200 ms run lets the field show the new date
     * before callers read it.
     */
    private void pickDate(int field, Date date) throws Exception {
        device.click(field);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        Device.find(picker.getWindow().getDecorView(), CalendarPickerView.class).selectDate(date);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.run(200);
    }


    /** 列表里的班次数（不含上下拉的头尾） */
    private int rows() {
        // The pull-to-refresh list adds header and footer items to the adapter, so they are
        // subtracted: ten runs with one header and one footer give a count of 12 and rows returns
        // 10.
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
                device.view(R.id.commuting_bus_order_listView)).getRefreshableView();
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void historyByDateRangeWithPaging() throws Exception {
        device.click(R.id.mine);
        device.click(R.id.commuting_bus_history_order);
        device.waitForActivity(CommutingBusOrderListActivity.class, 15);

        // 近 13 天（含今天）有 13 个班次：每页 10 个，上拉加载其余 3 个
        long day = 86400000L;
        // Twelve days back plus today spans 13 days, matching the 13 seeded runs.
        pickDate(R.id.search_begin_time, new Date(System.currentTimeMillis() - 12 * day));
        assertEquals(DAY.format(new Date(System.currentTimeMillis() - 12 * day)), device.text(R.id.search_begin_time).trim());
        device.click(R.id.commuting_bus_search);
        device.waitFor("第1页", 15, () -> rows() == 10);
        device.screenshot("15-commuter-history");
        // Swipes up at most 12 times while only the first page is shown; each 300 ms run lets the
        // load-more request fire, and the loop stops as soon as more rows appear.
        for (int i = 0; i < 12 && rows() == 10; i++) {
            device.swipe(device.view(R.id.commuting_bus_order_listView), -250);
            device.run(300);
        }
        // 10 from the first page plus 3 from the second; the toast then says nothing more is left.
        device.waitFor("第2页", 15, () -> rows() == 13);
        assertEquals("只有这么多信息了!", toast());

        // 只看最近 3 天
        pickDate(R.id.search_begin_time, new Date(System.currentTimeMillis() - 2 * day));
        device.click(R.id.commuting_bus_search);
        // Two days back through today is three days, so three runs.
        device.waitFor("最近3天", 15, () -> rows() == 3);

        device.click(R.id.lm_back);
        device.waitForActivity(MainActivity.class, 15);
    }

    /** 断网时上拉：提示并结束刷新。查询时应答迟迟不来：清空的列表随即告诉列表控件，滑动不出错 */
    @Test
    public void refreshingWithoutNetworkEnds() throws Exception {
        device.click(R.id.mine);
        device.click(R.id.commuting_bus_history_order);
        device.waitForActivity(CommutingBusOrderListActivity.class, 15);
        // Waits for this month's runs so the pull-up below pages a list that already has rows.
        device.waitFor("本月的班次", 15, () -> rows() > 0);
        PullToRefreshListView list = device.view(R.id.commuting_bus_order_listView);
        serverDown();
        // Clears earlier toasts so toast() == null in the loop means no new message yet.
        ShadowToast.reset();
        for (int i = 0; i < 12 && toast() == null; i++) {
            device.swipe(list, -250);
            device.run(300);
        }
        device.waitFor("连不上的提示", 15, () -> "服务器连接异常".equals(toast()));
        device.run(500);
        // After the failure the refresh indicator must have stopped, not stay in its refreshing
        // state.
        assertFalse(list.isRefreshing());

        ShadowToast.reset();
        // A bare socket on the app's port with a backlog of 50 accepts the connection but never
        // replies, so the search hangs; closing it at the end of the try lets the request fail.
        try (java.net.ServerSocket silent = new java.net.ServerSocket(port(), 50, java.net.InetAddress.getByName("127.0.0.1"))) {
            device.click(R.id.commuting_bus_search); // 连得上但不应答
            // Backing out of the waiting dialog lets the list be swiped while the request is still
            // pending.
            ShadowDialog.getLatestDialog().onBackPressed();
            device.swipe(list, 250);
            device.run(300);
            // The search cleared the list as soon as it started.
            assertEquals(0, rows());
            ListView shown = list.getRefreshableView();
            // ListView.getCount matches the adapter only after the view has been told the data
            // changed; a stale count on a changed adapter is what makes a ListView scroll throw.
            assertEquals(shown.getAdapter().getCount(), shown.getCount());
        }
        // Up to 30 s, since the hung request fails only after the silent socket is closed.
        device.waitFor("连不上的提示", 30, () -> "服务器连接异常".equals(toast()));
        serverUp();
    }
}
