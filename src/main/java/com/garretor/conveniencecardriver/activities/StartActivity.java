/*
 * Splash screen that shows the app version, then chains network calls to decide where the driver
 * goes next. It first posts the installed version code to the update endpoint. A successful reply
 * shows the update dialog, and the flow resumes when that dialog is dismissed; any other reply or
 * an error resumes at once. initData then sends drivers with no stored id to login. Otherwise it
 * starts push notifications and fetches the driver state, which may start location uploading
 * before enterHome picks the audit, mileage or main screen, and each of those destinations
 * finishes this activity.
 */
package com.garretor.conveniencecardriver.activities;

import com.garretor.conveniencecardriver.net.ServerConnection;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretor.conveniencecardriver.R;
import com.garretor.conveniencecardriver.bean.AppVersionInfo;
import com.garretor.conveniencecardriver.bean.DriverInfo;
import com.garretor.conveniencecardriver.bean.QueryResult;
import com.garretor.conveniencecardriver.service.UploadLocationService;
import com.garretor.conveniencecardriver.utils.AppManager;
import com.garretor.conveniencecardriver.utils.ApplicationUtils;
import com.garretor.conveniencecardriver.utils.CheckUpdateUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.elderen.client.ServiceManager;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class StartActivity extends BaseActivity {

    private CountDownTimer downTimer;
    private RelativeLayout welcome;
    private TextView mTxtViSplashVersion;
    /**
     * Audit state read from storage in initData and checked later by enterHome; only the value 2
     * lets the driver past the audit screen.
     */
    private int aduitState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        welcome = (RelativeLayout) findViewById(R.id.welcome);
        welcome.setBackgroundResource(R.drawable.welcomeloge);
        mTxtViSplashVersion = (TextView) findViewById(R.id.txtvi_splash_version);
        mTxtViSplashVersion.setText("V" + ApplicationUtils.getVersionName(this));
        // Everything after the version label waits on the update check, so initData runs only from
        // the check's callbacks.
        checkUpdate();
    }

    private void checkUpdate() {
        int versionCode = ApplicationUtils.getVersionCode(this);
        RequestParams requestParams = new RequestParams(ServerConnection.checkUpdateUrl);
        requestParams.addBodyParameter("deviceType", "APT0001");
        requestParams.addBodyParameter("versionCode", String.valueOf(versionCode));
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String info) {
                QueryResult<AppVersionInfo> result = new Gson().fromJson
                        (info, new TypeToken<QueryResult<AppVersionInfo>>() {
                        }.getType());
                // On success the dialog owns the next step: initData runs from its dismiss
                // listener, so the rest of start-up waits until the user closes it.
                if (result.isSuccess()) {
                    CheckUpdateUtil.showUpdateDialog(StartActivity.this, result.getResult(), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            initData();// 关闭可选更新对话框后继续
                        }
                    });
                } else {
                    initData();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                initData();
            }

            // Cancellation and completion do nothing, so only onSuccess and onError move the flow
            // forward.
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void initData() {
        String driverId = getDriverId(this);
        aduitState = getAduitState(this);
        // A missing or empty driver id means nobody is logged in; login replaces this screen and
        // no push or state request is made.
        if (TextUtils.isEmpty(driverId))//未登录则进入登录界面
        {
            Intent intent = new Intent(StartActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            // Push is started before the state request, and enterHome runs from that request's
            // callbacks.
            initPushService(driverId);
            getDriverState(driverId);
        }
    }

    private void getDriverState(String driverId) {
        RequestParams params = new RequestParams(ServerConnection.getDriverStateAction);
        params.addHeader("cookie", getCookieInfo(this));
        params.addBodyParameter("driverId", driverId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String info) {
                QueryResult<DriverInfo> result = new Gson().fromJson
                        (info, new TypeToken<QueryResult<DriverInfo>>() {
                        }.getType());

                // Only a successful reply can start the upload service, and the state code DS00001
                // is the one value that leaves it off; enterHome runs in every successful case and
                // on error.
                if (result.isSuccess()) {
                    if (!"DS00001".equals(result.getResult().getDriverState()))//状态不是 DS00001 时继续上传位置
                    {
                        startUploadLocationService();//开启上传位置服务
                    }
                }
                enterHome();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                enterHome();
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
     * 开启上报位置的服务
     */
    private void startUploadLocationService() {
        Intent intent = new Intent(this, UploadLocationService.class);
        startService(intent);
    }

    /***
     * 进入主界面
     */
    protected void enterHome() {
        // Checks run in order: any audit state other than 2 goes to the audit screen with the
        // state passed as driverAduitState, then a missing or empty currentKm goes to mileage
        // recording, and only then does the main screen open.
        if (aduitState != 2) {// 未审核通过则进入审核界面
            Intent intent = new Intent(StartActivity.this, DriverAuditActivity.class);
            intent.putExtra("driverAduitState", aduitState);
            startActivity(intent);
            finish();
            return;
        }
        if (TextUtils.isEmpty(getStringFromPreferences("currentKm"))) {// 未记录当前公里数
            intoKilometresRecordActivity();
            return;
        }
        Intent intent = new Intent(StartActivity.this, MainActivity.class);// 开启新的界面
        startActivity(intent);// 开始跳转
        finish();// 销毁当前的界面
    }

    /***
     * 进入公里数记录界面
     */
    protected void intoKilometresRecordActivity() {
        Intent intent = new Intent(StartActivity.this,
                KilometresRecordActivity.class);// 开启新的界面
        startActivity(intent);// 开始跳转
        finish();// 销毁当前的界面
    }

    /**
     * 初始化推送服务:设定推送的用户id
     */

    private void initPushService(String loginUserId) {
        // If the notification service is already running it is left alone, so the login id is only
        // set when a new service is started; the id and icon are set before startService.
        if (AppManager.isServiceWork(this,
                "org.elderen.client.NotificationService")) {
            return;
        } else {
            ServiceManager serviceManager = new ServiceManager(this);
            serviceManager.setLoginUserId(loginUserId);
            serviceManager.setNotificationIcon(R.drawable.ic_launcher);
            serviceManager.startService();
        }
    }

    /**
     * 监听系统的按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling super, so Activity's own key handling, including back, is
        // skipped on this screen.
        return false;
    }
}
