/*
 * Tracks the distance driven for one order while running as a foreground service. The Baidu
 * location client delivers a fix about every 5 s, and onReceiveLocation drops any fix that arrives
 * sooner than 5 s after the last accepted one. Each accepted fix goes to a single-thread executor,
 * where Task converts it to a GpsLocation, measures it against the previous point and, if the step
 * passes the jitter and jump checks, adds it to the DistanceInfo row with the lowest id. Every
 * third accepted fix, sendRunningMessage reads that row back and posts the rounded total for
 * orderId to the server, which answers with order data broadcast over EventBus. prevGpsLocation,
 * currentGpsLocation and discard carry over between Task runs and are changed only under lock.
 */
package com.garretor.conveniencecardriver.service;

import com.garretor.conveniencecardriver.net.ServerConnection;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.garretor.conveniencecardriver.R;
import com.garretor.conveniencecardriver.activities.BaseActivity;
import com.garretor.conveniencecardriver.activities.MainActivity;
import com.garretor.conveniencecardriver.bean.OrderInfo;
import com.garretor.conveniencecardriver.bean.QueryResult;
import com.garretor.conveniencecardriver.distance.db.DistanceInfoDao;
import com.garretor.conveniencecardriver.distance.impl.DistanceComputeImpl;
import com.garretor.conveniencecardriver.distance.impl.DistanceComputeInterface;
import com.garretor.conveniencecardriver.distance.model.DistanceInfo;
import com.garretor.conveniencecardriver.distance.model.GpsLocation;
import com.garretor.conveniencecardriver.distance.utils.BDLocation2GpsUtil;
import com.garretor.conveniencecardriver.utils.NetWorkUtils;
import com.garretor.conveniencecardriver.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ComputeDistanceService extends Service implements BDLocationListener {
    private DistanceInfoDao mDistanceInfoDao;
    private LocationClient mLocClient;
    private String orderId;
    /**
     * Guards the shared GPS points and discard inside Task.call; with the single-thread executor,
     * Task runs also never overlap.
     */
    private Object lock = new Object();

    private volatile GpsLocation prevGpsLocation = new GpsLocation(); // 代表司机前一个定位点的GPS的位置对象
    private volatile GpsLocation currentGpsLocation = new GpsLocation(); // 代表司机后一个定位点的GPS的位置对象
    private volatile int discard = 1; // 每次定位递增，允许计入的移动距离上限为 0.2 * discard，计入后重置为1

    /**
     * One worker thread keeps fixes measured in the order they arrive, which matters because each
     * step is measured from the point left by the previous one.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Counts accepted fixes; reaching 3 triggers a push and resets it to 0, so with 5 s spacing
     * the total is sent about every 15 s.
     */
    private int times = 0;

    /**
     * Wall-clock time of the last accepted fix; 0 means none yet, so the first fix always passes
     * the 5 s check.
     */
    private long lastLocationTime = 0;
    private static final int NOTIFICATION_ID = 999;

    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }

    private void init() {
        mDistanceInfoDao = new DistanceInfoDao(this);
        initLocation();
    }

    private void initLocation() {
        // In onCreate mLocClient is still null, so a client is always built there; the check only
        // stops a second client from replacing one that is already started.
        if (mLocClient == null || !mLocClient.isStarted()) {
            mLocClient = new LocationClient(this);
            //注册监听
            mLocClient.registerLocationListener(this);
            LocationClientOption option = new LocationClientOption();

            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            //设置定位模式：高精度

            option.setCoorType("bd09ll");
            //设置返回经纬度坐标类型，bd09ll：百度经纬度坐标

            option.setScanSpan(5000);
            //设置发起定位请求的间隔，单位ms

            option.setIsNeedAddress(true);

            option.setOpenGps(true);

            option.setLocationNotify(false);

            option.setIsNeedLocationDescribe(true);

            option.setIsNeedLocationPoiList(true);

            option.setIgnoreKillProcess(true);
            //stop的时候不杀死定位进程

            option.SetIgnoreCacheException(false);

            option.setEnableSimulateGps(false);
            mLocClient.setLocOption(option);
            mLocClient.start();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Foreground mode and orderId are set only for a real intent; with
            // START_REDELIVER_INTENT a killed service is restarted with the same intent, so
            // orderId comes back.
            setServiceToForeground();
            orderId = intent.getStringExtra("orderId");
            return START_REDELIVER_INTENT;
        }
        // A null intent leaves orderId and the foreground state as they were.
        return super.onStartCommand(intent, flags, startId);
    }

    private void setServiceToForeground() {
        Notification.Builder builder = new Notification.Builder(this);
        builder.setContentText("实时计费服务正在运行");
        builder.setContentTitle(getString(R.string.app_name));
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setTicker(getString(R.string.app_name));
        builder.setAutoCancel(false);
        builder.setWhen(System.currentTimeMillis());
        Intent intent = new Intent(this, MainActivity.class);
        // Tapping the ongoing notification opens MainActivity; FLAG_CANCEL_CURRENT replaces any
        // earlier PendingIntent for the same request.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        // NOTIFICATION_ID 999 differs from UploadLocationService's 666, so the two services keep
        // separate notifications.
        startForeground(NOTIFICATION_ID, notification);
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        long locationRange = System.currentTimeMillis() - lastLocationTime;
        // A negative gap means the clock went backwards, so the fix is accepted rather than
        // blocked for an unknown time. Example: with the last fix at 10 000 ms, a fix at 13 000 ms
        // gives 3 000 and is ignored, while one at 15 000 ms is accepted.
        if (locationRange < 0 || locationRange >= 5 * 1000) {
            lastLocationTime = System.currentTimeMillis();
            times++;
            if (times >= 3) {
                times = 0;
                // The push runs before this fix is submitted, so the total it reads comes from
                // earlier Tasks and does not include this fix.
                sendRunningMessage();
            }
            // 提交计费任务
            executor.submit(new Task(bdLocation));
        }
    }

    private void sendRunningMessage() {
        // Nothing is sent until onStartCommand has supplied an order id.
        if (!StringUtils.isEmpty(orderId)) {
            // Reads the same lowest-id row that Task.call updates.
            DistanceInfo info = mDistanceInfoDao.getById(mDistanceInfoDao.getMinId());
            // Rounds half up to two decimals before sending, e.g. 12.3456 becomes 12.35.
            float distance = new BigDecimal(info.getDistance()).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            final RequestParams params = new RequestParams(ServerConnection.employeePushCharge);
            params.addHeader("cookie", BaseActivity.getCookieInfo(this));
            params.addBodyParameter("orderId", orderId);
            params.addBodyParameter("realDistance", String.valueOf(distance));
            pushCurrentInfoToServer(params);
        }
    }

    private void pushCurrentInfoToServer(RequestParams params) {
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String info) {
                Type type = new TypeToken<QueryResult<OrderInfo>>() {
                }.getType();
                Gson gson = new Gson();
                final QueryResult<OrderInfo> result = gson.fromJson(info, type);
                // Only a successful result is broadcast; its OrderInfo goes to EventBus
                // subscribers of that type.
                if (result.isSuccess()) {
                    EventBus.getDefault().post(result.getResult());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Chooses the toast text by checking connectivity when the request fails: no
                // connection gets one message, and every other error is reported as a timeout.
                boolean hasNetConnection = NetWorkUtils.hasNetConnection(ComputeDistanceService.this);
                if (!hasNetConnection) {
                    Toast.makeText(ComputeDistanceService.this, "网络未连接,推送实时费用失败", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ComputeDistanceService.this, "连接超时,推送实时费用失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private class Task implements Callable<String> {

        private BDLocation location; // 定位点

        public Task(BDLocation location) {
            this.location = location;
        }

        private boolean noMove(float distance) {
            // Steps under 0.01 count as GPS jitter: nothing is added and prevGpsLocation stays
            // put, so slow movement still builds up against the older point.
            return distance < 0.01;
        }

        private boolean checkProperMove(float distance) {
            // The allowed step grows with each fix since the last accepted one. Example: after an
            // accepted step discard is 1; the next call raises it to 2, giving a cap of 0.4; a
            // step of 0.5 is rejected, and the call after that raises it to 3, giving a cap of
            // 0.6.
            return distance <= 0.2 * discard;
        }

        private boolean checkProperLocation(BDLocation location) {
            // A zero latitude or longitude counts as no fix.
            return location != null && location.getLatitude() != 0 && location.getLongitude() != 0;
        }

        @Override
        public String call() throws Exception {
            synchronized (lock) {
                // Incremented before any check, so invalid, idle and rejected fixes all widen the
                // next cap.
                discard = discard + 1;
                // A getMinId of -1 means there is no distance row yet, so fixes are ignored until
                // one exists.
                if (checkProperLocation(location) && mDistanceInfoDao.getMinId() != -1) {
                    DistanceInfo distanceInfo = mDistanceInfoDao.getById(mDistanceInfoDao.getMinId());
                    if (distanceInfo != null) {
                        GpsLocation tempGpsLocation = BDLocation2GpsUtil.convertWithBaiduAPI(location);
                        // If conversion returns null, the previous currentGpsLocation is measured
                        // again.
                        if (tempGpsLocation != null) {
                            currentGpsLocation = tempGpsLocation;
                        }
                        // The first usable fix seeds prevGpsLocation, which is still at 0,0, with
                        // its own coordinates, so the first step is 0 instead of a distance
                        // measured from 0,0.
                        if (prevGpsLocation.lat == 0 && prevGpsLocation.lng == 0) {
                            prevGpsLocation.lat = currentGpsLocation.lat;
                            prevGpsLocation.lng = currentGpsLocation.lng;
                        }

                        // 计算前后两个定位点之间的距离
                        DistanceComputeInterface distanceComputeInterface = DistanceComputeImpl.getInstance();
                        float distance = (float) distanceComputeInterface.getLongDistance(prevGpsLocation.lat,
                                prevGpsLocation.lng, currentGpsLocation.lat, currentGpsLocation.lng);

                        if (!noMove(distance)) {
                            if (checkProperMove(distance)) {
                                float drivedDistance = distanceInfo.getDistance();
                                distanceInfo.setDistance(drivedDistance + distance);
                                distanceInfo.setLongitude(currentGpsLocation.lng);
                                distanceInfo.setLatitude(currentGpsLocation.lat);
                                discard = 1;
                            }
                            // The reference point moves on for every step of at least 0.01,
                            // accepted or not, so a rejected jump is not measured again from the
                            // old point; prev and current then share one object until the next
                            // conversion replaces currentGpsLocation.
                            prevGpsLocation = currentGpsLocation;
                        }
                        // The row is written back on every valid fix, even when nothing changed.
                        mDistanceInfoDao.updateDistanceAndDuration(distanceInfo); // 更新数据库
                    }
                }
            }
            return null;
        }
    }

    @Override
    public void onDestroy() {
        if (mLocClient != null) {
            mLocClient.stop();
            mLocClient.unRegisterLocationListener(this);
            mLocClient = null;
        }
        // shutdownNow drops queued Tasks and interrupts a running one, so fixes received just
        // before destruction may never be counted.
        executor.shutdownNow();
        super.onDestroy();
    }
}
