/*
 * Builds the driver's order dashboard from three server queries and keeps it in step with app-wide
 * EventBus messages. onAttach stores the Activity as context and registers with EventBus.
 * onCreateView then runs init, which binds views, fills the statistics date range and starts the
 * statistics and commuting-bus queries, and after that it starts the running-order query. Each
 * query posts the driver id and session cookie through xUtils, and its reply is parsed by Gson
 * into a QueryResult that shows or hides panels and fills counts and the rating. String events
 * either re-run the running-order query or switch the push-connection light, and onDetach
 * unregisters from EventBus.
 */
package com.garretor.conveniencecardriver.fragment;

import com.garretor.conveniencecardriver.net.ServerConnection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garretor.conveniencecardriver.R;
import com.garretor.conveniencecardriver.activities.BaseActivity;
import com.garretor.conveniencecardriver.activities.CommutingOrderDetailActivity;
import com.garretor.conveniencecardriver.activities.OrderListActivity;
import com.garretor.conveniencecardriver.activities.ProcessingActivity;
import com.garretor.conveniencecardriver.activities.SoftwareInstruction;
import com.garretor.conveniencecardriver.bean.CommutingOrderMessage;
import com.garretor.conveniencecardriver.bean.DriverOrderStatisticsInfo;
import com.garretor.conveniencecardriver.bean.OrderInfo;
import com.garretor.conveniencecardriver.bean.QueryResult;
import com.garretor.conveniencecardriver.constants.AppConstans;
import com.garretor.conveniencecardriver.bean.RunningOrderInfo;
import com.garretor.conveniencecardriver.dialog.WhiteSnowLoadingDialog;
import com.garretor.conveniencecardriver.service.ComputeDistanceService;
import com.garretor.conveniencecardriver.utils.CodeUtils;
import com.garretor.conveniencecardriver.utils.AppManager;
import com.garretor.conveniencecardriver.utils.DateUtils;
import com.garretor.conveniencecardriver.views.GifView;
import com.garretor.conveniencecardriver.views.RoundImageView;
import com.garretor.conveniencecardriver.views.WhewView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.squareup.timessquare.CalendarPickerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 订单管理页面
 * 
 */
public class ListenOrderFragment extends Fragment implements View.OnClickListener {

	/**
	 * Bound in init; look_immediately and look_order are drawn underlined, and the four
	 * notice/count TextViews are filled from server replies.
	 */
	private TextView look_immediately, look_order, begin_time, end_time,
			order_count, order_turnover, grade, notice_immediately,
			notice_order,look_more_instruction;

	public TextView ListenerOrderTitle;
	/**
	 * Both GIFs start paused in init; onSpeakBegin unpauses one of them depending on play_number.
	 */
	private GifView play_imediately, play_order;
	private Context context;
	/**
	 * Bounds for the calendar picker: minDate is midnight on 1 January 2016 and maxDate is one day
	 * after the moment init runs.
	 */
	private Calendar minDate, maxDate;
	private RatingBar quality_count;
	private Button query_statistics;
	private RelativeLayout immediaately_layout, order_layout, commutingBusLayout;
	private TextView commutingBusLookOrder;
	/**
	 * Rating text from the statistics reply; it is parsed as a float for the RatingBar and shown
	 * with a 分 suffix.
	 */
	private String qualityCount;
	private String _begin_time, _end_time;
	/**
	 * One loading dialog shared by every request, so whichever reply arrives first dismisses it
	 * for all of them.
	 */
	private WhiteSnowLoadingDialog dialog;
	// 通勤车订单号
	private String scheduledBusOrderId;
	private RoundImageView image;
	private ImageView pushConnectionState;
	/**
	 * Set by parseCommutingBusMes from the commuting-bus reply; the scheduledBusOrderId field
	 * above is separate from it.
	 */
	private String CommutingOrderId;
	private WhewView wv;
	private View listenOrderLine;
	private SpeechSynthesizer mTts;
	private int play_number;
	private String text;

	/**
	 * Receives the synthesizer's init result code and ignores it.
	 */
	private InitListener mTtsInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
		}
	};

	private SynthesizerListener mTtsListener = new SynthesizerListener() {

		@Override
		public void onSpeakBegin() {
			Log.e("tag", "开始播报");
			// A value of 1 animates the immediate-order GIF; any other value, including the
			// default 0, animates the appointment-order GIF.
			if (1 == play_number) {
				play_imediately.setPaused(false);
			} else {
				play_order.setPaused(false);
			}
		}

		@Override
		public void onSpeakPaused() {
		}

		@Override
		public void onSpeakResumed() {
		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos,
				String info) {
		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
		}

		@Override
		public void onCompleted(SpeechError error) {
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Every view, dialog and request below uses this context, so onAttach must run before
		// onCreateView and init.
		this.context = activity;
		// Registration lets the @Subscribe methods below receive posts; it is undone in onDetach.
		EventBus.getDefault().register(this);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so layout params on the XML root are not applied; this is
		// why the lint warning is suppressed.
		View view = inflater.inflate(R.layout.fragment_listen_order_layout,
				null);
		init(view);
		// Must come after init, because init creates the dialog that getRunningOrder shows.
		getRunningOrder();
		return view;
	}

	private void init(View v) {

		look_more_instruction = (TextView)v.findViewById(R.id.look_more_instruction);
		// Needs the context stored in onAttach.
		dialog = new WhiteSnowLoadingDialog(context);
		ListenerOrderTitle = (TextView) v.findViewById(R.id.mainTitle);
		ListenerOrderTitle.setText(context.getResources().getString(
				R.string.app_name));
		mTts = SpeechSynthesizer.createSynthesizer(context, mTtsInitListener);

		look_immediately = (TextView) v.findViewById(R.id.look_immediately);
		notice_immediately = (TextView) v.findViewById(R.id.notice_immediately);
		// setFlags replaces every existing paint flag, so anti-aliasing has to be included again
		// next to the underline.
		look_immediately.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		look_immediately.getPaint().setAntiAlias(true);

		look_order = (TextView) v.findViewById(R.id.look_order);
		notice_order = (TextView) v.findViewById(R.id.notice_order);
		commutingBusLayout = (RelativeLayout) v
				.findViewById(R.id.commuting_bus_layout);
		look_order.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		look_order.getPaint().setAntiAlias(true);
	
		look_order.setOnClickListener(this);
		look_immediately.setOnClickListener(this);
		immediaately_layout = (RelativeLayout) v
				.findViewById(R.id.immediaately_layout);
		order_layout = (RelativeLayout) v.findViewById(R.id.order_layout);
		play_imediately = (GifView) v.findViewById(R.id.play_imediately);
		play_order = (GifView) v.findViewById(R.id.play_order);
		begin_time = (TextView) v.findViewById(R.id.begin_time);
		end_time = (TextView) v.findViewById(R.id.end_time);
		query_statistics = (Button) v.findViewById(R.id.query_statistics);

		order_count = (TextView) v.findViewById(R.id.order_count);
		order_turnover = (TextView) v.findViewById(R.id.order_turnover);
		quality_count = (RatingBar) v.findViewById(R.id.quality_count);
		grade = (TextView) v.findViewById(R.id.grade);
		commutingBusLookOrder = (TextView) v
				.findViewById(R.id.commuting_bus_look_order);
		play_imediately.setMovieResource(R.raw.play);
		play_order.setMovieResource(R.raw.play);
		play_imediately.setPaused(true);
		play_order.setPaused(true);
		pushConnectionState = (ImageView) v
				.findViewById(R.id.pushConnectionState);
		play_imediately.setOnClickListener(this);
		play_order.setOnClickListener(this);
		begin_time.setOnClickListener(this);
		end_time.setOnClickListener(this);
		query_statistics.setOnClickListener(this);
		commutingBusLookOrder.setOnClickListener(this);
		look_more_instruction.setOnClickListener(this);
		maxDate = Calendar.getInstance();
		// Moving maxDate one day ahead keeps today inside the picker's selectable range.
		maxDate.add(Calendar.DATE, 1);
		minDate = Calendar.getInstance();
		// clear() zeroes the time fields, so minDate lands exactly at midnight; month index 0
		// means January.
		minDate.clear();
		minDate.set(2016, 0, 1);
		SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		// 设置为本月第一天
		cal.set(Calendar.DATE, 1);
		cal.getTime();
		// If today is the 17th, begin_time shows the 1st of the current month and end_time shows
		// the 17th, both as yyyy-MM-dd.
		begin_time.setText("" + dateFormater.format(cal.getTime()));
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String now_time = formatter.format(new Date());
		end_time.setText(now_time);
		// These initial values become the startTime and endTime of the first statistics query.
		_begin_time = begin_time.getText().toString().trim();
		_end_time = end_time.getText().toString().trim();
		// 查询订单统计结果
		getOrderStatistics(_begin_time, _end_time);
		isCommutingBusOrder();

	}

	/**
	 * Posts driverId with the session cookie to the commuting-bus endpoint and hands the JSON
	 * reply to parseCommutingBusMes; it sends the same request as getCommutingBusOrder.
	 */
	private void isCommutingBusOrder() {
		dialog.show();
		RequestParams params = new RequestParams(
				ServerConnection.getCommutingBusOrder);
		params.addHeader("cookie", BaseActivity.getCookieInfo(context));
		params.addBodyParameter("driverId",
				BaseActivity.getDriverId(context));
		Log.v("params", params.toString());
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				// The null and isShowing checks are needed because the shared dialog may already
				// have been dismissed by another request's reply.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Log.v("commutingBus", result);
				parseCommutingBusMes(result);
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Log.v("exception", ex.toString());
				Toast.makeText(context, "服务器连接异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}
		});
	}

	/**
	 * Sends exactly the same request as isCommutingBusOrder and handles the reply the same way.
	 */
	private void getCommutingBusOrder() {
		dialog.show();
		RequestParams params = new RequestParams(
				ServerConnection.getCommutingBusOrder);
		params.addHeader("cookie", BaseActivity.getCookieInfo(context));
		params.addBodyParameter("driverId",
				BaseActivity.getDriverId(context));
		Log.v("params", params.toString());
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Log.v("commutingBus", result);
				parseCommutingBusMes(result);
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Log.v("exception", ex.toString());
				Toast.makeText(context, "服务器连接异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}
		});
	}

	/**
	 * 
	 * 查询服务中订单和待服务订单
	 * 
	 */
	private void getRunningOrder() {
		dialog.show();
		RequestParams params = new RequestParams(
				ServerConnection.getOrderNoFinishOrder);
		// The cookie header carries the login session and driverId selects whose orders the server
		// returns.
		params.addHeader("cookie", BaseActivity.getCookieInfo(context));
		params.addBodyParameter("driverId",
				BaseActivity.getDriverId(context));
		Log.v("driverId", params.toString());
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				parseRunningOrderResult(result);
				Log.e("tag", "tag");
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(context, "服务器连接异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}
		});
	}

	/**
	 * The full generic type is passed through a TypeToken because of type erasure; without it Gson
	 * could not build the nested OrderInfo lists. If isSuccess is false, nothing changes, so both
	 * panels keep their previous visibility.
	 */
	private void parseRunningOrderResult(String json) {
		QueryResult<RunningOrderInfo<List<OrderInfo>, List<OrderInfo>>> result = new Gson()
				.fromJson(
						json,
						new TypeToken<QueryResult<RunningOrderInfo<List<OrderInfo>, List<OrderInfo>>>>() {
						}.getType());
		if (result.isSuccess()) {
			List<OrderInfo> runningOrderList = result.getResult()
					.getRunningOrderList();
			List<OrderInfo> waitServiceOrderList = result.getResult()
					.getWaitServiceOrderList();
			// A null or empty list hides the in-service panel.
			if (runningOrderList != null && runningOrderList.size() > 0) {
				
				// Only the first in-service order is checked. The running check stops a second
				// distance service from being started each time this query refreshes.
				boolean isRunning = AppManager.isServiceWork(context, ComputeDistanceService.class.getName());
				// 如果订单状态=OS00005 代表是服务中(开始)  判断计算距离的服务是否在运行 
				if("OS00005".equals(runningOrderList.get(0).getOrderState())&&!isRunning){
					Intent intent = new Intent(context, ComputeDistanceService.class);
					// The distance service receives the order id as the orderId extra.
					intent.putExtra("orderId", runningOrderList.get(0).getOrderId());
					context.startService(intent);
				}
				
				// With 2 in-service orders this reads 您有2个服务中订单.
				notice_immediately.setText("您有" + runningOrderList.size()
						+ "个服务中订单");
				immediaately_layout.setVisibility(View.VISIBLE);

			} else {
				immediaately_layout.setVisibility(View.GONE);
			}
			if (waitServiceOrderList != null && waitServiceOrderList.size() > 0) {

				notice_order.setText("您有" + waitServiceOrderList.size()
						+ "个待服务订单");
				order_layout.setVisibility(View.VISIBLE);
			} else {
				order_layout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The commuting-bus panel is shown, and its order id stored, only when the reply succeeds and
	 * carries a result. Otherwise the panel is hidden and the server's exception code is shown as
	 * a toast, translated by CodeUtils.
	 */
	private void parseCommutingBusMes(String json) {
		QueryResult<CommutingOrderMessage> result = new Gson().fromJson(json,
				new TypeToken<QueryResult<CommutingOrderMessage>>() {
				}.getType());
		if (result.isSuccess() && result.getResult() != null) {
			commutingBusLayout.setVisibility(View.VISIBLE);
			CommutingOrderId = result.getResult().getBusOrder()
					.getScheduledBusOrderId();
		} else {
			commutingBusLayout.setVisibility(View.GONE);
			Toast.makeText(context, CodeUtils.getMessageWithCode(context, result.getExceptionMessage()),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The two strings are sent as startTime and endTime in yyyy-MM-dd form. On a network error the
	 * rating falls back to 5 and 5.00分, while the counts keep their current text.
	 */
	private void getOrderStatistics(String GTE_beginServiceTime,
			String LTE_beginServiceTime) {
		dialog.show();
		RequestParams params = new RequestParams(
				ServerConnection.OrderStatistics);
		params.addHeader("cookie", BaseActivity.getCookieInfo(context));
		params.addBodyParameter("driverId",
				BaseActivity.getDriverId(context));
		params.addBodyParameter("startTime",
				GTE_beginServiceTime);
		params.addBodyParameter("endTime",
				LTE_beginServiceTime);

		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				// Unlike the other requests, this dismisses the dialog without checking its state.
				dialog.dismiss();
				Log.v("reslut",result);
				parseOrderStatistics(result);
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				dialog.dismiss();
				quality_count.setRating(5);
				grade.setText("5.00分");
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}
		});
	}

	/**
	 * 订单统计信息解析
	 * 
	 * @param result
	 */
	private void parseOrderStatistics(String result) {
		QueryResult<DriverOrderStatisticsInfo> info = new Gson().fromJson(
				result,
				new TypeToken<QueryResult<DriverOrderStatisticsInfo>>() {
				}.getType());
		if (info.isSuccess()) {
			fillDate(info);
		} else {
			// An unsuccessful reply shows the same default rating of 5 as a network error does.
			quality_count.setRating(5);
			grade.setText("5.00分");
		}
	}

	/**
	 * 将解析的值填充到UI界面
	 * 
	 * @param info
	 */
	private void fillDate(QueryResult<DriverOrderStatisticsInfo> info) {
		order_count.setText(String.valueOf(info.getResult().getOrderCount()));
		order_turnover.setText(String.valueOf(info.getResult().getTurnover()));
		qualityCount = info.getResult().getQualityCount();
		// qualityCount must be numeric text, because Float.parseFloat throws on anything else. For
		// example, "4.50" gives 4.5 stars and the label 4.50分.
		quality_count.setRating(Float.parseFloat(qualityCount));
		grade.setText(qualityCount+"分");
	}

	private boolean isClickable = true;

	@Override
	public void onClick(View v) {
		// Dispatches by view id. The GIF views are registered as click targets but have no case
		// here, so a click on them does nothing.
		switch (v.getId()) {
		case R.id.look_immediately:
			context.startActivity(new Intent(context,
					ProcessingActivity.class));
			break;
		case R.id.look_order:
			Intent intent = new Intent(context, OrderListActivity.class);
			// OrderListActivity receives the appointment order type as the orderType extra.
			intent.putExtra("orderType", AppConstans.AppointmentOrderType);
			context.startActivity(intent);
			break;
		case R.id.commuting_bus_look_order:
			startActivity(new Intent(context,
					CommutingOrderDetailActivity.class));
			break;
		case R.id.begin_time:
			showTimePicker(begin_time);
			break;
		case R.id.end_time:
			showTimePicker(end_time);
			break;

		case R.id.query_statistics:
			// These locals shadow the fields; they read the current text so that dates picked in
			// the calendar dialog are used by the query.
			String _begin_time = begin_time.getText().toString().trim();
			String _end_time = end_time.getText().toString().trim();

			// 查询订单统计结果
			getOrderStatistics(_begin_time, _end_time);
			break;
		case R.id.look_more_instruction:
			startActivity(new Intent(context,SoftwareInstruction.class));
			break;
		}

	}

	/**
	 * Opens a calendar dialog limited to minDate through maxDate. The date is preselected from the
	 * TextView's yyyy-MM-dd text, or set to today when the text is empty, and confirming writes
	 * the picked day back into that TextView.
	 */
	private void showTimePicker(final TextView text) {

		LayoutInflater inflater = LayoutInflater.from(context);
		final CalendarPickerView dialogView = (CalendarPickerView) inflater
				.inflate(R.layout.dialog, null, false);
		if (text.getText().toString().equals("")) {
			dialogView.init(minDate.getTime(), maxDate.getTime())
					.withSelectedDate(new Date());
		} else {
			// The existing text is parsed with the same yyyy-MM-dd pattern used to write it.
			Date date = DateUtils
					.getDate(text.getText().toString(), "yyyy-MM-dd");
			dialogView.init(minDate.getTime(), maxDate.getTime())
					.withSelectedDate(date);
		}

		AlertDialog alertDialog = new AlertDialog.Builder(context,
				AlertDialog.THEME_HOLO_LIGHT).setTitle("请选择时间")
				.setView(dialogView)
				.setNeutralButton("返回", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						long selectedTime = dialogView.getSelectedDate().getTime();
						Date selectedDate = new Date(selectedTime);
						GregorianCalendar calendar = new GregorianCalendar();
						calendar.setTime(selectedDate);
						// The pattern ends in a space, so the stored text ends in a space too; the
						// query_statistics click trims it before sending.
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy-MM-dd ");
						String dateText = format.format(calendar.getTime());
						System.out.println(dateText);
						text.setText(dateText);
						dialogInterface.dismiss();
					}
				}).create();

		alertDialog.show();

		// The size is set after show() so the dialog's default window layout does not override it;
		// the dialog fills the screen minus 10 px of width and 100 px of height.
		DisplayMetrics dm = new DisplayMetrics();
		// The cast holds because context was taken from onAttach(Activity).
		Activity act = (Activity) context;
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		alertDialog.getWindow().setLayout(width - 10, height - 100);
	}

	/**
	 * 该Fragment通过Eventbus订阅订单相关的消息，收到后重新查询服务中和待服务订单。
	 * @param message
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleImmediatelyOrderAction(String message) {
		// Every String posted on EventBus reaches all four handlers, and each one acts only on its
		// own code. Here EBA0003 reloads the in-service and waiting orders.
		if("EBA0003".equals(message)){
			
			getRunningOrder();
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleCloseActivityAction(String message) {
		// EBA0002 also triggers a reload of the running and waiting orders.
		if("EBA0002".equals(message)){
			getRunningOrder();
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleCommitOrderAction(String message) {
		// EBA0004 also triggers a reload of the running and waiting orders.
		if("EBA0004".equals(message)){
			getRunningOrder();
		}
	}
	
	/**
	 * 控制ListenOrderFragment中推送小绿灯的状态
	 * @param message
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handlePushConnectionAction(String message) {
		// EBA0006 turns the push light on and EBA0007 turns it off; any other string leaves it
		// unchanged.
		if("EBA0006".equals(message)){
			pushConnectionState.setImageResource(R.drawable.icon_light_on);
		}else if("EBA0007".equals(message)){
			pushConnectionState.setImageResource(R.drawable.icon_light_off);
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Balances the registration in onAttach, so a detached fragment stops receiving events
		// that would update its views.
		EventBus.getDefault().unregister(this);
	}
	
}
