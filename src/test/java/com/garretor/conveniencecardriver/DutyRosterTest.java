/*
 * Checks the duty roster month view, a leave request and its cancellation for driver D0001. The
 * month view is drawn by hand, so the test finds a day by recomputing the cell geometry in cell,
 * taps it with tapDay and reads the drawn dot colour with mark from a bitmap render. records and
 * rowOf read the leave list through its ListView, skipping header and footer items, so assertions
 * can use both the bean data and the rows on screen. The leave day avoids the seeded pending and
 * approved days, and the test is skipped when the month has no day left.
 */
package com.garretor.conveniencecardriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garretor.conveniencecardriver.activities.CheckLeaveActivity;
import com.garretor.conveniencecardriver.activities.OrderDutyAcivity;
import com.garretor.conveniencecardriver.bean.CheckLeaveRecord;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Assume;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** 排班、请假、请假记录与取消 */
public class DutyRosterTest extends AppTest {

    /**
     * Dot colours for work and rest days; mark returns a packed ARGB int, so these compare
     * directly.
     */
    private static final int WORK = Color.parseColor("#FF9800");
    private static final int REST = Color.parseColor("#4CAF50");

    @Test
    public void rosterLeaveRecordsAndCancel() throws Exception {
        Calendar now = Calendar.getInstance();
        int today = now.get(Calendar.DAY_OF_MONTH);
        int last = now.getActualMaximum(Calendar.DAY_OF_MONTH);
        // 种子数据在 today+5 已有待审核、today+9 已有批准的请假
        int leaveDay = today + 1;
        while (leaveDay == today + 5 || leaveDay == today + 9) {
            leaveDay++;
        }
        // Assume skips instead of failing when the chosen day is past month end, e.g. on the 31st
        // of a 31-day month leaveDay is 32.
        Assume.assumeTrue("本月已没有可请假的日子", leaveDay <= last);

        home("D0001");
        device.click(R.id.mine);
        device.click(R.id.mine_order_duty);
        device.waitForActivity(OrderDutyAcivity.class, 15);

        // 排班：周一至周五上班（橙），周末休（绿），已批准请假的日子休
        View calendar = device.view(R.id.circleMonthView);
        // First Monday and first Sunday of this month, a work day and a rest day in the roster.
        int monday = firstDay(Calendar.MONDAY);
        int sunday = firstDay(Calendar.SUNDAY);
        // The roster loads asynchronously and the dots are drawn only after that, so the first
        // colour check is awaited.
        device.waitFor("排班标记", 15, () -> mark(calendar, monday) == WORK);
        assertEquals(REST, mark(calendar, sunday));
        // Only checked when today+9 is still in this month, because cell maps days of the current
        // month only.
        if (today + 9 <= last) {
            assertEquals(REST, mark(calendar, today + 9));
        }
        device.screenshot("21-duty-roster");

        // 今天不能请假：按钮不可点
        tapDay(calendar, today);
        // Tapping today gives the no-leave-record text; the tap below must open nothing, shown by
        // the latest dialog staying the same object.
        assertEquals("没有请假记录", device.text(R.id.ask_for_leave));
        Dialog before = ShadowDialog.getLatestDialog();
        device.tap(device.view(R.id.ask_for_leave), 5, 5);
        assertSame(before, ShadowDialog.getLatestDialog());

        tapDay(calendar, leaveDay);
        assertEquals("申请请假", device.text(R.id.ask_for_leave));
        device.click(R.id.ask_for_leave);
        assertEquals("提示", device.text(R.id.dialog_title));
        assertEquals("请输入您请假的原因...", ((TextView) device.view(R.id.driveraddress_et)).getHint().toString());
        device.type(R.id.driveraddress_et, "家里装修");
        device.click(R.id.sure_add);
        device.waitFor("请假已提交", 15, () -> "请假申请已提交，请等待审核".equals(toast()));

        // 请假记录：后台只多了一条，带着原因
        device.click(R.id.check_leave);
        device.waitForActivity(CheckLeaveActivity.class, 15);
        // The new request is the fifth record once the list has loaded.
        device.waitFor("请假记录", 15, () -> records().size() == 5);
        // Record dates are yyyy-MM-dd; dayOfMonth keeps this month and year.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(dayOfMonth(leaveDay).getTime());
        // The newest request is expected at the top of the list.
        CheckLeaveRecord mine = records().get(0);
        assertEquals("家里装修", mine.getDriverLeaveReason());
        assertEquals(day, mine.getScheduleDate());
        assertEquals("LAS0001", mine.getDriverLeaveApplyState());
        // Counting the reason proves one request was added, not two.
        int withReason = 0;
        for (CheckLeaveRecord r : records()) {
            withReason += "家里装修".equals(r.getDriverLeaveReason()) ? 1 : 0;
        }
        assertEquals(1, withReason);

        // 滑动后复用的行：待审核的有取消按钮，已批准、已取消的没有
        ListView list = list();
        // Scrolling down and back makes the list recycle row views, so checkRow sees reused rows
        // rather than only fresh ones.
        device.swipe(list, -300);
        device.swipe(list, 300);
        for (int i = 0; i < list.getChildCount(); i++) {
            checkRow(list.getChildAt(i));
        }
        View approvedRow = rowOf("LAS0002");
        int pending = records().indexOf(mine);
        // Binds the pending record into the approved row's view; the position adds the header
        // count because list positions include the header. The cancel button must come back
        // VISIBLE, so reuse cannot leave it GONE.
        View rebound = list.getAdapter().getView(pending + list.getHeaderViewsCount(), approvedRow, list);
        assertEquals("待审核", ((TextView) rebound.findViewById(R.id.state_fro_leave)).getText().toString());
        assertEquals(View.VISIBLE, rebound.findViewById(R.id.cancle_leave).getVisibility());
        ((android.widget.BaseAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        // The notify above rebinds every row, so the approved row no longer shows the pending
        // record bound into it by hand.
        device.run(200);
        device.screenshot("21-leave-records");

        // 取消刚才的请假
        rowOf(mine.getDriverLeaveId()).findViewById(R.id.cancle_leave).performClick();
        device.run(200);
        assertEquals("请输入您取消的原因...", ((TextView) device.view(R.id.driveraddress_et)).getHint().toString());
        device.type(R.id.driveraddress_et, "装修推迟");
        device.click(R.id.sure_add);
        device.waitFor("取消成功", 15, () -> "取消成功".equals(toast()));
        // Waits until the refreshed list shows LAS0004 on the first record, the state whose row
        // reads 已取消 below.
        device.waitFor("记录刷新", 15, () -> "LAS0004".equals(records().get(0).getDriverLeaveApplyState()));
        View row = rowOf(mine.getDriverLeaveId());
        assertEquals("已取消", ((TextView) row.findViewById(R.id.state_fro_leave)).getText().toString());
        assertEquals("取消原因:装修推迟", ((TextView) row.findViewById(R.id.cancelLeaveReason)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.cancle_leave).getVisibility());
    }

    /**
     * Skips rows without a state view, such as header and footer rows. Pending rows must show the
     * cancel button, approved or cancelled rows must hide it, and other states are not checked;
     * the state text is the failure message.
     */
    private static void checkRow(View row) {
        TextView state = row.findViewById(R.id.state_fro_leave);
        if (state == null) {
            return;
        }
        String s = state.getText().toString();
        int cancel = row.findViewById(R.id.cancle_leave).getVisibility();
        if ("待审核".equals(s)) {
            assertEquals(s, View.VISIBLE, cancel);
        } else if ("已批准".equals(s) || "已取消".equals(s)) {
            assertEquals(s, View.GONE, cancel);
        }
    }

    private ListView list() {
        return ((PullToRefreshListView) device.view(R.id.check_record)).getRefreshableView();
    }

    /**
     * Walks every adapter position, headers included, and keeps only the CheckLeaveRecord items,
     * in list order.
     */
    private List<CheckLeaveRecord> records() {
        List<CheckLeaveRecord> all = new ArrayList<>();
        ListView list = list();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof CheckLeaveRecord) {
                all.add((CheckLeaveRecord) list.getItemAtPosition(i));
            }
        }
        return all;
    }

    /** 显示着的一行，按请假编号或状态找 */
    private View rowOf(String idOrState) {
        // Looks only at rows on screen, mapping each child to its item with getPositionForView;
        // the first row matching the id or the state wins, and a row scrolled out of view fails
        // the test.
        ListView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getItemAtPosition(list.getPositionForView(list.getChildAt(i)));
            if (item instanceof CheckLeaveRecord && (idOrState.equals(((CheckLeaveRecord) item).getDriverLeaveId())
                    || idOrState.equals(((CheckLeaveRecord) item).getDriverLeaveApplyState()))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("没有显示 " + idOrState);
    }

    private static Calendar dayOfMonth(int day) {
        // Only the day of month is changed; the time of day stays at now.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, day);
        return c;
    }

    /**
     * Returns the first day of this month on that weekday; it ends within seven steps, since any
     * seven days in a row hold every weekday.
     */
    private static int firstDay(int weekday) {
        for (int d = 1; ; d++) {
            if (dayOfMonth(d).get(Calendar.DAY_OF_WEEK) == weekday) {
                return d;
            }
        }
    }

    /** 月历上该日格子的中心与圆半径（与月历控件的画法一致：标题两行各 40dp，7 列） */
    private static float[] cell(View calendar, int day) {
        float density = calendar.getResources().getDisplayMetrics().density;
        // first is the column of day 1 with Sunday as column 0. Example: a 31-day month starting
        // on a Wednesday gives first 3, rows (3+31+6)/7 = 5, and day 15 gives index 17, column 3,
        // row 2.
        int first = dayOfMonth(1).get(Calendar.DAY_OF_WEEK) - 1;
        int days = dayOfMonth(1).getActualMaximum(Calendar.DAY_OF_MONTH);
        int rows = (first + days + 6) / 7;
        // The two 40 dp header rows are taken off the height before it is split among the week
        // rows.
        float header = 40 * density;
        float cw = calendar.getWidth() / 7f;
        float ch = (calendar.getHeight() - 2 * header) / rows;
        int index = first + day - 1;
        return new float[]{cw * (index % 7) + cw / 2, 2 * header + ch * (index / 7) + ch / 2, Math.min(cw, ch) / 2 - 2 * density};
    }

    /** 该日格子里圆点的颜色（取圆内、数字左边的一点） */
    private static int mark(View calendar, int day) {
        // Renders the whole view into a bitmap, then samples 0.7 radius left of the cell centre:
        // inside the dot but clear of the day number.
        Bitmap bitmap = Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(), Bitmap.Config.ARGB_8888);
        calendar.draw(new Canvas(bitmap));
        float[] c = cell(calendar, day);
        return bitmap.getPixel((int) (c[0] - c[2] * 0.7f), (int) c[1]);
    }

    private void tapDay(View calendar, int day) throws Exception {
        // Taps the centre of the day's cell.
        float[] c = cell(calendar, day);
        device.tap(calendar, c[0], c[1]);
    }
}
