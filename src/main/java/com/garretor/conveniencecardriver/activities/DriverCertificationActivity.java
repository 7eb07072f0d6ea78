/*
 * Collects a driver's certification details and five document photos, uploads them, and then moves
 * on to vehicle approval. onCreate binds the views, routes every tappable view to onClick, and
 * sets up two date pickers. onClick sends each tap to a date picker, the sex dialog, the image
 * selector or submission. Picked photos come back through onActivityResult under request codes 1
 * to 5, which store one File per slot and preview it. Submission builds a multipart request from
 * the fields and files, posts it asynchronously and, when the parsed reply reports success, opens
 * CarApprove with the returned car types.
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
import com.garretor.conveniencecardriver.bean.CommitDriverMessageResult;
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

/**
 * The activity itself is the click listener for every tappable view and the selection listener for
 * the sex choice dialog.
 */
public class DriverCertificationActivity extends BaseActivity implements View.OnClickListener, BottomChoiceDialog.BottomListSelectListener {

	private TextView lmBack;

	/**
	 * Loading dialog shown for the duration of the upload request.
	 */
	private WhiteSnowLoadingDialog dialog;

	private java.util.List<CarType> carTypeList = new ArrayList<>();
	/**
	 * Paths returned by the image selector. The list is cleared before each launch so the selector
	 * opens with nothing preselected, and it is replaced by the list the selector returns.
	 */
	private ArrayList<String> mResults = new ArrayList<>();

	private EditText realNameMessage;
	private EditText gonghaoMessage;
	private TextView sexMessage;
	private TextView birthdayMessage;
	private EditText phoneNumberMessage;
	private EditText addressMessage;
	private EditText idNumberMessage;
	private EditText drivingLicenseNumberMessage;
	private TextView timeOfDrivingLicenseNumberMessage;
	private ImageView drivingLicenseHomePhoto;
	private ImageView drivingLicenseSecondPhoto;
	private ImageView idNumberPositivePhoto;
	private ImageView idNumberBackPhoto;
	private ImageView idNumberArmedPhoto;
	private Button nextStep;

	private CustomDatePicker customDatePicker;
	private CustomDatePicker customerTimePick;
	/**
	 * Each photo File stays null until the selector returns for its slot. Codes 1 and 2 fill the
	 * two licence pages; codes 3, 4 and 5 fill the ID front, the ID back and the handheld shot.
	 */
	private File licenseHomePhoto;
	private File licenseSecondPhoto;
	private File personPositivePhoto;
	private File personBackPhoto;
	private File personHandPhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_certification);

		// Order matters: views must be looked up before listeners are attached and before the
		// pickers write into the date fields.
		initViews();
		setViewsListener();
		settingViews();
		initDatePicker();
	}

	private void initViews() {
		dialog = new WhiteSnowLoadingDialog(this);
		realNameMessage = (EditText) findViewById(R.id.real_name_message);
		gonghaoMessage = (EditText) findViewById(R.id.gonghao_message);
		sexMessage = (TextView) findViewById(R.id.sex_message);
		lmBack = (TextView) findViewById(R.id.lm_back);
		setTextViewTypeface(lmBack);
		nextStep = (Button) findViewById(R.id.next_step);
		birthdayMessage = (TextView) findViewById(R.id.birthday_message);
		timeOfDrivingLicenseNumberMessage = (TextView) findViewById(R.id.time_of_driving_license_number_message);
		drivingLicenseHomePhoto = (ImageView) findViewById(R.id.driving_license_home_photo);
		drivingLicenseSecondPhoto = (ImageView) findViewById(R.id.driving_license_second_photo);
		idNumberPositivePhoto = (ImageView) findViewById(R.id.id_number_positive_photo);
		idNumberBackPhoto = (ImageView) findViewById(R.id.id_number_back_photo);
		idNumberArmedPhoto = (ImageView) findViewById(R.id.id_number_armed_photo);

		phoneNumberMessage = (EditText) findViewById(R.id.phoneNumber_message);
		addressMessage = (EditText) findViewById(R.id.address_message);
		idNumberMessage = (EditText) findViewById(R.id.id_number_message);
		drivingLicenseNumberMessage = (EditText) findViewById(R.id.driving_license_number_message);
	}

	private void setViewsListener() {
		lmBack.setOnClickListener(this);
		nextStep.setOnClickListener(this);
		sexMessage.setOnClickListener(this);
		birthdayMessage.setOnClickListener(this);
		timeOfDrivingLicenseNumberMessage.setOnClickListener(this);
		drivingLicenseHomePhoto.setOnClickListener(this);
		drivingLicenseSecondPhoto.setOnClickListener(this);
		idNumberPositivePhoto.setOnClickListener(this);
		idNumberBackPhoto.setOnClickListener(this);
		idNumberArmedPhoto.setOnClickListener(this);
	}

	private void settingViews() {
		// Moves the cursor to the end of any text already in the name and staff-number fields.
		realNameMessage.setSelection(realNameMessage.getText().toString().length());
		gonghaoMessage.setSelection(gonghaoMessage.getText().toString().length());
	}

	private void initDatePicker() {
		// The pattern includes the time, so splitting on the space keeps only the yyyy-MM-dd part.
		// Both date fields therefore start at today's date.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		String now = sdf.format(new Date());
		birthdayMessage.setText(now.split(" ")[0]);
		timeOfDrivingLicenseNumberMessage.setText(now.split(" ")[0]);

		// The birthday picker runs from 50 years ago up to now. The licence validity picker runs
		// from now to 50 years ahead.
		Calendar start = Calendar.getInstance();
		start.set(Calendar.YEAR, start.get(Calendar.YEAR) - 50);
		Calendar end = Calendar.getInstance();
		end.set(Calendar.YEAR, end.get(Calendar.YEAR) + 50);

		customDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
			@Override
			public void handle(String time) {
				// The picker returns the same date-and-time text, so the time part is dropped
				// before display.
				birthdayMessage.setText(time.split(" ")[0]);
			}
		}, sdf.format(start.getTime()), now);
		customDatePicker.showSpecificTime(false);
		customDatePicker.setIsLoop(true);

		customerTimePick = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
			@Override
			public void handle(String time) {
				timeOfDrivingLicenseNumberMessage.setText(time.split(" ")[0]);
			}
		}, now, sdf.format(end.getTime()));
		customerTimePick.showSpecificTime(false);
		customerTimePick.setIsLoop(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lm_back:
			finish();
			break;

		case R.id.driving_license_home_photo:// 驾驶证照片首页
			// The request code passed here is what onActivityResult uses to decide which photo
			// slot to fill.
			initTakePhont(1);
			break;
		case R.id.driving_license_second_photo:// 驾驶证照片第二页
			initTakePhont(2);
			break;

		case R.id.sex_message:
			List<String> sex_list = new ArrayList<String>();
			sex_list.add("男");
			sex_list.add("女");
			// The field is set to the first option before the dialog opens. Closing the dialog
			// without choosing leaves 男, which submits sex "1".
			sexMessage.setText(sex_list.get(0));
			BottomChoiceDialog bottomChoiceDialog = new BottomChoiceDialog().newInstance(sex_list, this);
			bottomChoiceDialog.show(getFragmentManager(), "请选择性别");
			break;

		case R.id.birthday_message:
			// Passing the displayed text lets the picker open on the date currently shown.
			customDatePicker.show(birthdayMessage.getText().toString());
			break;

		case R.id.time_of_driving_license_number_message:
			customerTimePick.show(timeOfDrivingLicenseNumberMessage.getText().toString());
			break;

		case R.id.id_number_positive_photo: // 身份证正面
			initTakePhont(3);
			break;

		case R.id.id_number_back_photo: // 身份证反面
			initTakePhont(4);
			break;

		case R.id.id_number_armed_photo: // 手持身份证
			initTakePhont(5);
			break;
		case R.id.next_step:
			// 下一步，将司机信息提交给服务器
			getDriverRegisterMessage();
			break;
		default:
			break;
		}
	}

	// 提交司机注册信息到服务器
	private void getDriverRegisterMessage() {
		// Every field is read as trimmed text and sent as is; no checks run before the request is
		// built.
		RequestParams params = new RequestParams(ServerConnection.saveDriverRegisterMessageToserver);
		String driverPhone = phoneNumberMessage.getText().toString().trim();
		String driverName = realNameMessage.getText().toString().trim();
		String driverNo = gonghaoMessage.getText().toString().trim();
		String driverSex = sexMessage.getText().toString().trim();
		String driverBirthday = birthdayMessage.getText().toString().trim();
		String driverHomeAddress = addressMessage.getText().toString().trim();
		String driverIdentification = idNumberMessage.getText().toString().trim();
		String driverLicenseNo = drivingLicenseNumberMessage.getText().toString().trim();
		String driverLicensePeriod = timeOfDrivingLicenseNumberMessage.getText().toString().trim();
		ArrayList<File> identificationImgs = new ArrayList<File>();
		identificationImgs.add(personPositivePhoto);
		identificationImgs.add(personBackPhoto);

		// The session cookie and driver id come from the base activity's helpers and tie the
		// upload to the logged-in driver.
		params.addHeader("cookie", getCookieInfo(DriverCertificationActivity.this));
		params.addBodyParameter("driverId", getDriverId(DriverCertificationActivity.this));
		params.addBodyParameter("driverPhone", driverPhone);
		params.addBodyParameter("driverName", driverName);
		params.addBodyParameter("driverNo", driverNo);
		// Example: "男" sends "1", while "女" or any other text sends "0".
		String sex = "男".equals(driverSex) ? "1" : "0";
		params.addParameter("driverSex", sex);
		params.addBodyParameter("driverBirthday", driverBirthday);
		params.addBodyParameter("driverHomeAddress", driverHomeAddress);
		params.addBodyParameter("driverIdentification", driverIdentification);
		params.addBodyParameter("driverLicenseNo", driverLicenseNo);
		params.addBodyParameter("driverLicensePeriod", driverLicensePeriod);
		// 身份证
		params.addBodyParameter("identificationImgs", personPositivePhoto);
		params.addBodyParameter("identificationImgs", personBackPhoto);
		params.addBodyParameter("identificationImgs", personHandPhoto);
		// 驾驶证
		params.addBodyParameter("driverLicenseImage", licenseHomePhoto);
		params.addBodyParameter("driverLicenseImage", licenseSecondPhoto);
		putDriverRegisterMessageToServer(params);
	}

	// 将司机信息提交给服务器http交易
	private void putDriverRegisterMessageToServer(RequestParams params) {
		// The dialog opens before the asynchronous post and is closed in both the success and the
		// error callbacks.
		dialog.show();

		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String info) {
				dialog.dismiss();
				// The raw reply string is parsed only after the loading dialog has closed.
				parsePerfectDriverMessageToserverResult(info);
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

	// 解析提交将司机信息提交给服务器运行的结果
	private void parsePerfectDriverMessageToserverResult(String result_json) {
		Gson gson = new Gson();
		// The TypeToken keeps the generic type, so Gson builds a CommitDriverMessageResult inside
		// the QueryResult wrapper.
		QueryResult<CommitDriverMessageResult> result = gson.fromJson(
				result_json,
				new TypeToken<QueryResult<CommitDriverMessageResult>>() {
				}.getType());
		if (result.isSuccess()) {
			Intent intent = new Intent();
			intent.setClass(this, CarApprove.class);
			// The cast is needed because putParcelableArrayListExtra takes an ArrayList. It holds
			// only if getCarTypeList returns one.
			ArrayList<CarType> carTypes = (ArrayList<CarType>) result
					.getResult().getCarTypeList();
			intent.putParcelableArrayListExtra("carTypes", carTypes);
			startActivity(intent);
		} else {
			// On failure, the server's exception message is turned into display text by
			// CodeUtils.getMessageWithCode before being toasted.
			Toast.makeText(
					this,
					CodeUtils.getMessageWithCode(this,
							result.getExceptionMessage()), Toast.LENGTH_SHORT)
					.show();
		}
	}

	// 打开图片选择器（可拍照）
	private void initTakePhont(int request_code) {
		// Limits the selector to one picked image and lets the user take a new photo with the
		// camera.
		Intent intent = new Intent(this, ImagesSelectorActivity.class);
		// 最多选择图片数
		intent.putExtra("selector_max_image_number", 1);
		// 最小图片大小
		intent.putExtra("selector_min_image_size", 100000);
		// 是否显示拍摄图片
		intent.putExtra("selector_show_camera", true);
		// 设置默认选择
		mResults.clear();
		// An empty initial list means no image starts out selected.
		intent.putStringArrayListExtra("selector_initial_selected_list", mResults);
		startActivityForResult(intent, request_code);
	}

	@Override
	public void onBottonDialogSelect(int selectedIndex, Object item) {
		// Only String items update the sex field; any other item just shows a toast.
		if (item != null && item instanceof String) {
			Toast.makeText(this, item.toString(), Toast.LENGTH_SHORT).show();
			sexMessage.setText(item.toString());
		} else {
			Toast.makeText(this, "else", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick leaves the earlier File and preview for that slot unchanged.
		if (resultCode == RESULT_OK) {
			// 获取返回的图片列表
			mResults = data.getStringArrayListExtra("selector_results");
			assert mResults != null;
			// Joins all returned paths into one string. With the one-image limit this is a single
			// path, for example ["/a.jpg"] gives "/a.jpg".
			StringBuilder sb = new StringBuilder();
			for (String result : mResults) {
				sb.append(result);
			}
			// The request code selects the slot to fill; codes outside 1 to 5 are ignored.
			switch (requestCode) {

			// 驾驶证返回的
			case 1:
				licenseHomePhoto = new File(sb.toString());
				// The toast shows the path only when the file exists, but the File is stored
				// either way.
				if (licenseHomePhoto.exists()) {
					Toast.makeText(this, sb.toString(), Toast.LENGTH_SHORT).show();
				}
				// Decodes the image scaled to the view's current size and sets it as the
				// background. The foreground drawable is then cleared so it does not cover the
				// preview.
				Bitmap bitmap_home_photo = FileUtils.decodeFile(sb.toString(), drivingLicenseHomePhoto.getWidth(), drivingLicenseHomePhoto.getHeight());
				drivingLicenseHomePhoto.setBackground(new BitmapDrawable(bitmap_home_photo));
				drivingLicenseHomePhoto.setImageDrawable(null);
				break;
			case 2:
				licenseSecondPhoto = new File(sb.toString());
				if (licenseSecondPhoto.exists()) {
					Toast.makeText(this, sb.toString(), Toast.LENGTH_SHORT).show();
				}
				Bitmap bitmap_second_photo = FileUtils.decodeFile(sb.toString(), drivingLicenseSecondPhoto.getWidth(), drivingLicenseSecondPhoto.getHeight());
				drivingLicenseSecondPhoto.setBackground(new BitmapDrawable(bitmap_second_photo));
				drivingLicenseSecondPhoto.setImageDrawable(null);
				break;

			// 身份证返回的
			case 3:
				personPositivePhoto = new File(sb.toString());
				if (personPositivePhoto.exists()) {
					Toast.makeText(this, sb.toString(), Toast.LENGTH_SHORT).show();
				}
				Bitmap person_positive_photo = FileUtils.decodeFile(sb.toString(), idNumberPositivePhoto.getWidth(), idNumberPositivePhoto.getHeight());
				idNumberPositivePhoto.setBackground(new BitmapDrawable(person_positive_photo));
				idNumberPositivePhoto.setImageDrawable(null);
				break;
			case 4:
				personBackPhoto = new File(sb.toString());
				if (personBackPhoto.exists()) {
					Toast.makeText(this, sb.toString(), Toast.LENGTH_SHORT).show();
				}
				Bitmap person_back_photo = FileUtils.decodeFile(sb.toString(), idNumberBackPhoto.getWidth(), idNumberBackPhoto.getHeight());
				idNumberBackPhoto.setBackground(new BitmapDrawable(person_back_photo));
				idNumberBackPhoto.setImageDrawable(null);
				break;
			case 5:
				personHandPhoto = new File(sb.toString());
				if (personHandPhoto.exists()) {
					Toast.makeText(this, sb.toString(), Toast.LENGTH_SHORT).show();
				}
				Bitmap person_hand_photo = FileUtils.decodeFile(sb.toString(), idNumberArmedPhoto.getWidth(), idNumberArmedPhoto.getHeight());
				idNumberArmedPhoto.setBackground(new BitmapDrawable(person_hand_photo));
				idNumberArmedPhoto.setImageDrawable(null);
				break;
			}

		}
		// Passes the result on to the base class after this activity has handled it.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
