/*
 * A driver registration screen that sends the entered phone number to the server to request an SMS
 * code, then posts the phone number, code and password to register. Both requests use an xUtils
 * POST. The shared loading dialog is shown before each request and dismissed on success or error.
 * On success, the cookies in DbCookieStore go through parseCookieInfo and saveCookieInfo before
 * Gson parses the reply into a QueryResult. A successful code request starts a 60-second countdown
 * on the code button, and a successful registration opens LoginActivity and closes this screen.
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
import com.garretor.conveniencecardriver.bean.DriverInfo;
import com.garretor.conveniencecardriver.bean.QueryResult;
import com.garretor.conveniencecardriver.dialog.WhiteSnowLoadingDialog;
import com.garretor.conveniencecardriver.utils.CodeUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.HttpCookie;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.x;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{
    private ImageView lmBack;
    private EditText name;
    private EditText yanzhencode;
    private TextView getcodeRegister;
    private EditText password;
    private EditText rePassword;
    private Button jumpNext;
    private WhiteSnowLoadingDialog dialog;

    /**
     * 60000 ms total with a 1000 ms tick gives roughly sixty ticks. It is built once with the
     * activity, so every successful code request starts this same timer.
     */
    final RegisterActivity.MyCountDownTimer myCountDownTimer = new RegisterActivity.MyCountDownTimer(60000,1000);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initViews();
    }

    private void initViews() {
        // The dialog is created here, before any click can send a request, so the null checks in
        // the request methods normally pass.
        dialog = new WhiteSnowLoadingDialog(this);
        lmBack = (ImageView) findViewById(R.id.lm_back);
        name = (EditText) findViewById(R.id.name);
        yanzhencode = (EditText) findViewById(R.id.yanzhencode);
        getcodeRegister = (TextView) findViewById(R.id.getcode_register);
        password = (EditText) findViewById(R.id.password);
        rePassword = (EditText) findViewById(R.id.rePassword);
        jumpNext = (Button) findViewById(R.id.jump_next);
        lmBack.setOnClickListener(this);
        jumpNext.setOnClickListener(this);
        getcodeRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the three views given this listener in initViews reach this switch; any other id
        // falls to default and does nothing.
        switch (v.getId()){
            case R.id.lm_back:
                finish();
                break;
            case R.id.getcode_register:
                getRegisterCode();//获取手机验证码
                break;
            case R.id.jump_next:
                reGisterToServer();
                break;
            default:
                break;
        }
    }

    //获取验证码
    private void getRegisterCode() {
        // The phone number is only checked for emptiness after trimming; any other non-empty text
        // is sent as it is.
        String driverPhone = name.getText().toString().trim();//获取手机号
        if(TextUtils.isEmpty(driverPhone)){
            Toast.makeText(this,"手机号不能为空",Toast.LENGTH_SHORT).show();
        }else{
            RequestParams params = new RequestParams(ServerConnection.getRegisterCode);
            params.addBodyParameter("driverPhone",driverPhone);
            getRegisterCodeFromServer(params);
        }
    }

    private void getRegisterCodeFromServer(RequestParams params) {
        // The dialog is shown here and dismissed in onSuccess or onError, so it stays up for the
        // whole round trip.
        if(dialog != null){
            dialog.show();
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String info) {
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
                // The store is read after the response arrives, so any cookie this response set is
                // included in what saveCookieInfo persists.
                DbCookieStore instance = DbCookieStore.INSTANCE;
                List<HttpCookie> cookies = instance.getCookies();
                String cookieInfo = parseCookieInfo(cookies);
                saveCookieInfo(RegisterActivity.this,cookieInfo);
                //解析json字符串
                parseSmsCodeResult(info);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On error no reply is parsed and the countdown does not start, so the code button
                // stays clickable for another try.
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
                //请求失败，提示用户连接服务器失败
                showToast("服务器连接失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //解析json字符串，验证码发送成功时开始倒计时
    protected void parseSmsCodeResult(String json) {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic argument, letting Gson build
        // QueryResult<Boolean> rather than a raw QueryResult.
        QueryResult<Boolean> resultInfo = gson.fromJson(json, new TypeToken<QueryResult<Boolean>>() {
        }.getType());
        if(!resultInfo.isSuccess()){
            //提示用户错误信息
            showToast(CodeUtils.getMessageWithCode(this,resultInfo.getExceptionMessage()));
        }else{
            // The countdown starts only when the server reports success; a failed send leaves the
            // button usable.
            myCountDownTimer.start();
            // The success text goes through CodeUtils.getMessageWithCode in the same way the
            // server's error message does.
            showToast(CodeUtils.getMessageWithCode(this,"验证码发送成功"));
        }
    }

    private void reGisterToServer() {
        String driverPhone = name.getText().toString().trim();//得到输入框中的手机号
        String smsValidateCode = yanzhencode.getText().toString().trim();//得到输入框中的验证码
        String loginPassword = password.getText().toString().trim();//得到输入框中的密码

        // The checks run in order and stop at the first failure, so only one toast appears. For
        // example, with both phone and code empty, only the phone message is shown.
        if(TextUtils.isEmpty(driverPhone)){
            Toast.makeText(this,"手机号不能为空",Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(smsValidateCode)){
            Toast.makeText(this,"验证码不能为空",Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(loginPassword)){
            Toast.makeText(this,"密码不能为空",Toast.LENGTH_SHORT).show();
        }else if(!loginPassword.equals(rePassword.getText().toString().trim())){
            Toast.makeText(this,"两次密码不一致",Toast.LENGTH_SHORT).show();
        }else{
            //手机号、验证码和密码都已填好，请求服务器，注册用户
            //1.创建xutils的请求参数对象
            RequestParams params = new RequestParams(ServerConnection.registerToServer);
            //2.添加请求参数
            params.addBodyParameter("driverPhone",driverPhone);
            params.addBodyParameter("smsValidateCode",smsValidateCode);
            // Only the first password field is sent; the confirmation field is used only for the
            // local match check.
            params.addBodyParameter("loginPassword",loginPassword);
            //3.请求服务器，解析响应
            reRisterToServer(params);
        }
    }

    private void reRisterToServer(RequestParams params) {
        if(dialog != null){
            dialog.show();
        }
        // The registration request follows the same dialog, cookie and parse pattern as the SMS
        // code request.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String info) {
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
                //获取cookie信息并保存
                DbCookieStore instance = DbCookieStore.INSTANCE;
                List<HttpCookie> cookies = instance.getCookies();
                String cookieInfo = parseCookieInfo(cookies);
                saveCookieInfo(RegisterActivity.this,cookieInfo);
                //解析返回的json字符串
                parseRegisterInfoResult(info);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
                showToast("服务器连接失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //解析返回的json字符串
    private void parseRegisterInfoResult(String json) {//将json字符串通过Gson解析之后，得到QueryResult<DriverInfo>的实例对象
        Gson gson = new Gson();
        // The reply type here is QueryResult<DriverInfo>, but only isSuccess and
        // getExceptionMessage are read from it.
        QueryResult<DriverInfo> resultInfo = gson.fromJson(json, new TypeToken<QueryResult<DriverInfo>>() {
        }.getType());
        if(!resultInfo.isSuccess()){
            showToast(CodeUtils.getMessageWithCode(this,resultInfo.getExceptionMessage()));
        }else{
            //注册成功，提示用户，跳转到登录界面
            showToast(CodeUtils.getMessageWithCode(this,"注册成功"));
            //跳转到登录界面
            Intent intent = new Intent(this,LoginActivity.class);
            // LoginActivity is started and this activity is finished, so pressing back from login
            // does not return to the registration form.
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further onTick and onFinish calls from touching the code button after
        // the activity is destroyed.
        myCountDownTimer.cancel();
    }

    private class MyCountDownTimer extends CountDownTimer {
        /**
         *
         * @param millisInFuture MillisInFuture表示总时间
         * @param countDownInterval CountDownInterval表示间隔时间
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick marks the button unclickable, so the code cannot be requested again until
            // onFinish sets it clickable.
            getcodeRegister.setClickable(false);
            // Integer division floors the remaining time. For example, 59500 ms shows as "59s".
            getcodeRegister.setText(millisUntilFinished/1000+"s");
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the label changes to a retry prompt and the button becomes
            // clickable again.
            getcodeRegister.setText("重新获取验证码");
            getcodeRegister.setClickable(true);
        }
    }
}
