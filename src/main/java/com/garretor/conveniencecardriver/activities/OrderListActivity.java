/*
 * Lists a driver's orders of one order type, passed in as the "orderType" extra, under three tabs:
 * running, waiting for payment and history. Each tab posts the cookie, driver id, pageIndex and
 * pageSize to a URL chosen by requestOrderListUrlWithOrderType. parseOrderListInfo either replaces
 * or extends mList, the list the adapter displays, depending on isPullUp. Only the history tab
 * turns pull-to-refresh on, so both pull callbacks always request history pages. Tapping a row
 * opens the order detail, and adapter callbacks let the driver report a passenger as picked up,
 * which moves on to ProcessingActivity, or dial the passenger.
 */
package com.garretor.conveniencecardriver.activities;

import com.garretor.conveniencecardriver.net.ServerConnection;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garretor.conveniencecardriver.R;
import com.garretor.conveniencecardriver.adapter.OrderListAdapter;
import com.garretor.conveniencecardriver.bean.OrderInfo;
import com.garretor.conveniencecardriver.bean.QueryResult;
import com.garretor.conveniencecardriver.constants.AppConstans;
import com.garretor.conveniencecardriver.utils.CodeUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OrderListActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener, OrderListAdapter.CarryPasseagerListener {

    private TextView orderListBack;
    private TextView orderListTitle;
    private PullToRefreshListView orderListView;

    /**
     * The adapter holds this same list object, so it is only ever cleared or added to in place and
     * then notified; assigning a new list would leave the adapter showing the old one.
     */
    private List<OrderInfo> mList = new ArrayList<OrderInfo>();
    private int orderType;
    private OrderListAdapter adapter;

    private RelativeLayout running_order, history_order, wait_pay_order;
    private TextView run_left, run_message, history_right, history_message, wait_pay_right, wait_pay_message;
    private ProgressDialog dialog;
    /**
     * Records the active tab and is passed to the detail screen; the three constants below also
     * select which URL is requested.
     */
    private int runflag = runningOrderList;
    public static final int runningOrderList = 0;
    public static final int waitPayOrderList = 1;
    public static final int historyOrderList = 2;
    /**
     * 1-based page number; reset to 1 on every tab switch and every pull-down.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * False means the next response replaces mList; true means it is appended.
     */
    private boolean isPullUp = false;
    private LinearLayout bg_listview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        // Created first because initData issues a request that shows this dialog.
        dialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        initViews();
        initEvent();
        initData();
    }

    /**
     * initData
     */
    private void initData() {
        // Falls back to ImmediatelyOrderType when the extra is missing.
        orderType = getIntent().getIntExtra("orderType", AppConstans.ImmediatelyOrderType);
        adapter = new OrderListAdapter(this, mList,this);
        orderListView.setAdapter(adapter);
        orderListView.setOnRefreshListener(this);
        setActivityTitleAndListViewMode(orderType);
        // Overrides the BOTH mode set in configPullToRefreshListView, because the screen opens on
        // the running tab, where pulling is off.
        orderListView.setMode(PullToRefreshBase.Mode.DISABLED);
        setRunningState();
        // isPullUp was reset to false in initViews, so this first response replaces the list.
        requestOrderListUrlWithOrderType(orderType, runningOrderList); //加载数据
    }

    /**
     * 设置Activity的title
     *
     * @param orderType
     */
    private void setActivityTitleAndListViewMode(int orderType) {
        // Order types without a case leave the title as the layout sets it.
        switch (orderType) {

            case AppConstans.ImmediatelyOrderType:
                orderListTitle.setText("立即订单"); //设置Activity的标题
                break;
            case AppConstans.AppointmentOrderType: // 1为预约订单
                orderListTitle.setText("预约订单");
                break;
            case AppConstans.DailyRentOrderType: // 2为日租/半日租订单
                orderListTitle.setText("日租/半日租订单");
                break;
            case 3: //3为接送机订单
                orderListTitle.setText("接送机订单");
                break;
            default:
                break;
        }

    }

    /**
     * 解析订单列表数据
     *
     * @param json
     */
    private void parseOrderListInfo(String json) {
        Gson gson = new Gson();
        // The TypeToken keeps the generic List<OrderInfo> type so Gson builds OrderInfo objects
        // instead of plain maps.
        QueryResult<List<OrderInfo>> result = gson.fromJson(json, new TypeToken<QueryResult<List<OrderInfo>>>() {
        }.getType());

        // Gson returns null for an empty response body, which lands here.
        if (result == null) { //判断result是否为空
            Toast.makeText(OrderListActivity.this, "查询失败", Toast.LENGTH_SHORT).show();
        } else if (result.isSuccess()) { //判断result是否有结果

            // Example: after page 1 loads 10 orders, a pull-up loads page 2 with isPullUp true and
            // appends its 10 orders, giving 20; a pull-down clears first and shows only page 1
            // again.
            if (!isPullUp) { //下拉刷新清空集合数据
                mList.clear();
            }
            mList.addAll(result.getResult());
            adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(OrderListActivity.this, CodeUtils.getMessageWithCode(OrderListActivity.this, result.getExceptionMessage()), Toast.LENGTH_SHORT).show();
            // Notifies even on failure so the list reflects the clear done by the tab switch.
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * initEvent
     */
    private void initEvent() {

        orderListBack.setOnClickListener(this);
        orderListView.setOnRefreshListener(this);
        orderListView.setOnItemClickListener(this);

        running_order.setOnClickListener(this);
        history_order.setOnClickListener(this);
        wait_pay_order.setOnClickListener(this);
    }

    /**
     * initViews
     */
    private void initViews() {
        bg_listview = (LinearLayout) findViewById(R.id.orderlistview_bg);
        orderListBack = (TextView) findViewById(R.id.orderListBack);
        setTextViewTypeface(orderListBack);
        orderListTitle = (TextView) findViewById(R.id.orderListTitle);
        orderListView = (PullToRefreshListView) findViewById(R.id.orderListView);

        configPullToRefreshListView(orderListView);
        running_order = (RelativeLayout) findViewById(R.id.running_order);
        run_left = (TextView) findViewById(R.id.run_left);
        run_message = (TextView) findViewById(R.id.run_message);
        history_order = (RelativeLayout) findViewById(R.id.history_order);
        history_right = (TextView) findViewById(R.id.history_right);
        history_message = (TextView) findViewById(R.id.history_message);
        wait_pay_order = (RelativeLayout) findViewById(R.id.wait_pay_order);
        wait_pay_right = (TextView) findViewById(R.id.wait_pay_right);
        wait_pay_message = (TextView) findViewById(R.id.wait_pay_message);
        // Starting state: first page, replace mode, empty list.
        isPullUp = false;
        pageIndex = 1;
        mList.clear();
    }


    /**
     * 设置运营中
     */
    private void setRunningState() {
        // Each of the three tab-state methods shows only its own tab's marker and colors its text
        // with color_1, and turns the other two tabs to color_2.
        run_left.setVisibility(View.VISIBLE);
        run_message.setTextColor(getResources().getColor(R.color.color_1));
        history_right.setVisibility(View.GONE);
        history_message.setTextColor(getResources().getColor(R.color.color_2));
        wait_pay_right.setVisibility(View.GONE);
        wait_pay_message.setTextColor(getResources().getColor(R.color.color_2));

    }

    /**
     * 设置历史完成
     */
    private void setHistoryState() {
        run_left.setVisibility(View.GONE);
        run_message.setTextColor(getResources().getColor(R.color.color_2));
        history_right.setVisibility(View.VISIBLE);
        history_message.setTextColor(getResources().getColor(R.color.color_1));
        wait_pay_right.setVisibility(View.GONE);
        wait_pay_message.setTextColor(getResources().getColor(R.color.color_2));

    }

    /**
     * 设置待付款
     */
    private void setWaitPayState() {
        run_left.setVisibility(View.GONE);
        run_message.setTextColor(getResources().getColor(R.color.color_2));
        history_right.setVisibility(View.GONE);
        history_message.setTextColor(getResources().getColor(R.color.color_2));
        wait_pay_right.setVisibility(View.VISIBLE);
        wait_pay_message.setTextColor(getResources().getColor(R.color.color_1));
    }

    /**
     * 设置PullToRefreshListView刷新模型以及显示内容
     *
     * @param listView
     */
    private void configPullToRefreshListView(PullToRefreshListView listView) {
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // The (true, false) proxy changes only the header labels and the (false, true) proxy only
        // the footer labels.
        ILoadingLayout topLayout = listView.getLoadingLayoutProxy(true, false);
        topLayout.setLastUpdatedLabel("刚刚");
        topLayout.setPullLabel("下拉可以刷新");
        topLayout.setRefreshingLabel("正在刷新...");
        topLayout.setReleaseLabel("释放可以刷新");

        ILoadingLayout footerLayout = listView.getLoadingLayoutProxy(false, true);
        footerLayout.setLastUpdatedLabel("刚刚");
        footerLayout.setPullLabel("上拉可以加载");
        footerLayout.setRefreshingLabel("正在加载...");
        footerLayout.setReleaseLabel("释放加载更多");

    }

    /**
     * 分页加载订单列表
     *
     * @param orderListUrl
     */
    private void getOrderListWithPage(String orderListUrl) {
        dialog.setMessage("正在连接服务器，请稍后...");
        dialog.setCanceledOnTouchOutside(false);
        // Back can close the dialog but a touch outside cannot; closing it does not stop the
        // request.
        dialog.setCancelable(true);
        dialog.show();
        RequestParams params = new RequestParams(orderListUrl);
        params.addHeader("cookie", getCookieInfo(OrderListActivity.this));
        params.addBodyParameter("driverId", getDriverId(this));
        params.addBodyParameter("pageIndex", String.valueOf(pageIndex));
        params.addBodyParameter("pageSize", String.valueOf(pageSize));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String info) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Ends the pull indicator in both callbacks; without this the header or footer
                // would stay in its refreshing state.
                orderListView.onRefreshComplete();
                parseOrderListInfo(info);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                orderListView.onRefreshComplete();
                // The page that failed is given back: if loading page 3 fails, pageIndex returns
                // to 2, so the next pull-up asks for page 3 again. Page 1 is never decremented.
                if (pageIndex > 1) { //这一页没有取到，下次上拉再取它
                    pageIndex--;
                }
                showToast("服务器连接异常");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.orderListBack: //左上角的返回按钮
                this.finish();
                break;
            case R.id.running_order: //运营中
                // Each tab click sets the pull mode, records runflag, resets to page 1, and clears
                // and notifies at once so the previous tab's rows vanish before the new response
                // arrives.
                setRunningState();
                orderListView.setMode(PullToRefreshBase.Mode.DISABLED);
                runflag = runningOrderList;
                pageIndex = 1;
                mList.clear();
                adapter.notifyDataSetChanged();
                requestOrderListUrlWithOrderType(orderType, runningOrderList);
                break;
            case R.id.wait_pay_order: //待付款
                orderListView.setMode(PullToRefreshBase.Mode.DISABLED);
                runflag = waitPayOrderList;
                pageIndex = 1;
                mList.clear();
                adapter.notifyDataSetChanged();
                setWaitPayState();
                requestOrderListUrlWithOrderType(orderType, waitPayOrderList);
                break;
            case R.id.history_order: //历史完成
                // Only the history tab allows pulling both ways, for paging.
                orderListView.setMode(PullToRefreshBase.Mode.BOTH);
                runflag = historyOrderList;
                pageIndex = 1;
                mList.clear();
                adapter.notifyDataSetChanged();
                setHistoryState();
                requestOrderListUrlWithOrderType(orderType, historyOrderList);
                break;
            default:
                break;
        }
    }

    /**
     * 根据不同的orderType请求不同的Url就获取数据
     *
     * @param orderType
     * @param orderState
     */
    private void requestOrderListUrlWithOrderType(int orderType, int orderState) {
        // Only immediate and appointment orders are fetched; for other order types the list stays
        // empty and the adapter flag is not changed.
        switch (orderType) {

            case AppConstans.ImmediatelyOrderType:
                if (orderState == runningOrderList) {
                    getOrderListWithPage(ServerConnection.immediatelyRunningOrderList);// 立即计费订单
                } else if (orderState == historyOrderList) {
                    getOrderListWithPage(ServerConnection.immediatelyFinishedOrderList);//立即计费历史订单
                } else if (orderState == waitPayOrderList) {
                    getOrderListWithPage(ServerConnection.immediatelyWaitPayOrderList);//立即计费待付款订单
                }
                // The flag is set right after the asynchronous request starts, so it is already in
                // place when the response triggers notifyDataSetChanged.
                adapter.setFlag(0);
                break;
            case AppConstans.AppointmentOrderType:
                if (orderState == runningOrderList) {
                    getOrderListWithPage(ServerConnection.appointmentRunningOrderList);// 预约订单
                } else if (orderState == historyOrderList) {
                    getOrderListWithPage(ServerConnection.appointmentFinishedOrderList);// 预约历史订单
                } else if (orderState == waitPayOrderList) {
                    getOrderListWithPage(ServerConnection.appointmentWaitPayOrderList);// 预约待付款订单
                }
                adapter.setFlag(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) { //下拉刷新
        isPullUp = false;
        pageIndex = 1;
        // Always asks for history pages, since pulling is enabled only on the history tab.
        requestOrderListUrlWithOrderType(orderType, historyOrderList);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) { //上拉加载
        isPullUp = true;
        // Moves to the next page; onError moves it back if that page fails.
        pageIndex = pageIndex + 1;
        requestOrderListUrlWithOrderType(orderType, historyOrderList);
    }

    /**
     * 打开订单详情
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) { //点击某条订单
        // setClass makes the intent explicit, so OrderDetailActivity is opened whatever the action
        // string holds.
        Intent intent = new Intent(ServerConnection.passengering_url);
        intent.setClass(OrderListActivity.this, OrderDetailActivity.class);
        // The pull-to-refresh list counts one row before the first order, so the clicked position
        // runs one ahead of the index in mList.
        intent.putExtra("orderId", mList.get(position - 1).getOrderId());
        intent.putExtra("runflag", runflag);
        startActivity(intent);

    }

    /**
     * 通知服务器已接到乘客
     *
     * @param info
     */
    @Override
    public void onCarryPassage(OrderInfo info) {
        RequestParams params = new RequestParams(ServerConnection.passengering_url);
        params.addHeader("cookie", getCookieInfo(OrderListActivity.this));
        // Sends only the order id, plus the session cookie, to report that the passenger has been
        // picked up.
        params.addBodyParameter("orderId", info.getOrderId());
        carryPassagerFromServer(params);

    }

    /**
     * 同服务器交互
     *
     * @param params
     */
    private void carryPassagerFromServer(RequestParams params) {
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String info) {
                parseCarrypassage(info);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast("服务器连接异常");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 解析数据
     * 跳转 or 提示 原因
     *
     * @param info
     */
    private void parseCarrypassage(String info) {
        Gson gson = new Gson();
        // A wildcard result type is enough because only the success flag and the exception message
        // are read.
        QueryResult<?> result = gson.fromJson(info, new TypeToken<QueryResult<?>>() {
        }.getType());
        if (result.isSuccess()) {
            startActivity(new Intent(this, ProcessingActivity.class));
            // Finishing after opening ProcessingActivity means Back does not return to this list.
            finish();
        } else {
            Toast.makeText(this, CodeUtils.getMessageWithCode(this, result.getExceptionMessage()), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 联系乘客
     *
     * @param info
     */
    @Override
    public void onCallPhoneToCustomer(OrderInfo info) {
        // ACTION_DIAL opens the dialer with the number filled in without placing the call; any
        // failure, such as having no app to handle the intent, is shown as a toast instead of
        // crashing.
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + info.getPassengerPhone());
            intent.setData(data);
            startActivity(intent);
        } catch (Exception e) {
            showToast("获取客户电话异常！");
            e.printStackTrace();
        }
    }
}
