/*
 * Reports the driver's position to the server while running as a foreground service. The Baidu
 * client delivers a fix about every 5 s, and each fix that passes the 5 s gate posts the latest
 * valid point as the new position together with the previous one. The previous point, oldPt, is
 * taken from the server's reply rather than from the last fix sent, and until a reply arrives the
 * new point is sent as the old one too. Each accepted fix also posts EBA0006 or EBA0007 on
 * EventBus, depending on the stored online flag.
 */
package com.garretor.conveniencecardriver.service;

import com.garretor.conveniencecardriver.net.ServerConnection;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.garretor.conveniencecardriver.R;
import com.garretor.conveniencecardriver.activities.BaseActivity;
import com.garretor.conveniencecardriver.activities.MainActivity;
import com.garretor.conveniencecardriver.bean.DriverPositionMessage;
import com.garretor.conveniencecardriver.bean.QueryResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UploadLocationService extends Service implements BDLocationListener {
    private LocationClient mLocClient;
    /**
     * newPt holds the last fix with non-zero coordinates; oldPt is set only from a successful
     * server reply.
     */
    private LatLng newPt = null, oldPt = null;
    /**
     * 0 lets the first fix through; a negative gap, from the clock moving back, also passes.
     */
    private long lastLocationTime = 0;
    private static final int NOTIFICATION_ID = 666;

    @Override
    public void onCreate() {
        super.onCreate();
        initLocation();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        setServiceToForeground();
        // The service is not restarted after its process is killed; it must be started again.
        return START_NOT_STICKY;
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
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        startForeground(NOTIFICATION_ID, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void initLocation() {
        if (mLocClient == null || !mLocClient.isStarted()) {
            mLocClient = new LocationClient(this);
            //注册监听
            mLocClient.registerLocationListener(this);
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);
            option.setCoorType("bd09ll");
            option.setScanSpan(5000);
            mLocClient.setLocOption(option);
            mLocClient.start();
        }
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        long locationRange = System.currentTimeMillis() - lastLocationTime;
        if (locationRange < 0 || locationRange >= 5 * 1000) {
            lastLocationTime = System.currentTimeMillis();
            if (bdLocation != null) {
                if (bdLocation.getLatitude() != 0 && bdLocation.getLongitude() != 0) {
                    // A zero coordinate keeps the previous newPt, so the last good point is sent
                    // again; before any good fix newPt is null and nothing is uploaded.
                    newPt = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                }
                updateDriverPosition(newPt, oldPt);

                // 判断用户登录状态
                SharedPreferences sp = getSharedPreferences("bluedigits_push", MODE_MULTI_PROCESS);
                // A missing flag counts as offline and leads to EBA0007.
                boolean isOnline = sp.getBoolean("LOGIN_USER_IS_ONLINE", false);
                if (isOnline) {
                    EventBus.getDefault().post("EBA0006");
                } else {
                    EventBus.getDefault().post("EBA0007");
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLocClient != null) {
            // The listener is unregistered before the client stops, so no further fixes reach a
            // destroyed service.
            mLocClient.unRegisterLocationListener(this);
            mLocClient.stop();
            mLocClient = null;
        }
    }

    private void updateDriverPosition(LatLng newPt, LatLng oldPt) {
        // The parameters shadow the fields of the same names; the caller passes the current field
        // values.
        if (newPt != null) {
            final RequestParams params = new RequestParams(ServerConnection.updateDriverPositionAction);
            params.addHeader("cookie", BaseActivity.getCookieInfo(this));
            params.addBodyParameter("driverId", BaseActivity.getDriverId(this));
            // Before the first successful reply oldPt is null, so newPt is sent as both the old
            // and new pair, describing no movement.
            if (oldPt == null) {
                params.addBodyParameter("oldLongitude", "" + newPt.longitude);
                params.addBodyParameter("oldLatitude", "" + newPt.latitude);
            } else {
                params.addBodyParameter("oldLongitude", "" + oldPt.longitude);
                params.addBodyParameter("oldLatitude", "" + oldPt.latitude);
            }
            params.addBodyParameter("newLongitude", "" + newPt.longitude);
            params.addBodyParameter("newLatitude", "" + newPt.latitude);
            updateDriverPositionFromServer(params);
        }
    }

    private void updateDriverPositionFromServer(final RequestParams params) {
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                QueryResult<DriverPositionMessage> queryResult = gson.fromJson(result, new TypeToken<QueryResult<DriverPositionMessage>>() {
                }.getType());
                if (queryResult.isSuccess()) {
                    // The position the server returns becomes the old point for the next upload; a
                    // failed or unsuccessful request leaves oldPt unchanged.
                    oldPt = new LatLng(Double.parseDouble(queryResult.getResult().getLatitude()), Double.parseDouble(queryResult.getResult().getLongitude()));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
