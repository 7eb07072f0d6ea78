/*
 * Logs a driver in with account, phone number and password, and opens the forgotten-password and
 * register screens. The login post carries the device ID read in login(), which is kept in a field
 * until the async reply arrives. On any successful HTTP reply, the cookies and that device ID are
 * saved before the JSON is checked. A successful login stores the driver ID and audit state and
 * clears the saved current kilometres. It then restarts the push notification service for the
 * driver, starts location upload unless the state is "DS00001", and replaces this screen with the
 * main screen. A back press exits the app only if it is repeated within two seconds.
 */
package com.garretor.conveniencecardriver.activities;

import com.garretor.conveniencecardriver.net.ServerConnection;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garretor.conveniencecardriver.R;
import com.garretor.conveniencecardriver.bean.DriverInfo;
import com.garretor.conveniencecardriver.bean.QueryResult;
import com.garretor.conveniencecardriver.dialog.WhiteSnowLoadingDialog;
import com.garretor.conveniencecardriver.service.UploadLocationService;
import com.garretor.conveniencecardriver.utils.AppManager;
import com.garretor.conveniencecardriver.utils.ApplicationUtils;
import com.garretor.conveniencecardriver.utils.CodeUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.HttpCookie;
import java.util.List;

import org.elderen.client.NotificationService;
import org.elderen.client.ServiceManager;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.x;

/**
 * Description  登录界面
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText loginAccount;
    private EditText phoneNumber;
    private EditText password;
    private Button login;
    private TextView forgetPassword;
    private WhiteSnowLoadingDialog dialog;
    private TextView noAccountRegister;
    /**
     * Time of the last back press that showed the exit hint. It is 0 at start, so the first press
     * always shows the hint.
     */
    private long timeSpace;
    /**
     * Filled in login() just before the request and read back in the request's success callback.
     */
    private String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        initEvent();
    }

    private void initEvent() {
        login.setOnClickListener(this);
        forgetPassword.setOnClickListener(this);
        noAccountRegister.setOnClickListener(this);
    }

    private void initViews() {
        dialog = new WhiteSnowLoadingDialog(this);
        phoneNumber = (EditText) findViewById(R.id.phoneNumber);
        password = (EditText) findViewById(R.id.password);
        login = (Button) findViewById(R.id.login);//登陆按钮
        forgetPassword = (TextView) findViewById(R.id.forget_password);//忘记密码
        noAccountRegister = (TextView) findViewById(R.id.no_account_register);//无账户注册
        loginAccount = (EditText) findViewById(R.id.loginAccount);//登录账号
        //改变部分字体颜色
        SpannableString spannableString = new SpannableString(getString(R.string.no_account_register));
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.login_register_color));
        // Colours the characters at indexes 5 and 6 of the string resource. If that text changes,
        // these offsets must still point at the intended characters.
        spannableString.setSpan(colorSpan, 5, 7, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        noAccountRegister.setText(spannableString);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //登陆的网络接口请求
            case R.id.login:
                login();
                break;
            //忘记密码
            case R.id.forget_password:
                Intent intent = new Intent(this, ForgetPasswordActivity.class);
                startActivity(intent);
                break;
            //无账户注册
            case R.id.no_account_register:
                Toast.makeText(this, "注册", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, RegisterActivity.class));
                break;
        }
    }

    // 登录接口
    private void login() {
        String login_account = loginAccount.getText().toString().trim();//登录账户
        String phone_number = phoneNumber.getText().toString().trim();//登录手机号
        String passWord = password.getText().toString().trim();//登录密码
        // All three fields are required. They are trimmed first, so input made only of whitespace
        // counts as empty.
        if ("".equals(login_account)||"".equals(passWord)||"".equals(phone_number)) {
            showToast("用户名,手机号或密码不能为空");
        } else {
            deviceId = ApplicationUtils.getDeviceID(this);
            RequestParams params = new RequestParams(ServerConnection.employeeLoginAction);
            params.addBodyParameter("loginAccount", login_account);
            params.addBodyParameter("driverPhone", phone_number);
            params.addBodyParameter("loginPassword", passWord);
            params.addBodyParameter("currentLoginDeviceId", deviceId);
            getEmployeeLoginAction(params);
        }
    }

    private void getEmployeeLoginAction(RequestParams params) {
        // dialog不为空时显示菊花
        if(dialog != null){
            dialog.show();
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // 保存cookie信息
                DbCookieStore instance = DbCookieStore.INSTANCE;
                List<HttpCookie> cookies = instance.getCookies();
                String cookieInfo = parseCookieInfo(cookies);
                // Saved on every HTTP success, as is the device ID below, so both are stored even
                // when the server refuses the login.
                saveCookieInfo(LoginActivity.this, cookieInfo);
                // 保存设备号
                saveDeviceId(deviceId);
                // 解析登录结果
                parseDriverInfoResult(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                showToast("服务器连接失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    // 解析数据
    protected void parseDriverInfoResult(String result) {
        Gson json = new Gson();
        Type type = new TypeToken<QueryResult<DriverInfo>>() {
        }.getType();
        // Parsed with a DriverInfo payload, which supplies the ID, audit state and driver state
        // used below.
        QueryResult<DriverInfo> dataInfo = json.fromJson(result, type);
        boolean success = dataInfo.isSuccess();
        if (!success) {
            String exceptionMessage = dataInfo.getExceptionMessage();
            showToast(CodeUtils.getMessageWithCode(this, exceptionMessage));
        } else {
            DriverInfo driverInfo = dataInfo.getResult();
            // 保存司机编号
            saveDriverId(this,driverInfo.getDriverId());
            savAduitState(this, driverInfo.getAduitState());
            // 清空上次登录的当前公里数
            removeValueWithKeyFromPreferences("currentKm");
            // The push service is set up before the main screen opens. An empty driver ID only
            // shows a toast there, and login still continues.
            initPushService(driverInfo.getDriverId());
            // 如果当前的司机状态不是收车,则启动位置上传服务
            String driverState = driverInfo.getDriverState();
            // The constant is compared first, so a null state also starts the service.
            if(!"DS00001".equals(driverState)) {
                startUploadLocationService();
            }
            // 跳转到主界面
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            // Finishing the login screen means back from the main screen does not return here.
            finish();
        }
    }

    // 启动上传位置信息服务
    private void startUploadLocationService() {
        Intent intent = new Intent(this,UploadLocationService.class);
        startService(intent);
    }

    // 开启推送服务
    private void initPushService(String driverId) {
        // A running push service is stopped first, so the service started below runs with this
        // driver's ID set.
        if(AppManager.isServiceWork(this,"org.elderen.client.NotificationService")){
            // 推送服务已在运行时先关闭
            Intent service = new Intent(this, NotificationService.class);
            stopService(service);
        }
        if (TextUtils.isEmpty(driverId)) {
            showToast("司机编号获取失败");
        } else {
            // ServiceManager is given the driver ID and the app icon for notifications before it
            // starts the service.
            ServiceManager serviceManager = new ServiceManager(this);
            serviceManager.setLoginUserId(driverId);
            serviceManager.setNotificationIcon(R.drawable.ic_launcher);
            serviceManager.startService();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // For example, a press at time t shows the hint and records t. A second press at
            // t+1500 ms exits, while one at t+2500 ms only shows the hint again and records the
            // new time.
            if ((System.currentTimeMillis() - timeSpace) > 2 * 1000) {
                timeSpace = System.currentTimeMillis();
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            } else {
                AppManager.getAppManager().AppExit(this);  //彻底退出程序
                finish();
            }
            // Back is always consumed here, so the superclass never handles it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
