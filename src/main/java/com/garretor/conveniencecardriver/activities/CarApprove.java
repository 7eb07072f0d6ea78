/*
 * Vehicle-approval form: the driver enters car details, picks a registration date and an insurance
 * expiry date, chooses a car type from the list passed in the starting Intent, attaches two
 * photos, and posts it all to ServerConnection.approveCarMessaga. onCreate binds the views,
 * attaches this class as the click handler, and builds the two date pickers; onClick then routes
 * each tap. Photos go out to ImagesSelectorActivity and return in onActivityResult, where request
 * code 1 or 2 decides which photo slot is filled. The car type comes back through the
 * BottomChoiceDialog callback into selectedCarType, which submit requires. The reply is parsed as
 * a QueryResult, and success disables the submit button.
 */
package com.garretor.conveniencecardriver.activities;

import com.garretor.conveniencecardriver.net.ServerConnection;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garretor.conveniencecardriver.R;
import com.garretor.conveniencecardriver.bean.CarType;
import com.garretor.conveniencecardriver.bean.QueryResult;
import com.garretor.conveniencecardriver.dialog.BottomChoiceDialog;
import com.garretor.conveniencecardriver.dialog.WhiteSnowLoadingDialog;
import com.garretor.conveniencecardriver.utils.CodeUtils;
import com.garretor.conveniencecardriver.utils.FileUtils;
import com.garretor.conveniencecardriver.views.multiple_images_selector.ImagesSelectorActivity;
import com.garretor.conveniencecardriver.views.widget.CustomDatePicker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CarApprove extends BaseActivity implements View.OnClickListener, BottomChoiceDialog.BottomListSelectListener {
    private TextView lmBack;
    private TextView carRegisterTimeMessage;
    private TextView carTypeMessage;
    private TextView timeOfCarInsuranceMessage;
    private ImageView drivingLicenseHomePhoto;
    private ImageView drivingLicenseSecondPhoto;
    private EditText carBrandMessage;
    private EditText carNumberMessage;
    private EditText carColorMessage;
    private EditText vehicleFrameNoMessage;
    private EditText engineNumberMessage;
    private EditText mileageOfCarMessage;
    private EditText commentMessage;
    private Button submit;

    /**
     * A single list reused by both photo requests; it is cleared before each launch and replaced
     * by the selector's result.
     */
    private ArrayList<String> mResults = new ArrayList<>();
    /**
     * Both photo files stay null until chosen and are sent as they are on submit.
     */
    private File homePhoto;
    private File secondPhoto;

    private WhiteSnowLoadingDialog dialog;

    /**
     * One picker is for the registration date and one for the insurance expiry date; each writes
     * only the date part back to its TextView.
     */
    private CustomDatePicker customDatePicker;
    private CustomDatePicker customerTimePicker;
    private List<CarType> carTypeList = new ArrayList<>();
    /**
     * Null until a type is chosen; getCarApproveMessage refuses to submit while it is null.
     */
    private CarType selectedCarType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the base layout that BaseActivity.onCreate set; the theme chosen there still
        // applies.
        setContentView(R.layout.activity_car_approve);
        initViews();
        setViewsListener();
        initDatePicker();
    }

    private void initViews() {
        // Overwrites the empty initial list with the Intent extra, which is null if the caller
        // sent no "carTypes"; onClick checks for null before using it.
        carTypeList = getIntent().getParcelableArrayListExtra("carTypes");
        dialog = new WhiteSnowLoadingDialog(this);

        lmBack = (TextView) findViewById(R.id.lm_back);
        setTextViewTypeface(lmBack);
        carRegisterTimeMessage = (TextView) findViewById(R.id.car_register_time_message);
        // The car-type label is the view with the driving_license_number_message id, and onClick
        // matches the same id.
        carTypeMessage = (TextView) findViewById(R.id.driving_license_number_message);
        timeOfCarInsuranceMessage = (TextView) findViewById(R.id.time_of_car_insurance_message);
        drivingLicenseHomePhoto = (ImageView) findViewById(R.id.driving_license_home_photo);
        drivingLicenseSecondPhoto = (ImageView) findViewById(R.id.driving_license_second_photo);
        carBrandMessage = (EditText) findViewById(R.id.car_brand_message);
        carNumberMessage = (EditText) findViewById(R.id.car_number_message);
        carColorMessage = (EditText) findViewById(R.id.car_color_message);
        vehicleFrameNoMessage = (EditText) findViewById(R.id.vehicle_frame_no_message);
        engineNumberMessage = (EditText) findViewById(R.id.engine_number_message);
        mileageOfCarMessage = (EditText) findViewById(R.id.mileage_of_car_message);
        commentMessage = (EditText) findViewById(R.id.comment_message);
        submit = (Button) findViewById(R.id.submit);
    }

    private void setViewsListener() {
        lmBack.setOnClickListener(this);
        carRegisterTimeMessage.setOnClickListener(this);
        carTypeMessage.setOnClickListener(this);
        timeOfCarInsuranceMessage.setOnClickListener(this);
        drivingLicenseHomePhoto.setOnClickListener(this);
        drivingLicenseSecondPhoto.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    private void initDatePicker() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String now = sdf.format(new Date());
        // The formatted time has the form "yyyy-MM-dd HH:mm", so the part before the space is the
        // date alone; both fields start at today's date.
        carRegisterTimeMessage.setText(now.split(" ")[0]);
        timeOfCarInsuranceMessage.setText(now.split(" ")[0]);

        Calendar start, end;
        start = Calendar.getInstance();
        // The start is moved 50 years back and the end 50 years forward, bounding the two pickers.
        start.set(Calendar.YEAR, start.get(Calendar.YEAR) - 50);
        end = Calendar.getInstance();
        end.set(Calendar.YEAR, end.get(Calendar.YEAR) + 50);
        // The registration date can range from 50 years ago up to now, while the insurance picker
        // below ranges from now to 50 years ahead.
        customDatePicker = new CustomDatePicker(CarApprove.this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                carRegisterTimeMessage.setText(time.split(" ")[0]);
            }
        }, sdf.format(start.getTime()), now); // 初始化日期格式请用：yyyy-MM-dd HH:mm，否则不能正常运行
        customDatePicker.showSpecificTime(false); // 不显示时和分
        customDatePicker.setIsLoop(true); // 允许循环滚动

        customerTimePicker = new CustomDatePicker(CarApprove.this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                timeOfCarInsuranceMessage.setText(time.split(" ")[0]);
            }
        }, now, sdf.format(end.getTime())); // 初始化日期格式请用：yyyy-MM-dd HH:mm，否则不能正常运行
        customerTimePicker.showSpecificTime(false); // 不显示时和分
        customerTimePicker.setIsLoop(true); // 允许循环滚动
    }

    private void getCarApproveMessage() {
        // A chosen car type is the only precondition; every other field may be sent as an empty
        // string.
        if (selectedCarType == null) {
            showToast("请选择车辆类型");
            return;
        }
        RequestParams params = new RequestParams(ServerConnection.approveCarMessaga);
        String carBrand = carBrandMessage.getText().toString().trim();
        String carNumber = carNumberMessage.getText().toString().trim();
        String carColor = carColorMessage.getText().toString().trim();
        String vehicleIdentifyNumber = vehicleFrameNoMessage.getText().toString().trim();
        String engineNumber = engineNumberMessage.getText().toString().trim();
        String carRegTime = carRegisterTimeMessage.getText().toString().trim();
        String carTypeId = selectedCarType.getCarTypeId();
        String insuranceMaturityDate = timeOfCarInsuranceMessage.getText().toString().trim();
        String currentKm = mileageOfCarMessage.getText().toString().trim();
        // The remark is not trimmed, unlike the other fields.
        String carRemark = commentMessage.getText().toString();
        // The driver id may be null if none has been saved.
        params.addBodyParameter("driverId", getDriverId(CarApprove.this));
        params.addBodyParameter("carBrand", carBrand);
        params.addBodyParameter("carNumber", carNumber);
        params.addBodyParameter("carColor", carColor);
        params.addBodyParameter("vehicleIdentifyNumber", vehicleIdentifyNumber);
        params.addBodyParameter("engineNumber", engineNumber);
        params.addBodyParameter("carRegTime", carRegTime);
        params.addBodyParameter("carTypeId", carTypeId);
        params.addBodyParameter("insuranceMaturityDate", insuranceMaturityDate);
        params.addBodyParameter("currentKm", currentKm);
        // The cookie header combines the stored device id with the saved session cookies, in the
        // format built by BaseActivity.getCookieInfo.
        params.addHeader("cookie", getCookieInfo(CarApprove.this));
        params.addBodyParameter("carRemark", carRemark);
        // Both photos are sent under the same "vehiclePhotos" key, front photo first.
        params.addBodyParameter("vehiclePhotos", homePhoto);
        params.addBodyParameter("vehiclePhotos", secondPhoto);
        putCarApproveMessageToServer(params);
    }

    private void putCarApproveMessageToServer(RequestParams params) {
        // The loading dialog is shown before the request and dismissed in both onSuccess and
        // onError.
        dialog.show();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String info) {
                dialog.dismiss();
                parseCarApproveMessageToserverResult(info);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                showToast("服务器连接异常");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void parseCarApproveMessageToserverResult(String json) {
        Gson gson = new Gson();
        QueryResult<Object> result = gson.fromJson(json, new TypeToken<QueryResult<Object>>() {
        }.getType());
        // On success the submit button stops taking clicks, so the form cannot be sent again from
        // this screen; on failure the server's exception message is mapped to display text by
        // CodeUtils.
        if (result.isSuccess()) {
            Toast.makeText(this,
                    "提交成功，等待审核...",
                    Toast.LENGTH_SHORT).show();
            submit.setClickable(false);
        } else {
            Toast.makeText(this,
                    CodeUtils.getMessageWithCode(this, result.getExceptionMessage()),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lm_back:
                finish();
                break;
            case R.id.car_register_time_message:
                // 日期格式为yyyy-MM-dd HH:mm
                customDatePicker.show(carRegisterTimeMessage.getText().toString());
                break;
            case R.id.driving_license_number_message:
                // Tapping the field first preselects the first type and shows its name, so a type
                // is set even if the dialog is closed without a choice.
                if (carTypeList != null && carTypeList.size() > 0) {
                    selectedCarType = carTypeList.get(0);
                    carTypeMessage.setText(selectedCarType.getCarTypeName());
                }

                // The fragment tag is the same prompt text as the missing-type toast.
                new BottomChoiceDialog().newInstance(carTypeList, CarApprove.this).show(getFragmentManager(), "请选择车辆类型");
                break;

            case R.id.driving_license_home_photo:
                // Request code 1 fills the front photo and 2 fills the second; onActivityResult
                // switches on these values.
                initTakePhont(1);
                break;
            case R.id.driving_license_second_photo:
                initTakePhont(2);
                break;
            case R.id.time_of_car_insurance_message:
                customerTimePicker.show(timeOfCarInsuranceMessage.getText().toString());
                break;
            case R.id.submit:
                getCarApproveMessage();
                break;
        }
    }

    private void initTakePhont(int request_code) {
        Intent intent = new Intent(this, ImagesSelectorActivity.class);
        // 最大图片选择数量
        intent.putExtra("selector_max_image_number", 1);
        // 最小图片大小
        intent.putExtra("selector_min_image_size", 100000);
        // 是否显示相机
        intent.putExtra("selector_show_camera", true);
        // 选中的图片
        mResults.clear();
        // The cleared list is passed as the initial selection, so the selector opens with nothing
        // preselected.
        intent.putStringArrayListExtra("selector_initial_selected_list", mResults);
        startActivityForResult(intent, request_code);
    }

    @Override
    public void onBottonDialogSelect(int selectedIndex,Object item) {
        // A String item only changes the label, while a CarType item also updates selectedCarType,
        // which is what submission uses.
        if(item != null && item instanceof String){
            carTypeMessage.setText(item.toString());
        }else if(item instanceof CarType) {
                selectedCarType = (CarType) item;
            carTypeMessage.setText(((CarType) item).getCarTypeName());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored, and the intent data is read only when the result
        // is OK.
        if (resultCode == RESULT_OK) {
            mResults = data.getStringArrayListExtra("selector_results");
            assert mResults != null;
            StringBuilder sb = new StringBuilder();
            // Because the selector is capped at one image, the joined string is that single file
            // path.
            for (String result : mResults) {
                sb.append(result);
            }
            switch (requestCode) {
                case 1:
                    homePhoto = new File(sb.toString());
                    // The path is shown as a toast only when the file exists, but the decode below
                    // runs either way.
                    if (homePhoto.exists()) {
                        Toast.makeText(this, sb.toString(), Toast.LENGTH_SHORT).show();
                    }
                    // The image is decoded to fit the ImageView's current size, then set as the
                    // background while the foreground image is cleared, so the preview replaces
                    // the placeholder icon.
                    Bitmap bitmap_home_photo = FileUtils.decodeFile(sb.toString(), drivingLicenseHomePhoto.getWidth(), drivingLicenseHomePhoto.getHeight());
                    drivingLicenseHomePhoto.setBackground(new BitmapDrawable(bitmap_home_photo));
                    drivingLicenseHomePhoto.setImageDrawable(null);
                    break;
                case 2:
                    secondPhoto = new File(sb.toString());
                    if (secondPhoto.exists()) {
                        Toast.makeText(this, sb.toString(), Toast.LENGTH_SHORT).show();
                    }
                    Bitmap bitmap_second_photo = FileUtils.decodeFile(sb.toString(), drivingLicenseSecondPhoto.getWidth(), drivingLicenseSecondPhoto.getHeight());
                    drivingLicenseSecondPhoto.setBackground(new BitmapDrawable(bitmap_second_photo));
                    drivingLicenseSecondPhoto.setImageDrawable(null);
                    break;
            }
        }
        // The superclass is called after the local handling, for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
