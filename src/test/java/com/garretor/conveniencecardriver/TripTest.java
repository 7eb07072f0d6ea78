/*
 * Follows order O1001 for D0001 through arriving at pickup, confirming boarding, live metering
 * while the simulated car moves north, ending the metering and confirming arrival. After each step
 * state() reads the order's state from the server. A second test opens the confirm page with the
 * server down, checks that its buttons only show toasts, and then calls serverUp. resetPosition
 * puts the simulated location back after every test.
 */
package com.garretor.conveniencecardriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.baidu.location.LocationClient;
import com.garretor.conveniencecardriver.activities.ConfirmArriveActivity;
import com.garretor.conveniencecardriver.activities.MainActivity;
import com.garretor.conveniencecardriver.activities.ProcessingActivity;
import com.garretor.conveniencecardriver.service.ComputeDistanceService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** 进行中订单：到达上车点、乘客上车、实时计费、结束计费、确认到达 */
public class TripTest extends AppTest {

    @Test
    public void arriveBoardMeterAndEnd() throws Exception {
        home("D0001");
        device.click(R.id.processing);
        device.waitForActivity(ProcessingActivity.class, 15);
        device.waitFor("去接客", 15, () -> "到达上车点".equals(device.text(R.id.processingAction)));
        assertEquals("上车点：望京SOHO T1(望京街10号)", device.text(R.id.processingBeginAddress));

        device.click(R.id.processingAction);
        device.waitFor("等待乘客上车", 15, () -> "乘客已上车".equals(device.text(R.id.processingAction)));
        // The server state must have moved on once the driver reports arriving at pickup.
        assertEquals("OS00004", state());

        // 点错了：对话框关掉，订单不变
        device.click(R.id.processingAction);
        device.waitFor("确认接到乘客的对话框", 5, () -> "请确认接到乘客!!!".equals(device.text(R.id.dialogMessage)));
        // The left button closes the dialog without confirming. After 500 ms the state must still
        // be unchanged.
        device.click(R.id.ArrivedDialogLeftButton);
        device.run(500);
        assertEquals("OS00004", state());
        device.click(R.id.processingAction);
        // The wait is on the right button's label, so the dialog is known to be open again before
        // it is clicked.
        device.waitFor("确认接到乘客的对话框", 5, () -> "确认接到".equals(device.text(R.id.ArrivedDialogRightButton)));
        device.click(R.id.ArrivedDialogRightButton);
        device.waitFor("服务中", 15, () -> "结束计费".equals(device.text(R.id.processingAction)));
        assertNotNull(device.service(ComputeDistanceService.class));
        // Metering starts at a fare of 10.00 before any distance has been counted.
        assertEquals("费用：10.00元", device.text(R.id.processingRealCost));

        // 车向北开：每 5 秒（计费服务取点的间隔）约 170 米，第 3 个点时上报里程并显示实时费用
        double lat = 39.915;
        // Each step adds 0.0015° of latitude, about 167 m at roughly 111 km per degree. Each step
        // runs 5.5 s, just over the 5 s sampling interval, so every point gets sampled. The loop
        // stops early once the fare changes and otherwise runs at most 4 steps, up to latitude
        // 39.921.
        for (int i = 0; i < 4 && "费用：10.00元".equals(device.text(R.id.processingRealCost)); i++) {
            lat += 0.0015;
            LocationClient.setPosition(lat, 116.404);
            device.run(5500);
        }
        device.waitFor("实时费用上涨", 15, () -> !"费用：10.00元".equals(device.text(R.id.processingRealCost)));
        // Everything except digits and dots is stripped, so a text like "0.33km" becomes "0.33".
        String distance = device.text(R.id.processingRealDistance).replaceAll("[^0-9.]", "");
        assertTrue(distance, Float.parseFloat(distance) > 0.1f);
        assertTrue(device.text(R.id.processingRealCost), cost() > 10f);
        device.screenshot("11-processing");

        device.click(R.id.processingAction);
        android.app.Activity confirm = device.waitForActivity(ConfirmArriveActivity.class, 15);
        assertEquals("OS00006", state());
        // Parsing and reformatting normalises the number, for example "0.30" becomes "0.3". This
        // makes it comparable with the confirm page's distance text.
        device.waitFor("确认到达的费用", 15, () -> device.text(R.id.distance).equals(String.valueOf(Float.parseFloat(distance))));
        device.click(R.id.submit);
        device.waitFor("提交确认", 5, () -> "请确定订单的信息".equals(device.text(R.id.dialogMessage)));
        device.click(R.id.ArrivedDialogRightButton);
        device.waitFor("提交成功", 15, () -> "提交成功!".equals(toast()));
        // The confirm page must really be destroyed, not just covered, before the main page is
        // expected.
        device.waitFor("确认到达页关闭", 15, () -> confirm.isDestroyed());
        device.waitForActivity(MainActivity.class, 15);
        device.waitFor("计费服务停止", 15, () -> device.service(ComputeDistanceService.class) == null);

        JsonObject order = JsonParser.parseString(server.orderJson("O1001")).getAsJsonObject();
        assertEquals("OS00007", order.get("orderState").getAsString());
        // The distance stored on the server must equal the distance shown during the trip, within
        // 0.001.
        assertEquals(Float.parseFloat(distance), order.get("realDistance").getAsFloat(), 0.001f);
    }

    /** 确认到达页没取到订单详情（断网）：点代充值、重新计算只提示，不崩溃 */
    @Test
    public void confirmWithoutOrderDetailOnlyWarns() throws Exception {
        signedIn("D0001");
        serverDown();
        // The page is started from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
        app.startActivity(new Intent(app, ConfirmArriveActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        android.app.Activity confirm = device.waitForActivity(ConfirmArriveActivity.class, 15);
        device.waitFor("详情没取到", 15, () -> "服务器连接异常".equals(toast()));
        device.click(R.id.reCharge);
        assertEquals("暂无订单详情,请刷新后重试", toast());
        // The toast record is reset so the next assertion reads the toast from the second button,
        // not the first.
        ShadowToast.reset();
        device.click(R.id.computeNewCost);
        assertEquals("暂无订单详情,请刷新后重试", toast());
        device.run(300);
        // The confirm page must still be on top: neither button finished it or moved away.
        assertSame(confirm, device.top());
        serverUp();
    }

    @After
    public void resetPosition() {
        // Every test in this class starts from the same spot, since the metering loop moves the
        // simulated position.
        LocationClient.setPosition(39.915, 116.404);
    }

    private String state() {
        return JsonParser.parseString(server.orderJson("O1001")).getAsJsonObject().get("orderState").getAsString();
    }

    private float cost() {
        // The fare text is stripped to its number the same way as the distance, e.g. "费用：10.00元"
        // gives 10.0.
        return Float.parseFloat(device.text(R.id.processingRealCost).replaceAll("[^0-9.]", ""));
    }
}
