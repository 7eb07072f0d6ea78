/*
 * Checks the app's reaction to passenger events pushed by the server. A payment opens the paid
 * screen, whose button leads to the finished order's detail. Each cancellation raises its own
 * notification, which opens a cancel screen for that order. Setup logs in as D0001 and waits for
 * the push link before any event is triggered.
 */
package com.garretor.conveniencecardriver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.garretor.conveniencecardriver.activities.MainActivity;
import com.garretor.conveniencecardriver.activities.OrderCancelActivity;
import com.garretor.conveniencecardriver.activities.OrderDetailActivity;
import com.garretor.conveniencecardriver.activities.UserPaySuccessfulCallBackActivity;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/** 乘客已支付的推送 → 支付成功页；订单取消的推送 → 通知 → 取消页 */
public class PassengerPushTest extends AppTest {

    @Before
    public void home() throws Exception {
        home("D0001");
        waitForPushOnline();
    }

    @Test
    public void paidPushShowsPaidScreenAndOpensFinishedDetail() throws Exception {
        server.payOrder("O1002");
        // The paid amount is read from the server after payment, so the displayed figure is
        // compared with the stored value.
        String paid = JsonParser.parseString(server.orderJson("O1002")).getAsJsonObject().get("realPayTotal").getAsString();

        device.waitForActivity(UserPaySuccessfulCallBackActivity.class, 20);
        assertEquals("国贸大厦(建国门外大街1号)", device.text(R.id.paySuccessfulStartPosition));
        assertEquals("三里屯太古里(三里屯路19号)", device.text(R.id.paySuccessfulEndPosition));
        assertEquals("乘客:钱女士", device.text(R.id.paySuccessfulUserName));
        assertEquals("实际支付:" + paid + "元", device.text(R.id.paySuccessfulRealCost));
        device.screenshot("12-paid");

        device.click(R.id.paySuccessfulLookingOrder);
        device.waitForActivity(OrderDetailActivity.class, 15);
        device.waitFor("订单详情", 15, () -> device.text(R.id.orderDetailOrderState).equals("服务完成"));
        assertEquals("国贸大厦(建国门外大街1号)", device.text(R.id.orderDetailBeginAddress));
        assertEquals("钱女士", device.text(R.id.orderDetailPassengerName));
    }

    private List<Notification> cancelNotifications() {
        // Only notifications whose ticker text is 订单取消通知 count; String.valueOf turns a null ticker
        // into "null", which never matches.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications().stream()
                .filter(n -> "订单取消通知".equals(String.valueOf(n.tickerText))).collect(Collectors.toList());
    }

    @Test
    public void eachCancelNotificationOpensItsOwnOrder() throws Exception {
        device.waitFor("待服务横幅", 15, () -> device.text(R.id.notice_order).equals("您有2个待服务订单"));
        server.cancelOrder("O2001", "行程有变");
        // Waiting after each cancel checks that the second one adds a notification rather than
        // replacing the first.
        device.waitFor("第一条取消通知", 20, () -> cancelNotifications().size() == 1);
        server.cancelOrder("O2002", "航班取消");
        device.waitFor("第二条取消通知", 20, () -> cancelNotifications().size() == 2);
        // 收到取消推送后首页重新查询：已没有待服务订单
        device.waitFor("待服务横幅消失", 15, () -> device.view(R.id.order_layout).getVisibility() == View.GONE);

        // 点每条通知，打开的是各自的订单
        Set<String> shown = new HashSet<>();
        // Sends each notification's intent in turn and collects the detail text, returning to
        // MainActivity before the next one. A screenshot is taken only when the first distinct
        // text is added.
        for (Notification n : cancelNotifications()) {
            n.contentIntent.send();
            device.waitForActivity(OrderCancelActivity.class, 15);
            if (shown.add(device.text(R.id.orderCancelDetail)) && shown.size() == 1) {
                device.screenshot("13-order-cancel");
            }
            device.back();
            device.waitForActivity(MainActivity.class, 15);
        }
        // A set of two distinct texts shows that the two notifications opened different orders;
        // had both opened the same order, the set would hold a single text.
        assertEquals(new HashSet<>(Arrays.asList(
                "您刚刚接到的,预约用车订单从望京SOHO T3(阜通东大街)到北京西站(莲花池东路118号),已被乘客取消,取消原因:行程有变.",
                "您刚刚接到的,送机订单从金融街购物中心(金城坊街2号)到首都机场T3航站楼,已被乘客取消,取消原因:航班取消.")), shown);
        // O2002 ends in state OS00009 on the server.
        assertEquals("OS00009", JsonParser.parseString(server.orderJson("O2002")).getAsJsonObject().get("orderState").getAsString());
    }
}
