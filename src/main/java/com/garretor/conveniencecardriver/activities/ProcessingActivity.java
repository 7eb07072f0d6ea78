/*
 * Shows the driver's current order and moves it through its states. onResume asks the server for
 * the order detail, and every reply goes through post(). post() parses the reply into
 * QueryResult<OrderInfo>, then fillData renders the order and chooses the state label and button
 * text from the state code. When a reply's state differs from the one already held,
 * onOrderStateChanged starts the distance service or opens the fee page, and broadcasts "EBA0003".
 * The action button chooses a state-change endpoint from the current state, and its reply flows
 * back through the same post(). EventBus is registered in onCreate and unregistered in onDestroy,
 * which bounds the two subscribers: one updates mileage and fee, the other closes the page.
 */
package com.garretor.conveniencecardriver.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garretor.conveniencecardriver.R;
import com.garretor.conveniencecardriver.bean.OrderInfo;
import com.garretor.conveniencecardriver.bean.QueryResult;
import com.garretor.conveniencecardriver.dialog.ConfirmReceivedPassengerDialog;
import com.garretor.conveniencecardriver.distance.db.DistanceInfoDao;
import com.garretor.conveniencecardriver.distance.model.DistanceInfo;
import com.garretor.conveniencecardriver.distance.utils.Utils;
import com.garretor.conveniencecardriver.net.ServerConnection;
import com.garretor.conveniencecardriver.service.ComputeDistanceService;
import com.garretor.conveniencecardriver.utils.CodeUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 进行中的订单：到达上车点、确认乘客上车、实时计费、结束计费
 */
public class ProcessingActivity extends BaseActivity implements View.OnClickListener {

    private TextView orderState;
    private TextView beginAddress;
    private TextView targetAddress;
    private TextView passengerName;
    private TextView passengerPhone;
    private TextView realDistance;
    private TextView realCost;
    private Button processingAction;

    /**
     * Null until the first successful reply reaches fillData; the comparison in post() and the id
     * check in handleRealCost both test for null before using it.
     */
    private OrderInfo orderInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_processing);
        TextView back = (TextView) findViewById(R.id.processingBack);
        setTextViewTypeface(back);
        back.setOnClickListener(this);
        orderState = (TextView) findViewById(R.id.processingOrderState);
        beginAddress = (TextView) findViewById(R.id.processingBeginAddress);
        targetAddress = (TextView) findViewById(R.id.processingTargetAddress);
        passengerName = (TextView) findViewById(R.id.processingPassengerName);
        passengerPhone = (TextView) findViewById(R.id.processingPassengerPhone);
        passengerPhone.setOnClickListener(this);
        realDistance = (TextView) findViewById(R.id.processingRealDistance);
        realCost = (TextView) findViewById(R.id.processingRealCost);
        processingAction = (Button) findViewById(R.id.processingAction);
        processingAction.setOnClickListener(this);
        // Needed for the @Subscribe methods below to receive events; balanced by the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume rather than once in onCreate, so coming back from the fee page, the
        // dialer or a dialog reloads the order and its state.
        getOrderDetail();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 获取司机当前订单
     */
    private void getOrderDetail() {
        RequestParams params = new RequestParams(ServerConnection.serviceOrderDetailAction);
        params.addHeader("cookie", getCookieInfo(this));
        params.addBodyParameter("driverId", getDriverId(this));
        post(params);
    }

    /**
     * 订单状态操作：到达上车点、乘客上车、结束计费
     */
    private void changeOrderState(String url) {
        RequestParams params = new RequestParams(url);
        params.addHeader("cookie", getCookieInfo(this));
        params.addBodyParameter("driverId", getDriverId(this));
        // Reads orderInfo directly, so this is only reached from onClick branches that have
        // already switched on orderInfo's state.
        params.addBodyParameter("orderId", orderInfo.getOrderId());
        post(params);
    }

    private void post(RequestParams params) {
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                // The anonymous TypeToken keeps the generic argument through erasure, so Gson
                // builds an OrderInfo for result instead of a generic map.
                QueryResult<OrderInfo> result = new Gson().fromJson(json, new TypeToken<QueryResult<OrderInfo>>() {
                }.getType());
                if (result.isSuccess()) {
                    // Computed before fillData, because fillData overwrites orderInfo. On the
                    // first load orderInfo is null, so changed is false and nothing is started.
                    // Example: the held state is OS00004 and the reply says OS00005, so changed is
                    // true and metering begins after the screen is refreshed.
                    boolean changed = orderInfo != null && !orderInfo.getOrderState().equals(result.getResult().getOrderState());
                    fillData(result.getResult());
                    if (changed) {
                        onOrderStateChanged();
                    }
                } else {
                    // A failed reply leaves orderInfo and the screen as they were; the server's
                    // message is passed through CodeUtils for display text.
                    showToast(CodeUtils.getMessageWithCode(ProcessingActivity.this, result.getExceptionMessage()));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or parse failure only shows a toast; the held order is not touched, so
                // the next resume retries.
                showToast("服务器连接异常");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Makes the reply the current order; onClick and handleRealCost later read the order id and
     * state from it.
     */
    private void fillData(OrderInfo info) {
        orderInfo = info;
        beginAddress.setText("上车点：" + info.getOrderBeginAddress());
        targetAddress.setText("目的地：" + (TextUtils.isEmpty(info.getOrderTargetAddress()) ? "暂无" : info.getOrderTargetAddress()));
        passengerName.setText("乘客：" + (TextUtils.isEmpty(info.getPassengerName()) ? "匿名" : info.getPassengerName()));
        passengerPhone.setText(info.getPassengerPhone());
        showRealCost(info);
        processingAction.setVisibility(View.VISIBLE);
        // Three state codes have their own label and button text; every other code falls to
        // default, including OS00006, which onOrderStateChanged treats as the end of metering.
        switch (info.getOrderState()) {
            case "OS00003":
                orderState.setText("去接客");
                processingAction.setText("到达上车点");
                break;
            case "OS00004":
                orderState.setText("等待乘客上车");
                processingAction.setText("乘客已上车");
                break;
            case "OS00005":
                orderState.setText("服务中");
                processingAction.setText("结束计费");
                break;
            default:
                orderState.setText("确认到达");
                processingAction.setText("确认费用");
                break;
        }
    }

    /**
     * Called both from fillData and from handleRealCost, so live fee events only touch these two
     * views and never replace orderInfo.
     */
    private void showRealCost(OrderInfo info) {
        realDistance.setText("里程：" + Utils.floatToString(info.getRealDistance()) + "公里");
        realCost.setText("费用：" + Utils.floatToString(info.getRealCostTotal()) + "元");
    }

    /**
     * 订单状态改变后：开始服务时开始计费，结束计费后确认费用，并通知听单页刷新
     */
    private void onOrderStateChanged() {
        // On entering OS00005, every stored DistanceInfo row is deleted and one fresh row is
        // inserted before the service starts with this order's id, so metering does not continue
        // from a previous trip's record.
        if ("OS00005".equals(orderInfo.getOrderState())) {
            DistanceInfoDao dao = new DistanceInfoDao(this);
            dao.deleteAll();
            dao.insert(new DistanceInfo());
            Intent intent = new Intent(this, ComputeDistanceService.class);
            intent.putExtra("orderId", orderInfo.getOrderId());
            startService(intent);
        } else if ("OS00006".equals(orderInfo.getOrderState())) {
            startActivity(new Intent(this, ConfirmArriveActivity.class));
        }
        // Posted for every detected state change, whatever the new state is.
        EventBus.getDefault().post("EBA0003");
    }

    /**
     * ComputeDistanceService 上报实际里程后推送的实时费用
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRealCost(OrderInfo info) {
        // Events for another order, or events that arrive before the first load, are dropped.
        if (orderInfo != null && info.getOrderId().equals(orderInfo.getOrderId())) {
            showRealCost(info);
        }
    }

    /**
     * 确认到达页提交费用后（EBA0004）订单已不在服务中，关闭本页
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCommitOrderAction(String message) {
        // Every String event reaches this subscriber, including the "EBA0003" this activity posts
        // itself; only "EBA0004" closes the page.
        if ("EBA0004".equals(message)) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.processingBack:
                finish();
                break;
            case R.id.processingPassengerPhone:
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + orderInfo.getPassengerPhone())));
                break;
            case R.id.processingAction:
                // The same button triggers a different step in each state: OS00003 reports arrival
                // at the pickup point, OS00004 confirms the passenger is aboard, OS00005 stops
                // charging, and any other state opens the fee confirmation page.
                switch (orderInfo.getOrderState()) {
                    case "OS00003":
                        changeOrderState(ServerConnection.arriveTarget_url);
                        break;
                    case "OS00004":
                        // The passenger-aboard step asks for confirmation first; the request is
                        // sent only from the dialog's confirm click, after the dialog is
                        // dismissed.
                        final ConfirmReceivedPassengerDialog dialog = new ConfirmReceivedPassengerDialog(this);
                        dialog.setOnConfirmClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                changeOrderState(ServerConnection.employeeConfirmAboardAction);
                            }
                        });
                        dialog.show();
                        break;
                    case "OS00005":
                        changeOrderState(ServerConnection.stopCharging);
                        break;
                    default:
                        startActivity(new Intent(this, ConfirmArriveActivity.class));
                        break;
                }
                break;
        }
    }
}
