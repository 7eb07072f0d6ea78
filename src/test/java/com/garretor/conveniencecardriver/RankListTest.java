/*
 * Drives the rank-list screen from the "mine" tab and checks its three tabs against figures
 * recomputed from the seeded server orders. A second test checks that a pull-to-refresh on a list
 * that never loaded still finishes. In the first test one index picks the tab title, the period
 * prefix and the pager page together, so the three arrays must stay in the same order. page
 * reaches a tab's fragment view through the pager adapter. seededOrders supplies the fixed order
 * ids that the expected count and total are summed over.
 */
package com.garretor.conveniencecardriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garretor.conveniencecardriver.activities.RankListActivity;
import com.garretor.conveniencecardriver.bean.RankInfo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** 排行榜：上月、当月、当日，由后台按已完成订单计算 */
public class RankListTest extends AppTest {

    @Test
    public void threeTabsRankFinishedOrders() throws Exception {
        home("D0001");
        device.click(R.id.mine);
        device.click(R.id.mine_rank_list);
        device.waitForActivity(RankListActivity.class, 15);

        // Last month's "yyyy-MM" is taken from this value. The day is pinned to the 1st before the
        // month is subtracted.
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.set(Calendar.DAY_OF_MONTH, 1);
        lastMonth.add(Calendar.MONTH, -1);
        // A "yyyy-MM" prefix matches any end time in that month, while "yyyy-MM-dd" matches only
        // today. An order that ended today therefore counts in both the second and the third tab.
        String[] periods = {
                new SimpleDateFormat("yyyy-MM").format(lastMonth.getTime()),
                new SimpleDateFormat("yyyy-MM").format(new java.util.Date()),
                new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())};
        String[] titles = {"上月", "当月", "当日"};
        TabLayout tabs = device.view(R.id.rTabLayout);
        ViewPager pager = device.view(R.id.mViewPager);
        for (int tab = 0; tab < 3; tab++) {
            assertEquals(titles[tab], tabs.getTabAt(tab).getText().toString());
            ((ViewGroup) tabs.getChildAt(0)).getChildAt(tab).performClick();
            device.run(300);
            assertEquals(tab, pager.getCurrentItem());
            final View page = page(tab);
            // The mine_rank field still showing "--" is taken to mean the page's data has not
            // arrived yet.
            device.waitFor(titles[tab] + "的排名", 15, () -> !"--".equals(text(page, R.id.mine_rank)));

            // 我的订单数和营业额：该时段内结束服务的已完成订单
            int count = 0;
            float total = 0;
            // The expected figures are rebuilt from the server's own JSON for each seeded order.
            // An order counts only if all three hold: it belongs to D0001, it has the state code
            // filtered on here, and its endServiceTime starts with this tab's period.
            for (String id : seededOrders()) {
                JsonObject o = JsonParser.parseString(server.orderJson(id)).getAsJsonObject();
                if (o.get("driverId").getAsString().equals("D0001") && o.get("orderState").getAsString().equals("OS00008")
                        && o.get("endServiceTime").getAsString().startsWith(periods[tab])) {
                    count++;
                    total += o.get("realCostTotal").getAsFloat();
                }
            }
            assertEquals(titles[tab], String.valueOf(count), text(page, R.id.mine_ordercounts));
            // The 0.01 tolerance absorbs float rounding between the summed realCostTotal values
            // and the number parsed back from the text.
            assertEquals(titles[tab], total, Float.parseFloat(text(page, R.id.mine_totalcost)), 0.01f);

            // 榜单按营业额从高到低，名次连续，末行是“我”
            ListView list = ((PullToRefreshListView) page.findViewById(R.id.orderListView)).getRefreshableView();
            // The pull-to-refresh list may add header or footer views, so these are left out of
            // the row count. Every position below is shifted by getHeaderViewsCount.
            int rows = list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
            // The last data row must be the driver's own entry, and its rank must equal the rank
            // shown at the top of the page.
            RankInfo last = (RankInfo) list.getItemAtPosition(list.getHeaderViewsCount() + rows - 1);
            assertEquals("我", last.getDriverName());
            assertEquals(text(page, R.id.mine_rank), String.valueOf(last.getNum()));
            // Consecutive pairs are compared up to the row before "我". With rows = 5, i runs from
            // 1 to 3. Rows 0 and 1, 1 and 2, then 2 and 3 are compared, and row i-1 must carry
            // rank i.
            for (int i = 1; i < rows - 1; i++) {
                RankInfo a = (RankInfo) list.getItemAtPosition(list.getHeaderViewsCount() + i - 1);
                RankInfo b = (RankInfo) list.getItemAtPosition(list.getHeaderViewsCount() + i);
                assertEquals(i, a.getNum());
                assertTrue(a.getCostTotal() >= b.getCostTotal());
            }
            if (tab == 1) {
                // The order and ranking checks only mean something with several rows, so the
                // current-month tab must have at least three.
                assertTrue("当月有多位司机上榜", rows >= 3);
                device.screenshot("20-rank-list");
            }
        }
    }

    /** 榜单没取到（断网）时下拉刷新：提示，刷新照常结束 */
    @Test
    public void pullingAnUnloadedRankListEnds() throws Exception {
        openFromMineOffline(R.id.mine_rank_list, RankListActivity.class);
        PullToRefreshListView list = (PullToRefreshListView) page(0).findViewById(R.id.orderListView);
        // 手指从列表顶上一直往下拉到列表外
        long t = android.os.SystemClock.uptimeMillis();
        // The finger goes down 10 px from the list's top. Ten moves of 50 px every 30 ms reach y =
        // 510 after 300 ms, and the finger lifts at 600 ms.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 10, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, 160, 10 + i * 50, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 160, 510, 0));
        // A refresh must start on release. The wait that follows then shows it also ends, even
        // though the list's data was never fetched.
        assertTrue(list.isRefreshing());
        device.waitFor("刷新结束", 10, () -> !list.isRefreshing());
        // serverUp is called after the offline check.
        serverUp();
    }

    /** 第 tab 页（榜单碎片）的视图 */
    private View page(int tab) {
        ViewPager pager = device.view(R.id.mViewPager);
        // The cast assumes the pager's adapter is a FragmentPagerAdapter. The view is read from
        // the fragment returned for that position.
        return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** 种子数据里的订单号 */
    private static java.util.List<String> seededOrders() {
        java.util.List<String> ids = new java.util.ArrayList<>();
        // The ranges are inclusive, so the list holds 15 + 6 + 5 + 3 = 29 ids: O1001 to O1015,
        // O2001 to O2006, O3001 to O3005 and O4001 to O4003.
        int[][] ranges = {{1001, 1015}, {2001, 2006}, {3001, 3005}, {4001, 4003}};
        for (int[] r : ranges) {
            for (int i = r[0]; i <= r[1]; i++) {
                ids.add("O" + i);
            }
        }
        return ids;
    }
}
