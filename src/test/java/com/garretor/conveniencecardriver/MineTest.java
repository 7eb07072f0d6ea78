/*
 * Exercises the Mine tab through UI clicks. After each duty change it checks the driver state the
 * server stores, which of the four duty buttons is visible, and whether UploadLocationService is
 * running. The other tests cover the refusals for a driver with a running order, and an off-duty
 * reply that arrives after the home screen was left.
 */
package com.garretor.conveniencecardriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.garretor.conveniencecardriver.activities.CommutingBusOrderListActivity;
import com.garretor.conveniencecardriver.activities.OrderDutyAcivity;
import com.garretor.conveniencecardriver.activities.OrderListActivity;
import com.garretor.conveniencecardriver.activities.RankListActivity;
import com.garretor.conveniencecardriver.activities.RechargeActivity;
import com.garretor.conveniencecardriver.activities.SettingActivity;
import com.garretor.conveniencecardriver.service.UploadLocationService;

import org.junit.Test;

/** 我的：司机信息，上班、休息、结束休息、下班（服务器状态随之改变），各功能入口 */
public class MineTest extends AppTest {

    @Test
    public void dutyCycleAndEntries() throws Exception {
        home("D0003");
        device.click(R.id.mine);
        device.waitFor("司机姓名", 15, () -> "王丽".equals(device.text(R.id.deiverName)));
        assertEquals("GH0003", device.text(R.id.deiverNumber));
        assertShown(R.id.driverStatus);

        device.click(R.id.driverStatus);
        // Both conditions are awaited because the server state and the button swap are separate
        // effects, and either one alone could be seen before the other.
        device.waitFor("上班", 15, () -> "DS00002".equals(server.driverState("D0003")) && shown(R.id.go_rest));
        assertShown(R.id.go_rest, R.id.off_work);
        assertNotNull(device.service(UploadLocationService.class));

        device.click(R.id.go_rest);
        device.waitFor("休息", 15, () -> "DS00007".equals(server.driverState("D0003")) && shown(R.id.stop_rest));
        assertShown(R.id.stop_rest, R.id.off_work);
        device.screenshot("7-mine");

        device.click(R.id.stop_rest);
        device.waitFor("结束休息", 15, () -> "DS00002".equals(server.driverState("D0003")) && shown(R.id.go_rest));
        assertShown(R.id.go_rest, R.id.off_work);

        device.click(R.id.off_work);
        device.waitFor("下班", 15, () -> "DS00001".equals(server.driverState("D0003")) && shown(R.id.driverStatus));
        assertShown(R.id.driverStatus);
        // Gives the app a moment to stop the upload service before its absence is checked.
        device.run(200);
        assertNull(device.service(UploadLocationService.class));

        // Two entries open OrderListActivity; opens checks only the class, not which list is
        // shown.
        opens(R.id.driverHistoryOrder, OrderListActivity.class);
        opens(R.id.driverAppointmentOrder, OrderListActivity.class);
        opens(R.id.commuting_bus_history_order, CommutingBusOrderListActivity.class);
        opens(R.id.driverRecharge, RechargeActivity.class);
        opens(R.id.mine_rank_list, RankListActivity.class);
        opens(R.id.mine_order_duty, OrderDutyAcivity.class);
        opens(R.id.driverSetting, SettingActivity.class);
    }

    /** 有服务中订单的司机不能下班、休息，也不能注销 */
    @Test
    public void aDriverWithARunningOrderCannotGoOffDutyRestOrLogOut() throws Exception {
        home("D0001");
        device.click(R.id.mine);
        device.waitFor("下班按钮", 15, () -> shown(R.id.off_work));
        device.click(R.id.off_work);
        device.waitFor("不能下班的提示", 15, () -> "您还有服务中的订单".equals(toast()));
        // Both refusals show the same toast text, so the record is cleared so that the second wait
        // needs a new toast rather than the first one.
        org.robolectric.shadows.ShadowToast.reset();
        device.click(R.id.go_rest);
        device.waitFor("不能休息的提示", 15, () -> "您还有服务中的订单".equals(toast()));
        assertShown(R.id.go_rest, R.id.off_work);
        // The refusals leave the stored state at DS00004.
        assertEquals("DS00004", server.driverState("D0001"));

        device.click(R.id.driverSetting);
        device.waitForActivity(SettingActivity.class, 10);
        device.click(R.id.userInfoCancelAccount);
        device.waitFor("不能注销的提示", 15, () -> "您还没有下班或还有未完成的订单，不能注销".equals(toast()));
        android.app.Dialog refused = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The dialog text ends with "!" while the toast text does not.
        assertEquals("您还没有下班或还有未完成的订单，不能注销!",
                org.robolectric.Shadows.shadowOf((android.app.AlertDialog) refused).getMessage().toString());
        // The driver id is still stored in ApplicationVariable, so the account was not logged out.
        assertEquals("D0001", app.getSharedPreferences("ApplicationVariable", Context.MODE_PRIVATE).getString("driverId", null));
    }

    /** 点了下班，按返回关掉等待框并离开首页，之后应答才到：上传位置服务照样停下 */
    @Test
    public void offDutyAnsweredAfterLeavingHomeStopsUpload() throws Exception {
        home("D0003");
        device.click(R.id.mine);
        device.waitFor("司机信息", 15, () -> "王丽".equals(device.text(R.id.deiverName)));
        device.click(R.id.driverStatus);
        device.waitFor("上班", 15, () -> "DS00002".equals(server.driverState("D0003")) && shown(R.id.off_work));
        assertNotNull(device.service(UploadLocationService.class));

        device.view(R.id.off_work).performClick();
        // The off-duty request stays in flight while its dialog is dismissed and the screen is
        // left, so the reply is handled with no home screen in front.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().onBackPressed();
        device.leaveNow();
        device.waitFor("下班", 15, () -> "DS00001".equals(server.driverState("D0003")));
        device.run(1000);
        assertNull(device.service(UploadLocationService.class));
    }

    /**
     * Remembers the current top activity, clicks the entry and waits for the given screen, then
     * goes back. It requires that the same activity is on top again and that the opened screen is
     * finishing.
     */
    private void opens(int entry, Class<? extends Activity> screen) throws Exception {
        Activity main = device.top();
        device.click(entry);
        Activity opened = device.waitForActivity(screen, 10);
        device.run(500);
        device.back();
        device.waitFor("返回首页", 10, () -> device.top() == main);
        assertEquals(true, opened.isFinishing());
    }

    private boolean shown(int id) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both count as hidden.
        return device.view(id).getVisibility() == View.VISIBLE;
    }

    /** 这几个按钮显示，其余上下班按钮隐藏 */
    private void assertShown(int... ids) {
        // Each of the four duty buttons must be visible exactly when its id is passed. For
        // assertShown(go_rest, off_work), driverStatus and stop_rest must be hidden. The resource
        // entry name labels any failure.
        for (int button : new int[]{R.id.driverStatus, R.id.go_rest, R.id.stop_rest, R.id.off_work}) {
            boolean expected = false;
            for (int id : ids) {
                expected |= id == button;
            }
            assertEquals(app.getResources().getResourceEntryName(button), expected, shown(button));
        }
    }
}
