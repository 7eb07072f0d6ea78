/*
 * Walks the order list screens from Mine. It covers the three tabs of the immediate list, paging
 * of the finished tab including a failed load, and dialling a passenger. Then, in the reserved
 * list, picking up a cancelled order is refused and a valid pick-up starts processing. orderIds
 * reads every adapter item, while pickUp searches only laid-out rows.
 */
package com.garretor.conveniencecardriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garretor.conveniencecardriver.activities.MainActivity;
import com.garretor.conveniencecardriver.activities.OrderListActivity;
import com.garretor.conveniencecardriver.activities.ProcessingActivity;
import com.garretor.conveniencecardriver.bean.OrderInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** 订单列表：运营中 / 待付款 / 已完成，立即与预约，上拉分页，去接乘客，联系乘客 */
public class OrderListTest extends AppTest {

    @Test
    public void listsPageCallAndPickUp() throws Exception {
        home("D0001");
        device.click(R.id.mine);
        device.click(R.id.driverHistoryOrder);
        device.waitForActivity(OrderListActivity.class, 15);
        assertEquals("立即订单", device.text(R.id.orderListTitle));
        device.waitFor("运营中的订单", 15, () -> orderIds().size() == 1);
        assertEquals("[O1001]", orderIds().toString());
        assertEquals(View.GONE, list().getChildAt(1).findViewById(R.id.adapterOrderPickPassenger).getVisibility());

        device.click(R.id.wait_pay_order);
        device.waitFor("待付款的订单", 15, () -> orderIds().size() == 2);

        // 已完成：每页10条，上拉加载第2页
        device.click(R.id.history_order);
        device.waitFor("已完成第1页", 15, () -> orderIds().size() == 10);
        // 断网时上拉：提示；恢复后上拉取到的仍是第2页
        serverDown();
        org.robolectric.shadows.ShadowToast.reset();
        // Swipes at most twelve times, stopping as soon as any toast appears.
        for (int i = 0; i < 12 && toast() == null; i++) {
            device.swipe(device.view(R.id.orderListView), -250);
            device.run(300);
        }
        device.waitFor("连不上的提示", 15, () -> "服务器连接异常".equals(toast()));
        serverUp();
        // Retries the pull-up until the list grows past 10 items or twelve swipes are spent.
        for (int i = 0; i < 12 && orderIds().size() == 10; i++) {
            device.swipe(device.view(R.id.orderListView), -250);
            device.run(300);
        }
        // 12 items means the failed load did not advance the page: page one gives 10 and page two
        // the remaining 2. The loop builds ids O1004 to O1015 (String.format("O10%02d", 4) gives
        // O1004), and all 12 must be present, so no page was skipped or repeated.
        device.waitFor("已完成第2页", 15, () -> orderIds().size() == 12);
        List<String> ids = orderIds();
        for (int i = 4; i <= 15; i++) {
            assertTrue(ids.toString(), ids.contains(String.format("O10%02d", i)));
        }
        device.screenshot("8-order-list");

        // 联系乘客：拨号
        View row = list().getChildAt(1);
        row.findViewById(R.id.adapterOrderCallPhone).performClick();
        device.run(200);
        // The dial intent is the last one the device recorded as leaving the app.
        Intent dial = device.outside().get(device.outside().size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The expected number comes from the item bound to that row, not from a fixed value.
        OrderInfo shown = (OrderInfo) list().getItemAtPosition(list().getPositionForView(row));
        assertEquals("tel:" + shown.getPassengerPhone(), dial.getDataString());

        // 预约订单：去接乘客
        device.click(R.id.orderListBack);
        device.waitForActivity(MainActivity.class, 15);
        device.click(R.id.driverAppointmentOrder);
        device.waitForActivity(OrderListActivity.class, 15);
        assertEquals("预约订单", device.text(R.id.orderListTitle));
        device.waitFor("待服务的预约订单", 15, () -> orderIds().size() == 2);
        // 乘客已取消的订单不能去接
        server.cancelOrder("O2002", "行程有变");
        // The cancel happened after the list was loaded, so the row still offers a pick-up that
        // the server then refuses.
        pickUp("O2002");
        device.waitFor("不能接乘的提示", 15, () -> "订单当前状态不能进行此操作".equals(toast()));
        pickUp("O2001");
        device.waitForActivity(ProcessingActivity.class, 15);
        // After the pick-up the server stores state OS00003 for O2001.
        assertTrue(server.orderJson("O2001").contains("\"orderState\":\"OS00003\""));
    }

    private ListView list() {
        return ((PullToRefreshListView) device.view(R.id.orderListView)).getRefreshableView();
    }

    /** 列表里的订单号 */
    private List<String> orderIds() {
        // Iterates over getCount, so items not laid out are included; any item that is not an
        // OrderInfo is skipped.
        List<String> ids = new ArrayList<>();
        ListView list = list();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof OrderInfo) {
                ids.add(((OrderInfo) list.getItemAtPosition(i)).getOrderId());
            }
        }
        return ids;
    }

    /** 点该订单那一行的“去接乘客” */
    private void pickUp(String orderId) throws Exception {
        // Checks that the button is visible and labelled 去接乘客 before clicking. Fails with an
        // AssertionError naming the order if no laid-out row matches.
        ListView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            Object item = list.getItemAtPosition(list.getPositionForView(row));
            if (item instanceof OrderInfo && orderId.equals(((OrderInfo) item).getOrderId())) {
                TextView button = row.findViewById(R.id.adapterOrderPickPassenger);
                assertEquals(View.VISIBLE, button.getVisibility());
                assertEquals("去接乘客", button.getText().toString());
                button.performClick();
                device.run(100);
                return;
            }
        }
        throw new AssertionError("列表里没有 " + orderId);
    }
}
