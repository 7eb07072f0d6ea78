/*
 * From Mine, opens an order detail screen from each of the three tabs of the order list and checks
 * the fields for an order in each state. open() polls until the order's row is laid out, clicks it
 * as a list item, and waits until the detail has loaded.
 */
package com.garretor.conveniencecardriver;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.garretor.conveniencecardriver.activities.OrderDetailActivity;
import com.garretor.conveniencecardriver.activities.OrderListActivity;
import com.garretor.conveniencecardriver.bean.OrderInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

/** 订单详情：从运营中、待付款、已完成三个列表打开 */
public class OrderDetailTest extends AppTest {

    @Test
    public void detailFromEachList() throws Exception {
        home("D0001");
        device.click(R.id.mine);
        device.click(R.id.driverHistoryOrder);
        device.waitForActivity(OrderListActivity.class, 15);

        open("O1001");
        assertEquals("去接客", device.text(R.id.orderDetailOrderState));
        assertEquals("望京SOHO T1(望京街10号)", device.text(R.id.orderDetailBeginAddress));
        assertEquals("暂无", device.text(R.id.orderDetailTotalCost));
        // Leaves by the screen's own back button here and by the system back below; both paths
        // must return to the list.
        device.click(R.id.orderDetailBack);

        device.waitForActivity(OrderListActivity.class, 15);
        device.click(R.id.wait_pay_order);
        open("O1002");
        assertEquals("乘客待支付", device.text(R.id.orderDetailOrderState));
        assertEquals("三里屯太古里(三里屯路19号)", device.text(R.id.orderDetailTargetAddress));
        assertEquals("4.8公里", device.text(R.id.orderDetailDistance));
        assertEquals("17分钟", device.text(R.id.orderDetailServiceDuration));
        assertEquals("5.0元", device.text(R.id.orderDetailStopCarCost));
        device.screenshot("9-order-detail");
        device.back();

        device.waitForActivity(OrderListActivity.class, 15);
        device.click(R.id.history_order);
        open("O1004");
        assertEquals("服务完成", device.text(R.id.orderDetailOrderState));
        assertEquals("798艺术区", device.text(R.id.orderDetailTargetAddress));
        // For the finished order the stop-car cost row is hidden entirely, while the
        // awaiting-payment order showed 5.0元.
        assertEquals(View.GONE, device.view(R.id.orderDetailStopCarCostLayout).getVisibility());
    }

    /** 等列表里出现该订单，点它那一行，等详情填好 */
    private void open(String orderId) throws Exception {
        device.waitFor("列表里的 " + orderId, 15, () -> rowOf(orderId) != null);
        // getRefreshableView gives the ListView inside the pull-to-refresh wrapper, which is where
        // the item click is performed.
        ListView list = ((PullToRefreshListView) device.view(R.id.orderListView)).getRefreshableView();
        View row = rowOf(orderId);
        int position = list.getPositionForView(row);
        // Passing the row, its adapter position and that position's id invokes the list's item
        // click listener the way a tap on the row would.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        device.waitForActivity(OrderDetailActivity.class, 15);
        // A visible root alone is not enough; a non-empty order number shows the fetched data has
        // been bound.
        device.waitFor("订单详情", 15, () -> device.view(R.id.orderDatailRootLayout).getVisibility() == View.VISIBLE
                && !device.text(R.id.orderDetailOrderNumber).isEmpty());
    }

    /**
     * Looks only at rows currently laid out, so an order scrolled off screen is not found. Each
     * child is mapped to its adapter position because the child index need not match it. Returns
     * null when nothing matches, which keeps open's wait polling.
     */
    private View rowOf(String orderId) {
        ListView list = ((PullToRefreshListView) device.view(R.id.orderListView)).getRefreshableView();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            Object item = list.getItemAtPosition(list.getPositionForView(row));
            if (item instanceof OrderInfo && orderId.equals(((OrderInfo) item).getOrderId())) {
                return row;
            }
        }
        return null;
    }
}
