/*
 * Loads one order's details from the server and fills the detail screen with them. The intent
 * supplies the order id and a runflag telling which order list it came from, and initData picks
 * the matching running, finished or wait-pay detail URL. The request posts the orderId with the
 * cookie through xUtils while a loading dialog shows, then the JSON reply is parsed into a
 * QueryResult wrapping an OrderInfo. On success fillData writes each field, hiding rows for an
 * absent flight number and for zero fees. When the result reports failure, the whole detail layout
 * is hidden and a message is shown.
 */
package com.garretor.conveniencecardriver.activities;

import com.garretor.conveniencecardriver.net.ServerConnection;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garretor.conveniencecardriver.R;
import com.garretor.conveniencecardriver.bean.OrderInfo;
import com.garretor.conveniencecardriver.bean.QueryResult;
import com.garretor.conveniencecardriver.dialog.WhiteSnowLoadingDialog;
import com.garretor.conveniencecardriver.utils.CodeUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.lang.reflect.Type;

public class OrderDetailActivity extends BaseActivity implements OnClickListener {

	private TextView orderDetailBack, orderDetailVipType, orderDetailOrderNumber, orderDetailPlaneNumber;
	private TextView orderDetailCreateTime, orderDetailUseCarTime, orderDetailBeginServiceTime,
			orderDetailFinishServiceTime;
	private TextView orderDetailOrderType, orderDetailRoadBridgeCost, orderDetailStopCarCost, orderDetailCleaningCost,
			orderDetailOtherCost;
	private TextView orderDetailStartPosition, orderDetailEndPosition, orderDetailContacts, orderDetailDuration,
			orderDetailDistance;
	private TextView orderDetailTotalPrice, orderDetailStatus;

	private LinearLayout orderDetailPlaneNumberLayout, orderDetailRoadBridgeCostLayout, orderDetailStopCarCostLayout,
			orderDetailCleaningCostLayout, orderDetailOtherCostLayout, orderDatailRootLayout;
	/**
	 * Loading dialog shown while a detail request runs. onSuccess and onError both dismiss it.
	 */
	private WhiteSnowLoadingDialog dialog;
	private LinearLayout mDrivingCostLayout;
	private TextView mDrivingCost;
	/**
	 * Which order list opened this screen. It is compared with OrderListActivity's constants to
	 * pick the detail URL.
	 */
	private int runflag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		dialog = new WhiteSnowLoadingDialog(this);
		initViews();
		initEvent();
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		String orderId = intent.getStringExtra("orderId");
		runflag = intent.getIntExtra("runflag", 0);// 表示查询订单详情的途径 默认为0
		// If runflag matches none of the three constants, no request is sent and no order data is
		// filled in.
		if (runflag == OrderListActivity.runningOrderList) {
			getOrderDetailWithOrderIdAndUrl(orderId,
					ServerConnection.runningOrderDetail);
		} else if (OrderListActivity.historyOrderList == runflag) {
			getOrderDetailWithOrderIdAndUrl(orderId,
					ServerConnection.finishedOrderDetail);
		} else if (OrderListActivity.waitPayOrderList == runflag) {
			getOrderDetailWithOrderIdAndUrl(orderId,
					ServerConnection.waitPayOrderDetail);
		}

	}

	private void getOrderDetailWithOrderIdAndUrl(String orderId, String orderDatailUrl) {
		dialog.show();
		RequestParams params = new RequestParams(orderDatailUrl);
		// The cookie string from getCookieInfo goes in the request header, and the order id goes
		// in the POST body.
		String cookieInfo = getCookieInfo(OrderDetailActivity.this);
		params.addHeader("cookie", cookieInfo);
		params.addBodyParameter("orderId", orderId);
		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				// The dialog is dismissed before parsing, so it closes whether the reply reports
				// success or failure.
				dialog.dismiss();
				parseOrderDetail(result);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// A network or server error only shows a toast and leaves the detail layout as it
				// is.
				showToast("服务器连接异常");
				dialog.dismiss();
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	private void parseOrderDetail(String result) {
		Gson gson = new Gson();
		Type type = new TypeToken<QueryResult<OrderInfo>>() {
		}.getType();
		// Gson yields null for an empty reply, and that case is reported as a failed query.
		QueryResult<OrderInfo> qr = gson.fromJson(result, type);
		if (qr == null) {
			Toast.makeText(OrderDetailActivity.this, "查询失败", Toast.LENGTH_SHORT).show();
		} else {
			if (qr.isSuccess()) {
				OrderInfo info = qr.getResult();
				fillData(info);
			} else {
				// A reply that parses but reports failure hides the whole detail layout and shows
				// the message CodeUtils looks up for the returned exception code.
				orderDatailRootLayout.setVisibility(View.GONE);
				Toast.makeText(OrderDetailActivity.this, CodeUtils.getMessageWithCode(this, qr.getExceptionMessage()),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void fillData(OrderInfo info) {
		if (info == null) {
			showToast("未获取到订单信息");
		} else {
			// The root layout is shown only once order data has arrived.
			orderDatailRootLayout.setVisibility(View.VISIBLE);
			orderDetailContacts.setText(TextUtils.isEmpty(info.getPassengerName()) ? "匿名" : info.getPassengerName());
			// Rates of 0 and 1 both mean no discount. Any other rate is multiplied by ten and
			// truncated: 0.85 gives 8.5, cast to 8, shown as 8折, and 0.95 gives 9折.
			if (info.getDiscountRate() != 0 && info.getDiscountRate() != 1) {
				orderDetailVipType.setText((int) (info.getDiscountRate() * 10) + "折");
			} else {
				orderDetailVipType.setText("无折扣");
			}
			orderDetailOrderNumber.setText(info.getOrderNo());
			// An empty flight number hides the whole flight row instead of showing a blank value.
			if (TextUtils.isEmpty(info.getFlightNumber())) {
				orderDetailPlaneNumberLayout.setVisibility(View.GONE);
			} else {
				orderDetailPlaneNumber.setText(info.getFlightNumber());
			}
			orderDetailCreateTime.setText(info.getOrderCreateTime());
			orderDetailUseCarTime.setText(info.getUseCarTime());
			orderDetailBeginServiceTime
					.setText(TextUtils.isEmpty(info.getBeginServiceTime()) ? "暂无" : info.getBeginServiceTime());
			orderDetailFinishServiceTime
					.setText(TextUtils.isEmpty(info.getEndServiceTime()) ? "暂无" : info.getEndServiceTime());
			orderDetailStartPosition.setText(info.getOrderBeginAddress());
			if (TextUtils.isEmpty(info.getOrderTargetAddress())) {
				orderDetailEndPosition.setText("暂无");
			} else {
				orderDetailEndPosition.setText(info.getOrderTargetAddress());
			}
			// A zero duration, distance or total cost counts as not yet available and shows 暂无
			// instead of a number with its unit.
			orderDetailDuration.setText(info.getRealDurationTime() == 0 ? "暂无" : info.getRealDurationTime() + "分钟");
			orderDetailDistance.setText(info.getRealDistance() == 0 ? "暂无" : info.getRealDistance() + "公里");
			orderDetailOrderType.setText(getOrderTypeText(info.getOrderType()));
			orderDetailStatus.setText(getOrderState(info.getOrderState()));
			// Each extra fee row (tolls, parking, cleaning, other) is hidden when its fee is zero.
			// Otherwise the amount is shown in yuan.
			if (info.getHightBridgeCost() == 0) {
				orderDetailRoadBridgeCostLayout.setVisibility(View.GONE);
			} else {
				orderDetailRoadBridgeCost.setText(info.getHightBridgeCost() + "元");
			}

			if (info.getParkingCost() == 0) {
				orderDetailStopCarCostLayout.setVisibility(View.GONE);
			} else {
				orderDetailStopCarCost.setText(info.getParkingCost() + "元");
			}

			if (info.getCleaningCost() == 0) {
				orderDetailCleaningCostLayout.setVisibility(View.GONE);
			} else {
				orderDetailCleaningCost.setText(info.getCleaningCost() + "元");
			}

			if (info.getOtherCost() == 0) {
				orderDetailOtherCostLayout.setVisibility(View.GONE);
			} else {
				orderDetailOtherCost.setText(info.getOtherCost() + "元");
			}

			// 代驾费
			if (info.getDrivingCharge() == 0) {
				mDrivingCostLayout.setVisibility(View.GONE);
			} else {
				mDrivingCostLayout.setVisibility(View.VISIBLE);
				mDrivingCost.setText(info.getDrivingCharge() + "元");
			}
			orderDetailTotalPrice.setText(info.getRealCostTotal() == 0 ? "暂无" : info.getRealCostTotal() + "元");
		}
	}

	/**
	 * Codes outside OT00001 to OT00006 fall through and keep the default 暂无.
	 */
	private CharSequence getOrderTypeText(String orderType) {
		String useString = "暂无";
		switch (orderType) {
		case "OT00001":
			useString = "立即单";
			break;
		case "OT00002":
			useString = "预约单";
			break;
		case "OT00003":
			useString = "接机单";
			break;
		case "OT00004":
			useString = "送机单";
			break;
		case "OT00005":
			useString = "半日租单";
			break;
		case "OT00006":
			useString = "全日租单";
			break;
		}
		return useString;
	}

	private String getOrderState(String orderState) {
		// Maps the state codes OS00001 through OS00008 in order, from order placed to service
		// complete. equals is called on each constant, so a null or unlisted state gives 未知状态.
		return "OS00001".equals(orderState) ? "下单完成"
				: "OS00002".equals(orderState) ? "等待服务"
						: "OS00003".equals(orderState) ? "去接客"
								: "OS00004".equals(orderState) ? "乘客上车"
										: "OS00005".equals(orderState) ? "开始服务"
												: "OS00006".equals(orderState) ? "确认到达"
														: "OS00007".equals(orderState)
																? "乘客待支付"
																: "OS00008".equals(orderState)
																		? "服务完成"
																		: "未知状态";
	}

	private void initEvent() {
		orderDetailBack.setOnClickListener(this);
	}

	/**
	 * Only binds the views. The price, time and address views are filled later by fillData.
	 */
	private void initViews() {
		orderDetailBack = (TextView) this.findViewById(R.id.orderDetailBack);
		// Applies BaseActivity's setTextViewTypeface to the back label.
		setTextViewTypeface(orderDetailBack);
		orderDatailRootLayout = (LinearLayout) this.findViewById(R.id.orderDatailRootLayout);
		orderDetailVipType = (TextView) this.findViewById(R.id.orderDetailVipType);
		orderDetailOrderNumber = (TextView) this.findViewById(R.id.orderDetailOrderNumber);
		orderDetailPlaneNumberLayout = (LinearLayout) findViewById(R.id.orderDetailPlaneNumberLayout);
		orderDetailPlaneNumber = (TextView) this.findViewById(R.id.orderDetailPlaneNumber);
		orderDetailCreateTime = (TextView) this.findViewById(R.id.orderDetailCreateTime);
		orderDetailUseCarTime = (TextView) this.findViewById(R.id.orderDetailUseCarTime);
		orderDetailBeginServiceTime = (TextView) this.findViewById(R.id.orderDetailBeginServiceTime);
		orderDetailFinishServiceTime = (TextView) this.findViewById(R.id.orderDetailFinishServiceTime);
		orderDetailOrderType = (TextView) this.findViewById(R.id.orderDetailOrderType);
		orderDetailRoadBridgeCostLayout = (LinearLayout) findViewById(R.id.orderDetailRoadBridgeCostLayout);
		orderDetailRoadBridgeCost = (TextView) this.findViewById(R.id.orderDetailRoadBridgeCost);
		orderDetailStopCarCostLayout = (LinearLayout) findViewById(R.id.orderDetailStopCarCostLayout);
		orderDetailStopCarCost = (TextView) this.findViewById(R.id.orderDetailStopCarCost);
		orderDetailCleaningCostLayout = (LinearLayout) findViewById(R.id.orderDetailCleaningCostLayout);
		orderDetailCleaningCost = (TextView) this.findViewById(R.id.orderDetailCleaningCost);
		orderDetailOtherCostLayout = (LinearLayout) findViewById(R.id.orderDetailOtherCostLayout);
		orderDetailOtherCost = (TextView) this.findViewById(R.id.orderDetailOtherCost);
		orderDetailStartPosition = (TextView) this.findViewById(R.id.orderDetailBeginAddress);
		orderDetailEndPosition = (TextView) this.findViewById(R.id.orderDetailTargetAddress);
		orderDetailContacts = (TextView) this.findViewById(R.id.orderDetailPassengerName);
		orderDetailDuration = (TextView) this.findViewById(R.id.orderDetailServiceDuration);
		orderDetailDistance = (TextView) this.findViewById(R.id.orderDetailDistance);
		orderDetailTotalPrice = (TextView) this.findViewById(R.id.orderDetailTotalCost);
		orderDetailStatus = (TextView) this.findViewById(R.id.orderDetailOrderState);
		// 代驾费用
		mDrivingCostLayout = (LinearLayout) this.findViewById(R.id.drivingCostLayout);
		mDrivingCost = (TextView) this.findViewById(R.id.drivingCost);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.orderDetailBack:
			// The back label only closes this screen.
			OrderDetailActivity.this.finish();
			break;
		}
	}

}
