/*
 * Lists the driver's commuting-bus orders for a chosen date range, one page of ten rows at a time.
 * On open, the range defaults to the first day of this month through today and the first page
 * loads. The orders list is shared with the adapter: pull-down and the search button clear it and
 * reset to page 1, while pull-up asks for the next page and appends it. Tapping either date opens
 * a calendar dialog, and the picked date is written back into that text view. The next request
 * reads both dates from the text views.
 */
package com.garretor.conveniencecardriver.activities;

import com.garretor.conveniencecardriver.net.ServerConnection;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garretor.conveniencecardriver.R;
import com.garretor.conveniencecardriver.adapter.CommutingOrderListAdapter;
import com.garretor.conveniencecardriver.bean.CommutingOrder;
import com.garretor.conveniencecardriver.bean.QueryResult;
import com.garretor.conveniencecardriver.dialog.WhiteSnowLoadingDialog;
import com.garretor.conveniencecardriver.utils.DateUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.timessquare.CalendarPickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 通勤班车
 */
public class CommutingBusOrderListActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    private PullToRefreshListView commutingBusOrderListView;
    private TextView lmBack;
    private TextView commutingBusTitle;
    private TextView searchBeginTime;
    private TextView searchEndTime;
    private TextView commutingBusSearch;
    /**
     * Snapshots of the starting range texts; getRunningOrder reads the text views instead, so
     * later picks still reach the server.
     */
    private String beginTime;
    private String endTime;
    /**
     * Bounds for the calendar picker, set in initViews.
     */
    private Calendar maxDate;
    private Calendar minDate;
    private WhiteSnowLoadingDialog dialog;
    /**
     * Same list instance the adapter displays; it is changed in place and followed by
     * notifyDataSetChanged.
     */
    List<CommutingOrder> orders = new ArrayList<>();
    CommutingOrderListAdapter adapter;

    private int pageSize = 10;
    /**
     * One-based page number, sent with pageSize on each request.
     */
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commuting_bus);
        initViews();
        setViewListener();
    }

    private void initViews() {
        lmBack = (TextView) findViewById(R.id.lm_back);
        commutingBusTitle = (TextView) findViewById(R.id.commuting_bus_title);
        searchBeginTime = (TextView) findViewById(R.id.search_begin_time);
        searchEndTime = (TextView) findViewById(R.id.search_end_time);
        commutingBusSearch = (TextView) findViewById(R.id.commuting_bus_search);
        commutingBusOrderListView = (PullToRefreshListView) findViewById(R.id.commuting_bus_order_listView);
        commutingBusOrderListView = (PullToRefreshListView) findViewById(R.id.commuting_bus_order_listView);
        configPullToRefreshListView(commutingBusOrderListView);
        setTextViewTypeface(lmBack);
        commutingBusOrderListView.setOnRefreshListener(this);
        adapter = new CommutingOrderListAdapter(this, orders);
        dialog = new WhiteSnowLoadingDialog(this);
        commutingBusOrderListView.setAdapter(adapter);

        /**
         * 日历可选范围：2016-01-01 至明天
         */
        maxDate = Calendar.getInstance();
        // The maximum is tomorrow, at the current time of day.
        maxDate.add(Calendar.DAY_OF_MONTH, 1);
        minDate = Calendar.getInstance();
        // clear() zeroes every field, time of day included, so the minimum is the very start of
        // that day; month 0 in set() is January.
        minDate.clear();
        minDate.set(2016, 0, 1);
        /**
         * 获取本月第一天的时间
         */
        SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        // Keeps the current year and month and moves to day 1, which gives the default start of
        // the range.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.getTime();
        searchBeginTime.setText("" + dateFormater.format(cal.getTime()));
        /**
         * 获取当前日期
         */

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String now_time = formatter.format(new Date());
        searchEndTime.setText(now_time);

        beginTime = searchBeginTime.getText().toString().trim();
        endTime = searchEndTime.getText().toString().trim();
        getRunningOrder();
    }

    private void setViewListener() {
        commutingBusSearch.setOnClickListener(this);
        lmBack.setOnClickListener(this);
        searchBeginTime.setOnClickListener(this);
        searchEndTime.setOnClickListener(this);
    }

    private void configPullToRefreshListView(PullToRefreshListView listView) {
        // BOTH enables the top pull (reload) and the bottom pull (next page).
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        //下拉时的提示文字
        ILoadingLayout topLayout = listView.getLoadingLayoutProxy(true, false);
        topLayout.setLastUpdatedLabel("刚刚");
        topLayout.setPullLabel("下拉可以刷新");
        topLayout.setRefreshingLabel("正在刷新...");
        topLayout.setReleaseLabel("释放可以刷新");
        //上拉时的提示文字
        ILoadingLayout footerLayout = listView.getLoadingLayoutProxy(false, true);
        footerLayout.setLastUpdatedLabel("刚刚");
        footerLayout.setPullLabel("上拉可以加载");
        footerLayout.setRefreshingLabel("正在加载...");
        footerLayout.setReleaseLabel("释放加载更多");
    }

    private void getRunningOrder() {
        dialog.show();
        RequestParams params = new RequestParams(ServerConnection.getCommutingBusOrders);

        params.addHeader("cookie", getCookieInfo(CommutingBusOrderListActivity.this));
        params.addBodyParameter("driverId", getDriverId(CommutingBusOrderListActivity.this));
        params.addParameter("pageSize", pageSize);
        params.addParameter("pageIndex", pageIndex);
        // Dates come straight from the text views; trim removes the trailing space that the
        // picker's format adds.
        params.addBodyParameter("startTime", searchBeginTime.getText().toString().trim());
        params.addBodyParameter("endTime", searchEndTime.getText().toString().trim());

        Log.v("driverId", params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                Log.v("commutingResult", json);
                QueryResult<List<CommutingOrder>> result = new Gson().fromJson(json, new TypeToken<QueryResult<List<CommutingOrder>>>() {
                }.getType());
                // Stops whichever pull indicator started this load.
                commutingBusOrderListView.onRefreshComplete();
                // A short page means no more data. For example, 7 rows with pageSize 10 shows the
                // toast, 10 rows does not, and a null result always shows it.
                if (result.getResult() == null || result.getResult().size() < pageSize) {
                    Toast.makeText(CommutingBusOrderListActivity.this, "只有这么多信息了!", Toast.LENGTH_SHORT).show();
                }
                if (result.getResult() != null) {
                    // Rows are appended. Pull-down and search clear the list before their request,
                    // so only pull-up adds to what is already shown.
                    orders.addAll(result.getResult());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                commutingBusOrderListView.onRefreshComplete();
                // Undoes the pull-up increment so the next pull-up asks for the same page again.
                // For example, a failed page 3 sets pageIndex back to 2 and the next pull requests
                // 3; the value never drops below 1.
                if (pageIndex > 1)
                    pageIndex--;
                Toast.makeText(CommutingBusOrderListActivity.this, "服务器连接异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lm_back:
                finish();
                break;
            case R.id.search_begin_time:
                showTimePicker(searchBeginTime);
                break;
            case R.id.search_end_time:
                showTimePicker(searchEndTime);
                break;
            case R.id.commuting_bus_search:
                // Restarting at page 1 on an empty list keeps rows from the old range out of the
                // new results.
                pageIndex = 1;
                orders.clear();
                adapter.notifyDataSetChanged();
                getRunningOrder();
                break;
        }
    }

    /**
     * 选择时间
     */
    private void showTimePicker(final TextView text) {
        final CalendarPickerView dialogView = (CalendarPickerView) LayoutInflater.from(this)
                .inflate(R.layout.dialog, null, false);

        // An empty field preselects today; otherwise the current text, parsed with the same
        // yyyy-MM-dd pattern, is preselected inside the min/max bounds.
        if (text.getText().toString().equals("")) {
            dialogView.init(minDate.getTime(), maxDate.getTime())
                    .withSelectedDate(new Date());
        } else {
            Date date = DateUtils.getDate(text.getText().toString(), "yyyy-MM-dd");
            dialogView.init(minDate.getTime(), maxDate.getTime())
                    .withSelectedDate(date);
        }
        Dialog alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle("请选择时间")
                .setView(dialogView)
                .setNeutralButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        long selectedTime = dialogView.getSelectedDate().getTime();
                        Date selectedDate = new Date(selectedTime);
                        GregorianCalendar calendar = new GregorianCalendar();
                        calendar.setTime(selectedDate);
                        // The pattern ends in a space, so the stored text carries a trailing space
                        // that getRunningOrder trims off.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd ");
                        String dateText = format.format(calendar.getTime());
                        System.out.println(dateText);
                        text.setText(dateText);
                        dialog.dismiss();
                    }
                })
                .create();
        alertDialog.show();
        //AlertDialog窗口的大小
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // The window is sized after show() to nearly fill the screen: a 1080x1920 display gives
        // 1070x1820 pixels.
        alertDialog.getWindow().setLayout(width - 10, height - 100);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        Log.v("listview", "下拉");
        // A pull-down reloads from page 1 into an emptied list.
        pageIndex = 1;
        orders.clear();
        adapter.notifyDataSetChanged();
        getRunningOrder();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        Log.v("listview", "上拉");
        // A pull-up requests the next page; onError reverts this increment if the request fails.
        pageIndex++;
        getRunningOrder();
    }
}
