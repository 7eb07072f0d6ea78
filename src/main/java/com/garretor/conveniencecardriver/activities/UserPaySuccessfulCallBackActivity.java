/*
 * Dialog-style summary shown after a passenger pays for an order. It reads an OrderInfo parcel
 * from the orderInfo extra and fills in the start and end address, passenger name and amount paid.
 * Its window is narrowed to 80% of the screen width. Cancel just closes it, while the order button
 * opens the order detail screen for the same order and closes this one.
 */
package com.garretor.conveniencecardriver.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.garretor.conveniencecardriver.R;
import com.garretor.conveniencecardriver.bean.OrderInfo;

public class UserPaySuccessfulCallBackActivity extends FragmentActivity implements View.OnClickListener {

    private TextView paySuccessfulStartPosition;
    private TextView paySuccessfulEndPosition;
    private TextView paySuccessfulUserName;
    private TextView paySuccessfulRealCost;
    private Button paySuccessfulCancel;
    private Button paySuccessfulLookingOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_pay_successful_call_back);
        // Views must be bound before listeners are attached and data is filled in, since both use
        // the fields set by initViews.
        initViews();
        initEvent();
        initData();
    }

    private void initEvent() {
        paySuccessfulCancel.setOnClickListener(this);
        paySuccessfulLookingOrder.setOnClickListener(this);
    }

    private void initData() {
        // Expects the orderInfo extra to be present; it is read again when the detail button is
        // tapped.
        OrderInfo orderInfo = getIntent().getParcelableExtra("orderInfo");
        paySuccessfulStartPosition.setText(orderInfo.getOrderBeginAddress());
        // An empty destination shows 暂无 and an empty passenger name shows 匿名 instead of blank
        // text.
        paySuccessfulEndPosition.setText(TextUtils.isEmpty(orderInfo.getOrderTargetAddress()) ? "暂无" : orderInfo.getOrderTargetAddress());
        paySuccessfulUserName.setText("乘客:" + (TextUtils.isEmpty(orderInfo.getPassengerName()) ? "匿名" : orderInfo.getPassengerName()));
        // The amount is shown exactly as String.valueOf renders it, with no rounding or currency
        // formatting.
        paySuccessfulRealCost.setText("实际支付:" + String.valueOf(orderInfo.getRealPayTotal()) + "元");
    }

    private void initViews() {
        paySuccessfulStartPosition = (TextView) findViewById(R.id.paySuccessfulStartPosition);
        paySuccessfulEndPosition = (TextView) findViewById(R.id.paySuccessfulEndPosition);
        paySuccessfulUserName = (TextView) findViewById(R.id.paySuccessfulUserName);
        paySuccessfulRealCost = (TextView) findViewById(R.id.paySuccessfulRealCost);
        paySuccessfulCancel = (Button) findViewById(R.id.paySuccessfulCancel);
        paySuccessfulLookingOrder = (Button) findViewById(R.id.paySuccessfulLookingOrder);
        Window dialogWindow = getWindow();
        android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = getResources().getDisplayMetrics(); // 获取屏幕尺寸
        // For a screen 1080 pixels wide the window becomes (int)(1080 * 0.8) = 864 pixels; the
        // height keeps whatever value the window already has.
        lp.width = (int) (d.widthPixels * 0.8); // 宽度设置为屏幕的0.8
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.paySuccessfulCancel:
                finish();
                break;
            case R.id.paySuccessfulLookingOrder:
                OrderInfo orderInfo = getIntent().getParcelableExtra("orderInfo");
                Intent intent = new Intent(this, OrderDetailActivity.class);
                intent.putExtra("orderId", orderInfo.getOrderId());
                // The detail screen gets the order id and the history-list run flag from
                // OrderListActivity, then this dialog closes.
                intent.putExtra("runflag", OrderListActivity.historyOrderList);
                startActivity(intent);
                finish();
                break;
        }
    }
}
