/*
 * Displays the OrderInfo passed in the intent in a window 80% of the screen wide, reads it aloud
 * with a speech synthesizer, and lets the driver grab the order. onCreate builds the synthesizer
 * first, then the views, their click listeners and the order data, because fillData both writes
 * the views and starts speaking. A 10-second CountDownTimer closes the window unless the grab
 * button is tapped, which cancels the timer and posts a grab request. The server's answer either
 * finishes the activity or is spoken through mTtsFinishListener, which finishes once speech ends
 * without error. A screen wake lock is held between onResume and onPause.
 */
package com.garretor.conveniencecardriver.activities;

import com.garretor.conveniencecardriver.net.ServerConnection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretor.conveniencecardriver.R;
import com.garretor.conveniencecardriver.bean.OrderInfo;
import com.garretor.conveniencecardriver.bean.QueryResult;
import com.garretor.conveniencecardriver.dialog.WhiteSnowLoadingDialog;
import com.garretor.conveniencecardriver.utils.FileUtils;
import com.garretor.conveniencecardriver.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 功能:提示对话框activity
 * **/
public class PopDialogActivity extends FragmentActivity implements View.OnClickListener{
	//弹出框
	private WhiteSnowLoadingDialog dialog;
	private TextView robOrder;
	private ImageView closeImage;
	private OrderInfo orderInfo;
	//设置订单标题
	private TextView orderType;
	//订单的起始位置
	private TextView orderEndPosition;
	private TextView orderStartPosition;
	//订单的预计结束时间
	private TextView orderEstimateTime;
	private TextView orderEstimateDistance;
	//电源管理
	private PowerManager mPowerManager;
	/**
	 * Created fresh in each onResume and released and nulled in each onPause, so at most one lock
	 * is held while the window is in the foreground.
	 */
	private PowerManager.WakeLock mWakeLock;
	//讯飞语音-合成类
	private SpeechSynthesizer mTts;
	//讯飞语音-合成类监听器
	private SynthesizerListener mTtsListener;
	//定时器，10秒之后自动关闭
	private CountDownTimer timer;
	//订单开始时间
	private TextView pushOrderPredictTime;
	//抢单失败播报的监听器，播报完毕后关闭窗口
	private SynthesizerListener mTtsFinishListener;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pop_dialog);
		initVoice();
		initViews();
		initEvent();
		initData();
		// Only a head start: wakeLock fetches the manager again whenever it is null, which is the
		// case after every onPause.
		mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
	}
	
	
	private void initEvent() {
		closeImage.setOnClickListener(this);
		robOrder.setOnClickListener(this);
	}

	//合成的内容
	private String text = "您有一个新的订单";

	/**
	 * Builds two listeners. mTtsListener ignores every event and is used for the new-order
	 * announcement, while mTtsFinishListener closes the window after a grab-result message. The
	 * synthesizer is created last and configured by setParam before fillData speaks.
	 */
	private void initVoice() {
		mTtsListener =new SynthesizerListener() {
			
			@Override
			public void onSpeakResumed() {
				
			}
			
			@Override
			public void onSpeakProgress(int percent, int beginPos, int endPos) {
				
			}
			
			@Override
			public void onSpeakPaused() {
				
			}
			
			@Override
			public void onSpeakBegin() {
				
			}
			
			@Override
			public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
				
			}
			
			@Override
			public void onCompleted(SpeechError error) {
				
			}
			
			@Override
			public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
				
			}
		};
		mTtsFinishListener=new SynthesizerListener() {
			
			@Override
			public void onSpeakResumed() {
			}
			
			@Override
			public void onSpeakProgress(int percent, int beginPos, int endPos) {
			}
			
			@Override
			public void onSpeakPaused() {
			}
			
			@Override
			public void onSpeakBegin() {
			}
			
			@Override
			public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
			}
			
			@Override
			public void onCompleted(SpeechError error) {
				// Only a completion without error closes the window; the countdown has already
				// been cancelled by the grab tap that led here.
				if(error==null){
					finish();
				}
			}
			
			@Override
			public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
			}
		};
		//mTts初始化
		mTts = SpeechSynthesizer.createSynthesizer(this, mTtsInitListener);
		setParam();
	}
	
	
	private void initData() {
		// 10000 ms in total with 1000 ms ticks; onTick does nothing, so only onFinish matters, and
		// it closes the window unless cancelCountDownTimer ran first.
		timer = new CountDownTimer(10000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}
			
			@Override
			public void onFinish() {
				finish();
			}
		}.start();
		
		// Kept in a field because the grab request later reads its order id.
		orderInfo = getIntent().getParcelableExtra("orderInfo");
		fillData(orderInfo);
	}


	//向窗体中填充数据
	private void fillData(OrderInfo orderInfo) {
		// Splitting on a literal '(' keeps only the text before the first bracket for speech, e.g.
		// 'Station(North Gate)' gives 'Station'; an address without '(' is kept whole, and the
		// view still shows the full address.
		String startPositiion = orderInfo.getOrderBeginAddress().split("\\(")[0];
		orderStartPosition.setText(orderInfo.getOrderBeginAddress());
		String endPositiion = null;
		String orderTargetAddress = orderInfo.getOrderTargetAddress();
		// An empty target shows 暂无 and leaves endPositiion null for the spoken text.
		if(TextUtils.isEmpty(orderTargetAddress)){
			orderEndPosition.setText("暂无");
		}else{
			endPositiion = orderTargetAddress.split("\\(")[0];
			orderEndPosition.setText(orderInfo.getOrderTargetAddress());
		}
		orderEstimateDistance.setText("预计里程:"+orderInfo.getExpectDistance()+"公里");
		orderEstimateTime.setText("预计时间:"+orderInfo.getExpectDurationTime()+"分钟");
		
		String orderTypeStr  = orderInfo.getOrderType();
		// OT00001 is the only code that paints the title blue and hides both the grab button and
		// the booking-time line; every other code goes through the switch.
		if("OT00001".equals(orderTypeStr)){
			text = "您有一个立即订单,接单成功!";
			orderType.setText("立即订单");
			orderType.setBackgroundColor(getResources().getColor(R.color.blue));
			robOrder.setBackgroundColor(getResources().getColor(R.color.blue));
			pushOrderPredictTime.setVisibility(View.GONE);
			robOrder.setVisibility(View.GONE);
		}else{
			// A code that matches no case keeps the default text and the layout's title, yet still
			// gets the orange title, the grab button and the time line.
			switch(orderTypeStr){
			case "OT00002":
				text = "您听到一个预约订单,起点"+startPositiion+"终点"+endPositiion;
				orderType.setText("预约订单");
				break;
			case "OT00003":
				text = "您听到一个接机订单,起点"+startPositiion+",终点"+endPositiion;
				orderType.setText("接机订单");
				break;
			case "OT00004":
				text = "您听到一个送机订单,起点"+startPositiion+",终点"+endPositiion;
				orderType.setText("送机订单");
				break;
			case "OT00005":
				text = "您听到一个半日租订单,起点"+startPositiion;
				orderType.setText("半日租订单");
				break;
			case "OT00006":
				text = "您听到一个全日租订单,起点"+startPositiion;
				orderType.setText("全日租订单");
				break;
			}
			orderType.setBackgroundColor(getResources().getColor(R.color.orange));
			pushOrderPredictTime.setVisibility(View.VISIBLE);
			robOrder.setVisibility(View.VISIBLE);
			//格式化用车时间，无法解析时为null
			String predict = formatUseCarTime(orderInfo.getUseCarTime());
			// A time that fails to parse hides the line instead of showing the raw value.
			if(StringUtils.isEmpty(predict)){
				pushOrderPredictTime.setVisibility(View.GONE);
			}else{
				pushOrderPredictTime.setText("预约时间:"+predict);
			}
		}
		// Spoken with the do-nothing listener, so the window does not close when the announcement
		// ends.
		mTts.startSpeaking(text, mTtsListener);
	}


	private void initViews() {

		pushOrderPredictTime = (TextView) findViewById(R.id.pushOrderPredictTime);
		 // Shown only while a grab request is in flight.
		 dialog = new WhiteSnowLoadingDialog(this);
		closeImage = (ImageView) findViewById(R.id.closeImage);
		orderType = (TextView) findViewById(R.id.orderType);
		orderStartPosition = (TextView) findViewById(R.id.orderStartPosition);
		orderEndPosition = (TextView) findViewById(R.id.orderEndPosition);
		orderEstimateDistance = (TextView) findViewById(R.id.orderEstimateDistance);
		orderEstimateTime = (TextView) findViewById(R.id.orderEstimateTime);
		robOrder = (TextView) findViewById(R.id.robOrder);
		//设置可点击
		robOrder.setClickable(true);
		//设置窗口宽度为屏幕80%
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = getResources().getDisplayMetrics();
		// Screen width times 0.8, truncated: 1080 px gives 864, and 1081 px gives 864 as well
		// (864.8 cut down).
		lp.width = (int) (d.widthPixels * 0.8);
		dialogWindow.setAttributes(lp);
	}
	
	@SuppressLint("SimpleDateFormat")
	private String formatUseCarTime(String time){
		String s = null;
	    try {
	    	SimpleDateFormat   formatter   =   new   SimpleDateFormat   ("yyyy-MM-dd HH:mm:ss");       
	    	Date useCarTime = formatter.parse(time);  
		    s = formatter.format(useCarTime);
	    } catch (Exception e) {
	    	
	    }
	    return s;
	}


	/**
	 * 参数设置
	 */
	private void setParam(){
		//清空参数
		mTts.setParameter("params", null);
		//设置合成
		mTts.setParameter("engine_type", "cloud");
		//设置发音人
		mTts.setParameter("voice_name", "xiaoyan");
		//设置语速
		mTts.setParameter("speed", "50");
		//设置音调
		mTts.setParameter("pitch", "50");
		//设置音量
		mTts.setParameter("volume", "50");
		//设置播放器音频流类型
		mTts.setParameter("stream_type", "3");
		mTts.setParameter("request_audio_focus","true");
		// 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
		mTts.setParameter("audio_format", "wav");
		// The WAV copy of each utterance goes to msc/tts.wav on external storage when FileUtils
		// reports an SD card, otherwise under the app's private files directory.
		if(FileUtils.hasSdcard()){
			mTts.setParameter("tts_audio_path",Environment.getExternalStorageDirectory()+"/msc/tts.wav");
		}else{
			mTts.setParameter("tts_audio_path",getFilesDir()+"/msc/tts.wav");
		}
	}


	
	/**
	 * The init code is not checked; configuration relies on setParam running right after
	 * createSynthesizer.
	 */
	private InitListener mTtsInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.closeImage:
			finish();
			break;
		case R.id.robOrder:
			// The countdown stops first so the window cannot close under a pending request, and
			// the button stays disabled until a callback re-enables it, which blocks repeat
			// submissions.
			cancelCountDownTimer();
			robOrder.setClickable(false);
			//发送抢单请求
			RequestParams params = new RequestParams(ServerConnection.employeeGrabOrderAction);
			// Cookie and driver id come from static helpers on BaseActivity; the order id is the
			// one passed in the intent.
			params.addHeader("cookie",BaseActivity.getCookieInfo(this));
			params.addBodyParameter("orderId", orderInfo.getOrderId());
			params.addBodyParameter("driverId", BaseActivity.getDriverId(this));
			getEmployeeGrabOrderAction(params);
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with releaseWakeLock in onPause. SCREEN_DIM_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP
		// turns the screen on and keeps it dimly lit while the window is visible.
		wakeLock();
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseWakeLock();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Posted from onDestroy, so EventBus subscribers to this string hear of it however the
		// window closes: timer, close button, grab result or the system.
		EventBus.getDefault().post("EBA0001");
		cancelCountDownTimer();
		// Releasing nulls mTts, which the network callbacks check before they speak.
		releaseTts();
	}

	/**
	 * 放开tts
	 */
	private void releaseTts() {
		if(mTts!=null){
			mTts.stopSpeaking();
			// 退出时释放连接
			mTts.destroy();
			mTts = null;
		}
	}

	
	private void wakeLock() {
		if (mPowerManager == null) {
			mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		}
		mWakeLock = mPowerManager.newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP, "mWakeLock");
		mWakeLock.acquire();
	}

	private void releaseWakeLock() {
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
		if (mPowerManager != null) {
			// Nulling the manager makes wakeLock fetch it again on the next onResume.
			mPowerManager = null;
		}
	}
	
	
	/**
	 * 停止定时器
	 */
	private void cancelCountDownTimer() {
		// Nulling makes the second call, once from the grab tap and again from onDestroy, a no-op.
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
	}
	
	/**
	 * 司机抢单网络操作
	 * @param params 参数
	 */
	private void getEmployeeGrabOrderAction(RequestParams params) {
		dialog.show();
		x.http().post(params, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				//设置可点击
				robOrder.setClickable(true);
				// The dialog is dismissed and the button re-enabled on both outcomes, so a later
				// tap can retry.
				dialog.dismiss();
				//解析抢单结果
				parseGrabOrderResult(result);
			}
			
			@Override
			public void onFinished() {
			}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				//设置可点击
				robOrder.setClickable(true);
				dialog.dismiss();
				//窗口已关闭（mTts已释放）时不再播报
				if(mTts!=null){
					// Uses mTtsFinishListener, so the window closes when the sentence has been
					// spoken.
					mTts.startSpeaking("抢单失败,服务器连接异常", mTtsFinishListener);
				}
			}
			
			@Override
			public void onCancelled(CancelledException cex) {
			}
		});
	}
	//订单处理结果解析
	protected void parseGrabOrderResult(String json) {
		//解析Json字符串
		QueryResult<String> result =new Gson().fromJson(json,new TypeToken<QueryResult<String>>(){}.getType());
		// A TypeToken keeps the generic QueryResult<String> type for Gson, and only isSuccess is
		// read. Success closes the window at once; any other answer is spoken, unless the activity
		// is already destroyed.
		if(result.isSuccess()){
			//抢单成功，返回上一个activity
			finish();
		}else if(mTts!=null){
			mTts.startSpeaking("已被其他司机抢单", mTtsFinishListener);
		}
	}
}
