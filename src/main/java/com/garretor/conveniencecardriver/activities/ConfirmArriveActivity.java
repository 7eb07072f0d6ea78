/*
 * Shows the driver's current order, lets the driver adjust distance, duration and extra charges,
 * asks the server for a new total, and submits the arrival confirmation. Loading runs from
 * onCreate through initView and initData to getOrderDetail, then the server reply goes to
 * parseOrderDetail and fillData; pull-to-refresh repeats the same request. Two pieces of state are
 * shared: detailInfo stays null until a load succeeds and blocks recharge, recompute and submit
 * until then, and realCost holds the total that is sent on submit. On a successful submit the
 * distance service is stopped, its stored rows are deleted, an event is posted and the screen
 * closes.
 */
package com.garretor.conveniencecardriver.activities;

import com.garretor.conveniencecardriver.net.ServerConnection;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garretor.conveniencecardriver.R;
import com.garretor.conveniencecardriver.bean.OrderInfo;
import com.garretor.conveniencecardriver.bean.QueryResult;
import com.garretor.conveniencecardriver.dialog.ConfirmArrivedEndPositionDialog;
import com.garretor.conveniencecardriver.dialog.WhiteSnowLoadingDialog;
import com.garretor.conveniencecardriver.distance.db.DistanceInfoDao;
import com.garretor.conveniencecardriver.distance.utils.Utils;
import com.garretor.conveniencecardriver.service.ComputeDistanceService;
import com.garretor.conveniencecardriver.utils.CodeUtils;
import com.garretor.conveniencecardriver.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 确认到达目的地,填报确认费用
 */

public class ConfirmArriveActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ScrollView> {

    private Button submit;

    private Button computeNewCost;

    /**
     * Order returned by the last successful detail load. It is null before that, and every action
     * that needs the order id or the customer's phone checks it first.
     */
    private OrderInfo detailInfo;

    /**
     * One loading dialog used by all three server requests: order detail, cost recompute and
     * confirm-arrive.
     */
    private WhiteSnowLoadingDialog dialog;

    private TextView orderAbordPosition;
    private TextView ordergEetOffPosition;
    private EditText duration;
    private EditText distance;
    private EditText toll_charge;
    private EditText parking_charge;
    private TextView avaliable_balance;
    private TextView total_charge;

    private RelativeLayout distance_layout;
    private RelativeLayout duration_layout;
    private EditText cleaning_charge;
    private EditText others_charge;
    private TextView contacter_name;
    private TextView customer_phoneNumber;
    private TextView order_owner_phone_number;
    private TextView reCharge;
    private PullToRefreshScrollView pullToRefreshScrollView;
    private RelativeLayout others_charge_layout;
    private RelativeLayout cleaning_charge_layout;
    private RelativeLayout parking_charge_layout;
    private RelativeLayout toll_charge_layout;
    private TextView contacter_lever;
    private TextView order_number;
    private TextView service_time;
    private LinearLayout avaliable_linearlayout;
    private LinearLayout total_linearlayout;
    /**
     * Screen height and width in pixels, read in initView and used only to size the two balance
     * and total boxes.
     */
    private int height;
    private int width;
    private TextView mDrivingCharge;
    /**
     * Time in milliseconds of the last back press that only showed the warning toast. onKeyDown
     * compares against it to find a second press within 2000 ms.
     */
    private long timeSpace;
    /**
     * Total cost sent as realCostTotal on submit. It is set from the loaded order and replaced by
     * each successful recompute, so it can differ from what was typed into the charge fields.
     */
    private float realCost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_arrive);
        initView();
        initData();
    }

    /**
     * Finds the views, sets up the pull-down refresh header and sizes the two bottom boxes. It
     * must run before initData, because the request callbacks use dialog and
     * pullToRefreshScrollView.
     */
    private void initView() {

        dialog = new WhiteSnowLoadingDialog(this);

        // Reads the default display's pixel size so the two bottom boxes scale with the screen.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;

        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pullToRefreshScrollView);
        // Only pulling from the top is enabled, and that pull triggers onRefresh, which reloads
        // the order detail.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshScrollView.setOnRefreshListener(this);

        // The proxy arguments (true, false) select the header loading layout only, so these labels
        // apply to the pull-down indicator.
        ILoadingLayout topLayout = pullToRefreshScrollView.getLoadingLayoutProxy(true, false);
        topLayout.setLastUpdatedLabel("");
        topLayout.setPullLabel("下拉重新加载数据");// 刚下拉时，显示的提示
        topLayout.setRefreshingLabel("正在加载数据...");// 刷新时
        topLayout.setReleaseLabel("可以松开啦~~");// 下来达到一定距离时，显示的提示


        others_charge_layout = (RelativeLayout) findViewById(R.id.others_charge_layout);
        cleaning_charge_layout = (RelativeLayout) findViewById(R.id.cleaning_charge_layout);
        parking_charge_layout = (RelativeLayout) findViewById(R.id.parking_charge_layout);
        toll_charge_layout = (RelativeLayout) findViewById(R.id.toll_charge_layout);
        distance_layout = (RelativeLayout) findViewById(R.id.distance_layout);
        duration_layout = (RelativeLayout) findViewById(R.id.duration_layout);
        mDrivingCharge = (TextView) findViewById(R.id.drivingCharge);
        customer_phoneNumber = (TextView) findViewById(R.id.customer_phoneNumber);
        order_owner_phone_number = (TextView) findViewById(R.id.order_owner_phone_number);
        reCharge = (TextView) findViewById(R.id.reCharge);
        contacter_lever = (TextView) findViewById(R.id.contacter_lever);
        order_number = (TextView) findViewById(R.id.order_number);
        service_time = (TextView) findViewById(R.id.service_time);
        avaliable_linearlayout = (LinearLayout) findViewById(R.id.avaliable_linearlayout);
        total_linearlayout = (LinearLayout) findViewById(R.id.total_linearlayout);

        // Each box is half the screen width minus 10 px wide and one fifth of the height tall. For
        // example, a 1080x1920 screen gives 530 x 384 px.
        RelativeLayout.LayoutParams left_params = new RelativeLayout.LayoutParams(width / 2 - 10, height / 5);
        RelativeLayout.LayoutParams right_params = new RelativeLayout.LayoutParams(width / 2 - 10, height / 5);
        // The available-balance box aligns to the left edge of the divider line and the total box
        // to its right edge. The total box is also centred in its parent.
        left_params.addRule(RelativeLayout.ALIGN_LEFT, R.id.bottom_vertical_line);
        right_params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.bottom_vertical_line);
        right_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        avaliable_linearlayout.setLayoutParams(left_params);
        total_linearlayout.setLayoutParams(right_params);


        orderAbordPosition = (TextView) findViewById(R.id.orderAbordPosition);
        ordergEetOffPosition = (TextView) findViewById(R.id.ordergEetOffPosition);
        contacter_name = (TextView) findViewById(R.id.contacter_name);
        duration = (EditText) findViewById(R.id.duration);
        distance = (EditText) findViewById(R.id.distance);
        toll_charge = (EditText) findViewById(R.id.toll_charge);
        parking_charge = (EditText) findViewById(R.id.parking_charge);
        cleaning_charge = (EditText) findViewById(R.id.cleaning_charge);
        others_charge = (EditText) findViewById(R.id.others_charge);
        avaliable_balance = (TextView) findViewById(R.id.avaliable_balance);
        total_charge = (TextView) findViewById(R.id.total_charge);
        submit = (Button) findViewById(R.id.submit);
        computeNewCost = (Button) findViewById(R.id.computeNewCost);
        // The activity handles every click itself. Tapping one of the six input rows focuses its
        // field, as handled in onClick.
        submit.setOnClickListener(this);
        computeNewCost.setOnClickListener(this);
        reCharge.setOnClickListener(this);
        customer_phoneNumber.setOnClickListener(this);
        order_owner_phone_number.setOnClickListener(this);
        duration_layout.setOnClickListener(this);
        distance_layout.setOnClickListener(this);
        toll_charge_layout.setOnClickListener(this);
        parking_charge_layout.setOnClickListener(this);
        cleaning_charge_layout.setOnClickListener(this);
        others_charge_layout.setOnClickListener(this);
    }

    /**
     * Loading the order detail is the only initial data step.
     */
    private void initData() {
        getOrderDetail();
    }

    /**
     * 获取订单详情
     */
    private void getOrderDetail() {
        // The request sends only the driver id, so the server decides which order to return for
        // this driver.
        RequestParams params = new RequestParams(ServerConnection.serviceOrderDetailAction);
        // The session cookie from the base activity goes in a header on every request made here.
        params.addHeader("cookie",getCookieInfo(this));
        params.addBodyParameter("driverId",getDriverId(this));
        getOrderDetailFromServer(params);
    }

    /**
     * 通过参数从服务器请求数据
     *
     * @param params
     */
    private void getOrderDetailFromServer(RequestParams params) {
        // The loading dialog is shown before posting. Both callbacks below dismiss it and end the
        // pull-to-refresh animation, so a reload is never left spinning.
        dialog.show();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String info) {
                pullToRefreshScrollView.onRefreshComplete();
                dialog.dismiss();
                // Parsing happens on success only. A reply that fails at the application level is
                // still passed here and handled in parseOrderDetail.
                parseOrderDetail(info);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                pullToRefreshScrollView.onRefreshComplete();
                showToast("服务器连接异常");
            }

            // Cancellation and completion need no action, because the two callbacks above already
            // close the dialog.
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 解析 (订单详情)
     *
     * @param json
     */
    private void parseOrderDetail(String json) {
        // Gson uses a TypeToken for the generic QueryResult<OrderInfo>, so the nested result is
        // built as an OrderInfo.
        Log.v("json",json);
        Gson gson = new Gson();
        QueryResult<OrderInfo> result = gson.fromJson(json,new TypeToken<QueryResult<OrderInfo>>(){}.getType());
        // Only a success flag replaces detailInfo. On failure the previous order and its displayed
        // values are kept.
        if (result.isSuccess()){
            detailInfo = result.getResult();
            fillData(detailInfo);
        }else {
            // The server's exception message is treated as a code and mapped to readable text by
            // CodeUtils.
            Toast.makeText(this, CodeUtils.getMessageWithCode(this,result.getExceptionMessage()),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 填充数据
     *
     * @param info
     */
    private void fillData(OrderInfo info) {
        // A successful reply with no result object leaves the screen and realCost unchanged.
        if (info != null) {
            orderAbordPosition.setText(info.getOrderBeginAddress());
            // An empty destination shows a placeholder and an empty passenger name shows an
            // anonymous label. The pickup address is shown as is.
            ordergEetOffPosition.setText(TextUtils.isEmpty(info.getOrderTargetAddress()) ? "暂无" : info.getOrderTargetAddress());
            contacter_name.setText(TextUtils.isEmpty(info.getPassengerName())?"匿名":info.getPassengerName());
            // The recorded duration and distance are pre-filled into editable fields, so a
            // recompute uses them unless the driver edits them.
            duration.setText(String.valueOf(info.getRealDurationTime()));
            distance.setText(String.valueOf(info.getRealDistance()));
            //有钱算用户钱多,超过1000块就不显示多少了
            avaliable_balance.setText(info.getWalletAccountAvaliableBalance() > 1000f?"大于1000":String.valueOf(info.getWalletAccountAvaliableBalance()));
            // The displayed total and realCost start from the same server value. confirmArrived
            // compares the balance against the displayed text.
            total_charge.setText(String.valueOf(info.getRealCostTotal()));
            realCost = info.getRealCostTotal();
            // When the wallet account type equals this code, the member type name is shown. Any
            // other type, including null, gets the fixed enterprise-customer label.
            if ("WAT0001".equals(info.getWalletAccountType())) {
                contacter_lever.setText(info.getCustomerMemberTypeName());
            } else {
                contacter_lever.setText("企业客户");
            }
            order_number.setText(info.getOrderNo());
            customer_phoneNumber.setText(info.getPassengerPhone());
            // This field shows the login account, and its click handler dials it as a phone
            // number.
            order_owner_phone_number.setText(info.getLoginAccount());
            service_time.setText(info.getBeginServiceTime());
            // Concatenating with an empty string turns the numeric driving charge into text.
            mDrivingCharge.setText(info.getDrivingCharge()+"");
        }
    }

    /**
     * 员工确认到达
     */
    private void confirmArrived() {
        // Without a loaded order there is no order id to submit, so the dialog is not shown.
        if (detailInfo == null) {
            showToast("暂无订单详情,请刷新后重试");
            return;
        }
        // The check counts both the available and the frozen wallet balance.
        final float balance = detailInfo.getWalletAccountAvaliableBalance() + detailInfo.getWalletAccountFreezingBalance();
        final ConfirmArrivedEndPositionDialog arrivedEndPositionDialog = new ConfirmArrivedEndPositionDialog(this);
        arrivedEndPositionDialog.show();
        arrivedEndPositionDialog.setCheckBoxVisible();
        arrivedEndPositionDialog.setCanceledOnTouchOutside(false);
        // The message depends on whether that balance is strictly greater than the displayed
        // total. For example, 50 available plus 20 frozen gives 70 against a total of 80, so the
        // insufficient-balance prompt appears. Either way the driver can still confirm.
        arrivedEndPositionDialog.setTitleAndContent("系统提示", balance>Float.valueOf(total_charge.getText().toString().trim())?"请确定订单的信息":"该用户余额不足，是否提交该订单?");
        arrivedEndPositionDialog.setOnConfirmClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                arrivedEndPositionDialog.dismiss();
                // A pull-to-refresh could run while the dialog is open, so detailInfo is checked
                // again at click time.
                if (detailInfo == null) {
                    showToast("暂无订单详情,请刷新后重试");
                    return;
                }

                // Each field is trimmed, and an empty one is sent as "0" so the server always gets
                // all six values.
                String distanc = "0";
                String dur_time = "0";
                String toll = "0";
                String parking = "0";
                String cleaning = "0";
                String others = "0";
                if (StringUtils.isEmpty(distance.getText().toString().trim())) {
                    distanc = "0";
                } else {
                    distanc = distance.getText().toString().trim();
                }
                if (StringUtils.isEmpty(duration.getText().toString().trim())) {
                    dur_time = "0";
                } else {
                    dur_time = duration.getText().toString().trim();
                }
                if (StringUtils.isEmpty(toll_charge.getText().toString().trim())) {
                    toll = "0";
                } else {
                    toll = toll_charge.getText().toString().trim();
                }
                if (StringUtils.isEmpty(parking_charge.getText().toString().trim())) {
                    parking = "0";
                } else {
                    parking = parking_charge.getText().toString().trim();
                }
                if (StringUtils.isEmpty(cleaning_charge.getText().toString().trim())) {
                    cleaning = "0";
                } else {
                    cleaning = cleaning_charge.getText().toString().trim();
                }
                if (StringUtils.isEmpty(others_charge.getText().toString().trim())) {
                    others = "0";
                } else {
                    others = others_charge.getText().toString().trim();
                }
                // Reads the dialog's stop-service checkbox, made visible above. It decides the
                // flag parameter.
                boolean isPauseService = arrivedEndPositionDialog.getStopServiceState();
                RequestParams params = new RequestParams(ServerConnection.employeeConfirmArriveAction);
                params.addHeader("cookie", getCookieInfo(ConfirmArriveActivity.this));
                params.addBodyParameter("orderId", detailInfo.getOrderId());
                params.addBodyParameter("parkingCost", parking);
                params.addBodyParameter("cleaningCost", cleaning);
                params.addBodyParameter("otherCost", others);
                params.addBodyParameter("hightBridgeCost", toll);
                params.addBodyParameter("realDurationTime", dur_time);
                // Distance is parsed to float and sent through Utils.floatToString. The other
                // charges and duration are sent as the raw trimmed text.
                params.addBodyParameter("realDistance", Utils.floatToString(Float.valueOf(distanc)));
                // The total sent is realCost, the last server-computed value, not a sum of the
                // fields on screen. Any edit made without pressing recompute does not change the
                // submitted total.
                params.addBodyParameter("realCostTotal", Utils.floatToString(Float.valueOf(realCost)));
                // Flag is "0" when the stop-service box is checked and "1" when it is not.
                params.addBodyParameter("flag",isPauseService?"0":"1");
                getEmployeeConfirmArriveAction(params);
            }
        });
    }

    /*
     确认到达订单网络请求
     */
    protected void getEmployeeConfirmArriveAction(RequestParams params) {
        // The confirm request shows the same shared loading dialog.
        dialog.show();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // The dialog is dismissed only if it is still showing before the result is
                // handled.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                parseEmployeeConfirmArriveResult(s);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // On a network error the activity stays open, so the driver can submit again.
                showToast("服务器连接异常");

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }

        });

    }

    /*
    解析员工确认到达订单信息
     */
    protected void parseEmployeeConfirmArriveResult(String json) {
        Gson gson = new Gson();
        // The result payload is read as a plain String. Only the success flag and the exception
        // message are used.
        QueryResult<String> result = gson.fromJson(json,new TypeToken<QueryResult<String>>(){}.getType());
        if (result.isSuccess()) {
            showToast("提交成功!");
            // Clean-up comes before finish, so the distance service and its data are gone once the
            // screen closes.
            stopComputeDistanceServiceAndClearDataBase();
            // 发送订单提交完成事件
            EventBus.getDefault().post("EBA0004");
            // Only a successful submit closes the screen here. Failures show the mapped server
            // message and the activity stays open.
            finish();

        } else {
            showToast(CodeUtils.getMessageWithCode(this,result.getExceptionMessage()));
        }

    }

    /**
     * Stops the background distance service and deletes all its stored distance records. It runs
     * only after the server accepts the arrival.
     */
    private void stopComputeDistanceServiceAndClearDataBase() {
        Intent intent = new Intent(this, ComputeDistanceService.class);
        stopService(intent);
        DistanceInfoDao dao = new DistanceInfoDao(this);
        dao.deleteAll();
    }

    /**
     * 点击事件
     *
     * @param v
     */

    public void onClick(View v) {
        // One intent is reused per click. Each branch fills in either a target activity or a dial
        // action.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.submit:
                confirmArrived();
                break;
            // Recharge needs the customer's phone number from detailInfo, so it is blocked until
            // the order has loaded.
            case R.id.reCharge:
                if (detailInfo == null) {
                    showToast("暂无订单详情,请刷新后重试");
                    break;
                }
                intent.setClass(this, RechargeActivity.class);
                // The recharge screen gets getCustomerPhone from the order object, which is not
                // the passenger phone shown on screen.
                intent.putExtra("phoneNumber", detailInfo.getCustomerPhone());
                startActivity(intent);
                break;
            case R.id.customer_phoneNumber:
                try {
                    intent.setAction(Intent.ACTION_DIAL);
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call. Any exception, for example no dialer app, shows a toast instead.
                    Uri data = Uri.parse("tel:" + customer_phoneNumber.getText().toString());
                    intent.setData(data);
                    startActivity(intent);
                } catch (Exception e) {
                    showToast("获取客户电话异常！");
                    e.printStackTrace();
                }
                break;
            case R.id.order_owner_phone_number:
                try {
                    intent.setAction(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + order_owner_phone_number.getText().toString());
                    intent.setData(data);
                    startActivity(intent);
                } catch (Exception e) {
                    showToast("获取客户电话异常！");
                    e.printStackTrace();
                }
                break;
            // Tapping anywhere on an input row moves the cursor to the end of that field, focuses
            // it and toggles the keyboard.
            case R.id.duration_layout:
                duration.setSelection(duration.getText().length());
                duration.requestFocus();
                popSoftWare();
                break;
            case R.id.distance_layout:
                distance.setSelection(distance.getText().length());
                distance.requestFocus();
                popSoftWare();
                break;
            case R.id.toll_charge_layout:
                toll_charge.setSelection(toll_charge.getText().length());
                toll_charge.requestFocus();
                popSoftWare();
                break;
            case R.id.parking_charge_layout:
                parking_charge.setSelection(parking_charge.getText().length());
                parking_charge.requestFocus();
                popSoftWare();
                break;
            case R.id.cleaning_charge_layout:
                cleaning_charge.setSelection(cleaning_charge.getText().length());
                cleaning_charge.requestFocus();
                popSoftWare();
                break;
            case R.id.others_charge_layout:
                others_charge.setSelection(others_charge.getText().length());
                others_charge.requestFocus();
                popSoftWare();
                break;
            // Reads the same six fields with the same empty-to-"0" rule as submit, then asks the
            // server for a new total.
            case R.id.computeNewCost:
                String distanc = "0";
                String dur_time = "0";
                String toll = "0";
                String parking = "0";
                String cleaning = "0";
                String others = "0";
                if (StringUtils.isEmpty(distance.getText().toString().trim())) {
                    distanc = "0";
                } else {
                    distanc = distance.getText().toString().trim();
                }
                if (StringUtils.isEmpty(duration.getText().toString().trim())) {
                    dur_time = "0";
                } else {
                    dur_time = duration.getText().toString().trim();
                }
                if (StringUtils.isEmpty(toll_charge.getText().toString().trim())) {
                    toll = "0";
                } else {
                    toll = toll_charge.getText().toString().trim();
                }
                if (StringUtils.isEmpty(parking_charge.getText().toString().trim())) {
                    parking = "0";
                } else {
                    parking = parking_charge.getText().toString().trim();
                }
                if (StringUtils.isEmpty(cleaning_charge.getText().toString().trim())) {
                    cleaning = "0";
                } else {
                    cleaning = cleaning_charge.getText().toString().trim();
                }
                if (StringUtils.isEmpty(others_charge.getText().toString().trim())) {
                    others = "0";
                } else {
                    others = others_charge.getText().toString().trim();
                }
                computeNewCostTotal(distanc, dur_time, toll, parking, cleaning, others);
                break;
        }
    }

    /**
     * Asks the server to recompute the total from the given values. Unlike submit, the distance is
     * sent as the raw text, without float formatting.
     */
    private void computeNewCostTotal(String distanc, String dur_time, String toll, String parking, String cleaning, String others) {
        if (detailInfo == null) {
            showToast("暂无订单详情,请刷新后重试");
            return;
        }
        RequestParams params = new RequestParams(ServerConnection.getRealTotalCost);
        params.addHeader("cookie", getCookieInfo(this));
        params.addBodyParameter("orderId", detailInfo.getOrderId());
        params.addBodyParameter("realDistance", distanc);
        params.addBodyParameter("realDurationTime", dur_time);
        params.addBodyParameter("hightBridgeCost", toll);
        params.addBodyParameter("parkingCost", parking);
        params.addBodyParameter("cleaningCost", cleaning);
        params.addBodyParameter("otherCost", others);
        dialog.show();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String info) {
                // On success the dialog is dismissed here. On an error it is dismissed in onError.
                dialog.dismiss();
                Gson gson = new Gson();
                QueryResult<OrderInfo> result = gson.fromJson(info, new TypeToken<QueryResult<OrderInfo>>() {
                }.getType());
                if (result.isSuccess()) {
                    // Both the displayed total and realCost are updated, so the next submit sends
                    // this recomputed value.
                    total_charge.setText(String.valueOf(result.getResult().getRealCostTotal()));
                    realCost = result.getResult().getRealCostTotal();
                } else {
                    // On failure the previous total stays on screen and in realCost.
                    showToast("计算费用失败,请重新计算");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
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

    /*
    在需要地方调用此方法来打开软键盘
     */
    private void popSoftWare() {
        // toggleSoftInput switches the keyboard's state. If it is already visible, a tap can hide
        // it instead of showing it.
        InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Back must be pressed twice within 2000 ms to leave. For example, a press at 10000 ms
            // with timeSpace 0 differs by more than 2000, so it only stores 10000 and warns. A
            // press at 11500 ms differs by 1500 and finishes. The back key is always consumed
            // here, and other keys go to the default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (System.currentTimeMillis() - timeSpace > 2000) {
                    timeSpace = System.currentTimeMillis();
                    showToast("您还没有提交当前订单,确定返回请连点2次");
                } else {
                    // 退出当前界面
                    finish();
                }
                return true;
            }
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        getOrderDetail();
    }


}
