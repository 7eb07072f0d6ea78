/*
 * Tells the driver that an order they just received was cancelled by the passenger, using the
 * order JSON passed in the cancelOrderDetail intent extra.
 */
package com.garretor.conveniencecardriver.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.garretor.conveniencecardriver.R;
import com.garretor.conveniencecardriver.bean.OrderInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class OrderCancelActivity extends BaseActivity {

	private TextView orderCancelDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_cancel);
		orderCancelDetail = (TextView) findViewById(R.id.orderCancelDetail);
		Intent intent=getIntent();
		String cancelOrderDetail=intent.getStringExtra("cancelOrderDetail");
		Gson gson=new Gson();
		Type type=new TypeToken<OrderInfo>(){}.getType();
		OrderInfo detailInfo=gson.fromJson(cancelOrderDetail, type);
		String curOrderType = detailInfo.getOrderType();
		String mOrderType;
		// Maps the order type code to a label: immediate, reserved, airport pickup, airport
		// drop-off, half-day rental or full-day rental. Any other code reads as unknown order.
		switch (curOrderType) {
		case "OT00001":
			mOrderType="立即用车订单";
			break;
		case "OT00002":
			mOrderType="预约用车订单";
			break;
		case "OT00003":
			mOrderType="接机订单";
			break;
		case "OT00004":
			mOrderType="送机订单";
			break;
		case "OT00005":
			mOrderType="半日租用车订单";
			break;
		case "OT00006":
			mOrderType="全日租用车订单";
			break;
		default:
			mOrderType="未知订单";
			break;
		}
		// Joins the type label, the start and target addresses and the passenger's cancel reason
		// into one sentence.
		orderCancelDetail.setText("您刚刚接到的,"+mOrderType+"从"+detailInfo.getOrderBeginAddress()+"到"+detailInfo.getOrderTargetAddress()+",已被乘客取消,取消原因:"+detailInfo.getOrderCancelReason()+".");
	}
}
