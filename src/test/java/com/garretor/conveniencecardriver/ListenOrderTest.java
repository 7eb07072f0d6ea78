/*
 * Checks the listen-order tab for two drivers. For D0001 it checks the banners, sets the
 * statistics range from the first of last month to today in the calendar dialog, and compares the
 * shown count and turnover with figures computed from the server's finished orders. It then
 * follows the bus banner and the instructions link. For D0003, who has no orders, it checks that
 * the banners stay hidden and that the push light stays off until going on duty starts the
 * location upload service.
 */
package com.garretor.conveniencecardriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import com.garretor.conveniencecardriver.activities.CommutingOrderDetailActivity;
import com.garretor.conveniencecardriver.activities.MainActivity;
import com.garretor.conveniencecardriver.activities.SoftwareInstruction;
import com.garretor.conveniencecardriver.service.UploadLocationService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.timessquare.CalendarPickerView;

import org.junit.Test;

import host.Device;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** 听单页：服务中/待服务订单提示、选定日期段的统计、班车提示、推送指示灯、软件使用说明 */
public class ListenOrderTest extends AppTest {

    /** D0001 已完成的订单 */
    private static final String[] FINISHED = {"O1004", "O1005", "O1006", "O1007", "O1008", "O1009", "O1010",
            "O1011", "O1012", "O1013", "O1014", "O1015", "O2004", "O2005", "O2006"};

    @Test
    public void bannersStatisticsForAPickedRangeLightAndInstructions() throws Exception {
        home("D0001");
        device.waitFor("订单提示", 15, () -> device.view(R.id.order_layout).getVisibility() == View.VISIBLE);
        assertEquals("您有1个服务中订单", device.text(R.id.notice_immediately));
        assertEquals("您有2个待服务订单", device.text(R.id.notice_order));
        assertEquals(View.VISIBLE, device.view(R.id.commuting_bus_layout).getVisibility());

        // 从上月一日到今天
        Calendar from = Calendar.getInstance();
        // Day set to 1 before going back a month, e.g. 15 March gives 1 February.
        from.set(Calendar.DAY_OF_MONTH, 1);
        from.add(Calendar.MONTH, -1);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        String begin = day.format(from.getTime());
        String end = day.format(new Date());
        device.click(R.id.begin_time);
        AlertDialog picker = null;
        // Scans all shown dialogs for one that is showing and holds a CalendarPickerView; a later
        // match replaces an earlier one.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && Device.find(d.getWindow().getDecorView(), CalendarPickerView.class) != null) {
                picker = (AlertDialog) d;
            }
        }
        Device.find(picker.getWindow().getDecorView(), CalendarPickerView.class).selectDate(day.parse(begin));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.run(200);
        assertEquals(begin, device.text(R.id.begin_time).trim());
        // The end field already holds today.
        assertEquals(end, device.text(R.id.end_time));

        int count = 0;
        double turnover = 0;
        // Recomputes the expected figures from the server's own order JSON. The first ten
        // characters of beginServiceTime are yyyy-MM-dd, and this fixed width lets the dates
        // compare correctly as strings.
        for (String id : FINISHED) {
            JsonObject o = JsonParser.parseString(server.orderJson(id)).getAsJsonObject();
            String served = o.get("beginServiceTime").getAsString().substring(0, 10);
            if (served.compareTo(begin) >= 0 && served.compareTo(end) <= 0) {
                count++;
                turnover += o.get("realCostTotal").getAsDouble();
            }
        }
        // More than one order must fall in the range, or the figures would prove little.
        assertTrue(count > 1);
        String expectedCount = String.valueOf(count);
        device.click(R.id.query_statistics);
        device.waitFor("统计结果", 15, () -> expectedCount.equals(device.text(R.id.order_count)));
        // Two decimals in the default locale, e.g. 128.5 becomes 128.50.
        assertEquals(String.format("%.2f", turnover), device.text(R.id.order_turnover));
        assertTrue(device.text(R.id.grade).endsWith("分"));
        device.screenshot("6-listen-order");

        device.click(R.id.commuting_bus_look_order);
        device.waitForActivity(CommutingOrderDetailActivity.class, 10);
        device.back();
        device.waitForActivity(MainActivity.class, 10);
        device.click(R.id.look_more_instruction);
        device.waitForActivity(SoftwareInstruction.class, 10);
        assertTrue(device.text(R.id.instruction_content).startsWith("手机设置"));
    }

    /**
     * 没有订单和班车的司机不显示提示；指示灯由上传位置的服务按推送的在线状态点亮：
     * 下班时不亮，上班后（服务启动）推送在线即亮
     */
    @Test
    public void noBannersWithoutOrdersAndTheLightFollowsThePushConnectionOnDuty() throws Exception {
        home("D0003");
        ImageView light = device.view(R.id.pushConnectionState);
        // Waits until the push client records itself as online.
        device.waitFor("推送在线", 15, () -> app.getSharedPreferences("bluedigits_push", Context.MODE_PRIVATE).getBoolean("LOGIN_USER_IS_ONLINE", false));
        // Six seconds give the light time to change; it must still be off, because off duty the
        // upload service is not running.
        device.run(6000);
        assertEquals(R.drawable.icon_light_off, shadowOf(light.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, device.view(R.id.immediaately_layout).getVisibility());
        assertEquals(View.GONE, device.view(R.id.order_layout).getVisibility());
        assertEquals(View.GONE, device.view(R.id.commuting_bus_layout).getVisibility());

        device.click(R.id.mine);
        device.waitFor("上班按钮", 15, () -> device.view(R.id.driverStatus).getVisibility() == View.VISIBLE);
        // Going on duty starts the upload service, which then turns the light on to match the push
        // status.
        device.click(R.id.driverStatus);
        device.waitFor("上传位置的服务", 15, () -> device.service(UploadLocationService.class) != null);
        device.click(R.id.listenOrder);
        device.waitFor("推送指示灯亮", 15, () -> shadowOf(light.getDrawable()).getCreatedFromResId() == R.drawable.icon_light_on);
    }

}
