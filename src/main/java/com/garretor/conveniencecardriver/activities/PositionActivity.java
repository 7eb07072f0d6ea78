/*
 * Shows a map centred on the driver's location, with markers for nearby drivers fetched from the
 * server. LocationClient fixes reach onReceiveLocation, which handles at most one every 5 seconds.
 * It centres the map on the first handled fix and requests drivers around the centre the user last
 * settled on, or around the fix if there is none. Finishing a pan or zoom also requests drivers
 * and bounces the centre pin. Each successful reply replaces every marker tracked in overlays with
 * one marker per returned driver.
 */
package com.garretor.conveniencecardriver.activities;

import com.garretor.conveniencecardriver.net.ServerConnection;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.garretor.conveniencecardriver.R;
import com.garretor.conveniencecardriver.bean.AroundCarInfo;
import com.garretor.conveniencecardriver.bean.QueryResult;
import com.garretor.conveniencecardriver.utils.CodeUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 功能：司机实时位置离我的位置
 * */

public class PositionActivity extends BaseActivity implements BDLocationListener,BaiduMap.OnMapStatusChangeListener,View.OnClickListener{
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private ImageView mapCenter;
	//记录上一次的位置请求时间
	private long lastLocationTime;
	/**
	 * Last handled fix; the my-location button and the no-target branch of onMapStatusChangeFinish
	 * use it.
	 */
	private LatLng myLatLng;
	/**
	 * Set only when a map move ends with a target; from then on each location fix queries around
	 * it instead of around the fix.
	 */
	private LatLng mapCenterLatLng;
	//标记点集合
	private List<Overlay> overlays = new ArrayList<Overlay>();
	//定位相关
	private Button myLocation;
	private LocationClient mLocClient;
	/**
	 * Cleared after the first handled fix, so the camera is moved to the driver only once.
	 */
	private boolean isFirstLoc = true;
	//返回
	private TextView orderDetailBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_position);
		initView();
		initBaiduMap();
		initEvent();
	}
	private void initView() {
		orderDetailBack = (TextView) findViewById(R.id.orderDetailBack);
		myLocation = (Button) findViewById(R.id.myLocation);
		mapCenter = (ImageView) findViewById(R.id.mapCenter);
		setTextViewTypeface(orderDetailBack);
	}
	private void initEvent() {
		orderDetailBack.setOnClickListener(this);
		myLocation.setOnClickListener(this);
	}	
	/**
	 * 百度地图控件初始化
	 */
	private void initBaiduMap() {
		mMapView = (MapView) findViewById(R.id.mMapView);
		mBaiduMap = mMapView.getMap();
		//初始化定位
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(this);
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 开启交通图
		mBaiduMap.setTrafficEnabled(true);
		//监听地图缩放
		mBaiduMap.setOnMapStatusChangeListener(this);
		//获得LogoView
		View child = mMapView.getChildAt(1);
		// Child 1 of the MapView is hidden only when it is an ImageView or ZoomControls; any other
		// view at that index is left alone.
		if ((child != null && (child instanceof ImageView || child instanceof ZoomControls))) {
			child.setVisibility(View.INVISIBLE);
		}
		mMapView.showScaleControl(false);
		mMapView.showZoomControls(false);
		// setScanSpan(5000) asks for a fix every 5000 ms, the same interval the throttle in
		// onReceiveLocation uses.
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		option.setIsNeedLocationPoiList(true);
		option.setOpenGps(true);
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setProdName("蓝码约车"); 
		option.setScanSpan(5000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	
	/**
	 * 清空地图上的覆盖物
	 */
	private void removeMarkFromBaiduMap(){
		//清除标记
		for (Overlay temp : overlays) {
			// Every overlay is taken off the map before the list is cleared, so the list never
			// holds markers that are no longer on screen.
			temp.remove();
		}
		overlays.clear();
	}
	/**
	 * 地图上布标
	 * @param latlng 布标位置
	 * @param state 司机状态
	 * @param name 司机姓名
	 */
	private synchronized void addMarkOnBaiduMap(LatLng latlng, String state, String name){
		// The icon list holds a single bitmap built for this driver state; zIndex is 0 and the
		// period is 3000 ms.
		MarkerOptions markerOptions = new MarkerOptions().position(latlng)
				.icons(getOverlayList(state, name)).zIndex(0)
				.period(3000);
		//设置布标动画
		markerOptions.animateType(MarkerOptions.MarkerAnimateType.grow);
		Marker marker = (Marker) mBaiduMap.addOverlay(markerOptions);
		// Recorded so that the next successful reply can remove it.
		overlays.add(marker);
	}
	
    /**
     * Renders a view that was never attached. Measuring with UNSPECIFIED lets it take its content
     * size, layout at (0,0) gives it those bounds, and buildDrawingCache then holds its pixels,
     * which are passed to createBitmap for the returned Bitmap.
     */
    private Bitmap getViewBitmap(View addViewContent) {
        addViewContent.setDrawingCacheEnabled(true);
        addViewContent.measure(MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED),MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED));
 
        addViewContent.layout(0, 0,
                addViewContent.getMeasuredWidth(),
                addViewContent.getMeasuredHeight());
 
        addViewContent.buildDrawingCache();
        Bitmap cacheBitmap = addViewContent.getDrawingCache();
        return Bitmap.createBitmap(cacheBitmap);
    }
	
	 /**
	  * Returns a one-element list. DS00002 selects car_map_icon_empty; any other state, null
	  * included, selects car_map_icon_beasy. The driver_name view is hidden, so no name is drawn
	  * on the marker.
	  */
	 private synchronized ArrayList<BitmapDescriptor> getOverlayList(String state, String name){
		 ArrayList<BitmapDescriptor> bitmapDescriptors = new ArrayList<>();
		 View v = LayoutInflater.from(this).inflate(R.layout.mark_baidumap, null);
		 ImageView carphoto = (ImageView) v.findViewById(R.id.carphoto);
         if("DS00002".equals(state)){
     		carphoto.setImageDrawable(getResources().getDrawable(R.drawable.car_map_icon_empty));
     	}else{
     		carphoto.setImageDrawable(getResources().getDrawable(R.drawable.car_map_icon_beasy));
     	}
         //隐藏司机姓名
        	 ((TextView)v.findViewById(R.id.driver_name)).setVisibility(View.GONE);
         // 将View转为图片
          Bitmap bitmap = getViewBitmap(v);
          BitmapDescriptor bitmap_normal = BitmapDescriptorFactory.fromBitmap(bitmap);
          bitmapDescriptors.add(bitmap_normal);
		return bitmapDescriptors;
	 }
	
	 @Override
	 public void onReceiveLocation(BDLocation location) {
		 // A fix less than 5000 ms after the last handled one is dropped: 4999 ms later returns,
		 // 5000 ms later goes on. lastLocationTime starts at 0, so the first fix always passes,
		 // and so does a negative gap after a clock change.
		 long locationRange = System.currentTimeMillis()-lastLocationTime; 
 		 if (locationRange >= 0 && locationRange < 5000) {
			return;
		 } else {
			// Stamped before the null check, so a null fix also starts a new 5000 ms window.
			lastLocationTime = System.currentTimeMillis();
		 }
		 // map view 销毁后不在处理新接收的位置
		 if (location == null || mMapView == null) {
			return;
		 }
	 	 myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
	       // Zoom 14.5 over 500 ms, on the first handled fix only; later fixes leave the camera
	       // where the user put it.
	       if (isFirstLoc) {
	         isFirstLoc = false;
	         // 设置地图的中心点等状态
		     MapStatus.Builder builder = new MapStatus.Builder();
		     builder.target(myLatLng).zoom(14.5f); 
			 mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()), 500);
		   }
	       // A centre the user moved the map to takes priority over the device's fix.
	       if(mapCenterLatLng!=null){
	    	   getOthersDriverAddress(mapCenterLatLng.latitude, mapCenterLatLng.longitude);
	       }else{
	    	   getOthersDriverAddress(location.getLatitude(), location.getLongitude());
	       }
		}
	 
	 /**
	  * 获取附近司机地址
	  */
	private void getOthersDriverAddress(double latitude,double longitude) {
		// Posts the point as string longitude and latitude with the session cookie. Errors and
		// cancellations are ignored, so the markers stay as they are until a later success.
		RequestParams params = new RequestParams(ServerConnection.findDriversCompared);
		params.addHeader("cookie",getCookieInfo(this));
		params.addBodyParameter("longitude",String.valueOf(longitude));
		params.addBodyParameter("latitude", String.valueOf(latitude));
		x.http().post(params, new CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException cex) {
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}
			@Override
			public void onFinished() {
			}
			@Override
			public void onSuccess(String result) {
				//分析结果
				parseOthersDriverPosition(result);
			}
		});
	}
	
	private void parseOthersDriverPosition(String json) {
		//解析Json字符串
		com.garretor.conveniencecardriver.bean.QueryResult<List<AroundCarInfo>> result  = new 
				Gson().fromJson(json,new TypeToken<QueryResult<List<AroundCarInfo>>>(){}.getType());
		// Markers change only on success, and all old ones are removed before the new list is
		// drawn, so drivers missing from the reply disappear.
		if(result.isSuccess()){
			//1清楚地图标订
			removeMarkFromBaiduMap();
			//2增加标订
			List<AroundCarInfo> list = result.getResult();
			LatLng latLng;
			for (AroundCarInfo positionMessage : list) {
				// Coordinates arrive as strings and are parsed with Double.valueOf.
				latLng = new LatLng(Double.valueOf(positionMessage.getLatitude()), Double.valueOf(positionMessage.getLongitude()));
				addMarkOnBaiduMap(latLng, positionMessage.getDriverState(), positionMessage.getDriverName());
			}
		}else{
			// The exception message is passed to CodeUtils to get the text shown in the Toast.
			Toast.makeText(this, CodeUtils.getMessageWithCode(this,result.getExceptionMessage()), Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Forwarded so the map view pauses and resumes with the activity.
		mMapView.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Location updates are stopped and unregistered before the map view is destroyed; nulling
		// mMapView makes any later onReceiveLocation return early.
		mLocClient.stop();
		mLocClient.unRegisterLocationListener(this);
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.orderDetailBack:
			finish();
			break;
		case R.id.myLocation:
			// 设置地图的中心点等状态
			MapStatus.Builder builder = new MapStatus.Builder();
			// Recentres on the last handled fix at the same 14.5 zoom used for the first fix.
			builder.target(myLatLng).zoom(14.5f); 
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()), 500);
			break;
		}
	}
	@Override
	public void onMapStatusChange(MapStatus mapstatus) {
	}
	@Override
	public void onMapStatusChangeFinish(MapStatus mapstatus) {
		// The settled centre is stored in mapCenterLatLng so later location fixes query the same
		// area; without a target, the last fix is used.
		if(mapstatus.target!=null){
			mapCenterLatLng = mapstatus.target;
			getOthersDriverAddress(mapCenterLatLng.latitude, mapCenterLatLng.longitude);
		}else{
			getOthersDriverAddress(myLatLng.latitude, myLatLng.longitude);
		}
		//在开始位置上方	
		Animation start = new TranslateAnimation(0,0,-20,0); 
		//弹跳
		start.setInterpolator(new BounceInterpolator());
		// The centre pin starts 20 px above its place and drops back with a bounce over 500 ms.
		start.setDuration(500);
		mapCenter.startAnimation(start);
	}
	@Override
	public void onMapStatusChangeStart(MapStatus mapstatus) {
	}
}
