/*
 * Lets a driver reset a forgotten password in two server calls. First the phone number is posted
 * to request an SMS code. Then the phone number, the code and the new password, entered twice, are
 * posted to reset it. Both requests go through xUtils asynchronously, with the shared loading
 * dialog shown before the call and dismissed in the success or error callback. Each successful
 * HTTP reply has its cookies read from the xUtils cookie store and saved through the base activity
 * before the JSON reply is parsed. A confirmed code request starts a 60-second countdown that
 * locks the get-code view, and a confirmed reset opens the login screen and closes this one.
 */
package com.garretor.conveniencecardriver.activities;

import com.garretor.conveniencecardriver.net.ServerConnection;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garretor.conveniencecardriver.R;
import com.garretor.conveniencecardriver.bean.QueryResult;
import com.garretor.conveniencecardriver.dialog.WhiteSnowLoadingDialog;
import com.garretor.conveniencecardriver.utils.CodeUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.HttpCookie;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.x;

/**
 * Description 忘记密码界面
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 60000 ms in total with a tick every 1000 ms gives about sixty one-second updates of the
     * get-code label. It is created with the activity, started only after the server confirms the
     * code was sent, and cancelled in onDestroy.
     */
    final MyCountDownTimer myCountDownTimer = new MyCountDownTimer(60000, 1000);
    private ImageView lmBack;
    private EditText name;
    private EditText yanzhencode;
    private TextView getcodeRegister;
    private EditText password;
    private EditText rePassword;
    private Button jumpNext;
    /**
     * Shared by both requests and created in initViews, so it is non-null from onCreate onward.
     */
    private WhiteSnowLoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initViews();
    }

    private void initViews() {
        dialog = new WhiteSnowLoadingDialog(this);
        lmBack = (ImageView) findViewById(R.id.lm_back);
        name = (EditText) findViewById(R.id.name);//请输入手机号
        yanzhencode = (EditText) findViewById(R.id.yanzhencode);//输入验证码
        getcodeRegister = (TextView) findViewById(R.id.getcode_register);//获取验证码
        password = (EditText) findViewById(R.id.password);//输入新密码
        rePassword = (EditText) findViewById(R.id.rePassword);//再次输入密码
        jumpNext = (Button) findViewById(R.id.jump_next);//完成
        lmBack.setOnClickListener(this);
        jumpNext.setOnClickListener(this);
        getcodeRegister.setOnClickListener(this);//为获取验证码添加点击事件
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lm_back:
                finish();
                break;
            case R.id.getcode_register:
                getRegisterCode();
                break;
            case R.id.jump_next:
                resetPassword(); //重置密码
                break;
        }
    }

    // 获取验证码
    private void getRegisterCode() {
        // Only emptiness is checked here. The format of the number is left to the server, whose
        // error message is shown if it rejects the number.
        String driverPhone = name.getText().toString().trim();
        if (TextUtils.isEmpty(driverPhone)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        } else {
            RequestParams params = new RequestParams(ServerConnection.resetPasswordGetCode);
            params.addBodyParameter("driverPhone", driverPhone);
            getRegisterCodeFromServer(params);
        }
    }

    private void getRegisterCodeFromServer(RequestParams params) {
        // dialog不为空时显示菊花
        if (dialog != null) {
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
                // Cookies are read after the reply arrives, so any cookie set by this request is
                // included in what gets saved.
                List<HttpCookie> cookies = instance.getCookies();
                String cookieInfo = parseCookieInfo(cookies);
                saveCookieInfo(ForgetPasswordActivity.this, cookieInfo);
                parseSmsCodeResult(result);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // A network or HTTP failure only shows a toast and does not start the countdown,
                // so the user can tap to request a code again right away.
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
    protected void parseSmsCodeResult(String result) {
        Gson json = new Gson();
        Type type = new TypeToken<QueryResult<Boolean>>() {
        }.getType();
        // The reply is read as a QueryResult with a Boolean payload, but only its success flag and
        // exception message are used.
        QueryResult<Boolean> dataInfo = json.fromJson(result, type);
        boolean success = dataInfo.isSuccess();
        if (!success) {
            String exceptionMessage = dataInfo.getExceptionMessage();
            // On failure, the server's exception message is passed through CodeUtils to get the
            // text shown to the user.
            showToast(CodeUtils.getMessageWithCode(this, exceptionMessage));
        } else {
            // The countdown starts only here, so a refused request leaves the get-code view
            // clickable.
            myCountDownTimer.start();
            showToast(CodeUtils.getMessageWithCode(this, "验证码发送成功"));
        }
    }

    //重置密码 手机号 验证码code 新密码 确定密码
    private void resetPassword() {
        String driverPhone = name.getText().toString().trim();
        String smsValidateCode = yanzhencode.getText().toString().trim();
        String newPassword = password.getText().toString().trim();
        String confirmPassword = rePassword.getText().toString().trim();
        // Checks run in field order and stop at the first empty field, so each tap shows at most
        // one toast.
        if (TextUtils.isEmpty(driverPhone)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(smsValidateCode)) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(newPassword)) {
            Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(confirmPassword)) {
            Toast.makeText(this, "确定密码不能为空", Toast.LENGTH_SHORT).show();
        } else {
            // The two entries are compared after trimming, so entries that differ only in leading
            // or trailing spaces count as equal.
            if (!newPassword.equals(confirmPassword)) {
                Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
            } else {
                RequestParams params = new RequestParams(ServerConnection.resetPasswordToServer);
                params.addBodyParameter("driverPhone", driverPhone);
                params.addBodyParameter("code", smsValidateCode);
                params.addBodyParameter("newPassword", newPassword);
                // The confirmation entry is sent under the oldPassword field name; at this point
                // it equals newPassword.
                params.addBodyParameter("oldPassword", confirmPassword);
                resetPasswordFromServer(params);
            }
        }
    }

    private void resetPasswordFromServer(RequestParams params) {
        if (dialog != null) {
            dialog.show();
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // 网络请求成功,先取消dialog,在解析数据
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // 保存cookie信息
                DbCookieStore instance = DbCookieStore.INSTANCE;
                List<HttpCookie> cookies = instance.getCookies();
                String cookieInfo = parseCookieInfo(cookies);
                saveCookieInfo(ForgetPasswordActivity.this, cookieInfo);
                // Cookies are saved before parsing, so they are stored even when the server
                // refuses the reset.
                parseresetPasswordResult(result);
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
    protected void parseresetPasswordResult(String result) {
        Gson json = new Gson();
        Type type = new TypeToken<QueryResult<Boolean>>() {
        }.getType();
        QueryResult<Boolean> dataInfo = json.fromJson(result, type);
        boolean success = dataInfo.isSuccess();
        if (!success) {
            String exceptionMessage = dataInfo.getExceptionMessage();
            showToast(CodeUtils.getMessageWithCode(this, exceptionMessage));
        } else {
            // On success, the app shows a toast, opens LoginActivity and finishes this screen, so
            // back does not return to the reset form.
            showToast(CodeUtils.getMessageWithCode(this, "密码重置成功"));
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so onTick and onFinish do not touch the views of a destroyed
        // activity.
        myCountDownTimer.cancel();
    }

    /**
     * Drives only the get-code label. Each tick disables the label and shows the remaining
     * seconds, and the finish callback restores its text and re-enables it.
     */
    private class MyCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    表示以毫秒为单位 倒计时的总数
         *                          <p>
         *                          例如 millisInFuture=1000 表示1秒
         * @param countDownInterval 表示 间隔 多少毫秒 调用一次 onTick
         *                          <p>
         *                          例如: countDownInterval =1000 ; 表示每1000毫秒调用一次onTick()
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Repeated on every tick, so the view stays locked for the whole countdown.
            getcodeRegister.setClickable(false);
            // Integer division drops the remainder; for example, 42999 ms left shows as "42s".
            getcodeRegister.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            getcodeRegister.setText("重新获取验证码");
            // Re-enabled only here, after the full countdown. If the timer is cancelled first,
            // this line never runs.
            getcodeRegister.setClickable(true);
        }
    }
}
