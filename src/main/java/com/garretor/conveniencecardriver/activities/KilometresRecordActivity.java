/*
 * Asks the driver for the vehicle's current odometer reading and keeps the back key from leaving
 * until a reading is submitted. On creation it checks whether the location-upload service is
 * running. If it is not, the activity asks the server for the driver's state and starts the
 * service unless that state is "DS00001". A valid reading is posted with the saved cookie and
 * driver ID. On a successful reply, the value is stored under "currentKm" in preferences and the
 * main screen replaces this one.
 */
package com.garretor.conveniencecardriver.activities;

import com.garretor.conveniencecardriver.net.ServerConnection;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garretor.conveniencecardriver.R;
import com.garretor.conveniencecardriver.bean.DriverInfo;
import com.garretor.conveniencecardriver.bean.QueryResult;
import com.garretor.conveniencecardriver.dialog.WhiteSnowLoadingDialog;
import com.garretor.conveniencecardriver.service.UploadLocationService;
import com.garretor.conveniencecardriver.utils.AppManager;
import com.garretor.conveniencecardriver.utils.CodeUtils;
import com.garretor.conveniencecardriver.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Description 公里数录入界面
 */
public class KilometresRecordActivity extends BaseActivity implements View.OnClickListener {

    private WhiteSnowLoadingDialog dialog;
    private EditText input_kilo;
    private Button submit_record;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kilometres_record);
        initView();
        // 判断上传经纬度的服务是否在运行
        boolean serviceWork = AppManager.isServiceWork(this, UploadLocationService.class.getName());
        // The state lookup runs asynchronously while the form is already usable. If the service is
        // already running, no request is made.
        if(!serviceWork){
            // 先获取服务器中的司机状态,如果是收车状态,则不启动
            getDriverState(getDriverId(this));
        }

    }

    private void initView() {
        dialog = new WhiteSnowLoadingDialog(this);
        input_kilo = (EditText) findViewById(R.id.input_kilo);
        submit_record = (Button) findViewById(R.id.submit_record);
        submit_record.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_record:
                submitKilometres();
                break;
        }
    }

    // 覆写返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Starts false, so a back press returns false without calling the superclass and only
        // shows a hint. All other keys keep their default handling.
        boolean flg = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showToast("请输入当前车辆公里数并提交");
        } else {
            flg = super.onKeyDown(keyCode, event);
        }
        return flg;
    }

    //提交公里数
    private void submitKilometres() {
        String kilo_number = input_kilo.getText().toString().trim();
        // Checks run in order, so the numeric parse below only sees text that passed
        // StringUtils.isDecimal.
        if (StringUtils.isEmpty(kilo_number)) {
            Toast.makeText(this, "输入的公里数不能为空!", Toast.LENGTH_SHORT).show();
        } else if (!StringUtils.isDecimal(kilo_number)) {
            Toast.makeText(this, "输入的公里数有误!", Toast.LENGTH_SHORT).show();
        } else if (Double.valueOf(kilo_number) > 10000000) {
            Toast.makeText(this, "公里数不能超过10000000", Toast.LENGTH_SHORT).show();
        } else {
            RequestParams params = new RequestParams(ServerConnection.SubmitKiloAction);
            // The cookie and driver ID come from values kept by the base activity, such as the
            // ones saved at login.
            params.addHeader("cookie", getCookieInfo(this));
            params.addBodyParameter("driverId", getDriverId(this));
            params.addBodyParameter("currentKm", kilo_number);
            submitKilometresToServer(params,kilo_number);
        }
    }

    protected void submitKilometresToServer(RequestParams params,final String kilo_number) {
        // 判断dialog是否为空,且是否正在显示,再做菊花的显示和隐藏
        if(dialog != null && ! dialog.isShowing()){
            dialog.show();
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
                // The reading is passed along because it is stored only once the server has
                // accepted it.
                parseSubmitKilometresResult(result,kilo_number);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
                showToast("服务器连接异常");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    protected void parseSubmitKilometresResult(String result,String kilo_number) {
        Gson json = new Gson();
        // Wildcard payload: only the success flag and the error message are read from the reply.
        Type type = new TypeToken<QueryResult<?>>(){}.getType();
        QueryResult<?> resultBean = json.fromJson(result,type);
        boolean success = resultBean.isSuccess();
        if(success){
            // Saved as the trimmed text, for example "1234.5", overwriting any earlier value under
            // the same key.
            putStringToPreferences("currentKm",kilo_number);
            // 跳转到主界面
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            // Finishing removes this screen, so back from the main screen does not return here.
            finish();
        }else{
            String exceptionMessage = resultBean.getExceptionMessage();
            showToast(CodeUtils.getMessageWithCode(this, exceptionMessage));
        }

    }

    //根据司机编号查询司机状态
    private void getDriverState(String driverId) {
        RequestParams params = new RequestParams(ServerConnection.getDriverStateAction);
        params.addHeader("cookie", getCookieInfo(this));
        params.addBodyParameter("driverId", driverId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson json = new Gson();
                Type type = new TypeToken<QueryResult<DriverInfo>>(){}.getType();
                QueryResult<DriverInfo> resultBean = json.fromJson(result,type);
                // When the server reports failure nothing happens: the service stays stopped and
                // no message is shown.
                boolean success = resultBean.isSuccess();
                if(success){
                    DriverInfo driverInfo = resultBean.getResult();
                    // 当前状态为收车时不启动服务
                    String driverState = driverInfo.getDriverState();
                    // The constant is compared first, so a null state also counts as different and
                    // starts the service.
                    if(!"DS00001".equals(driverState)){
                        startUploadLocationService();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only connection errors are reported to the user here.
                showToast("服务器连接异常");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void startUploadLocationService() {
        // 启动上传地理位置服务
        Intent intent = new Intent(this,UploadLocationService.class);
        // No running check is made here. onCreate only reaches this call after seeing the service
        // stopped.
        startService(intent);
    }

}
