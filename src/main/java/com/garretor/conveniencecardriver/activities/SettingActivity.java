/*
 * Settings screen for a logged-in driver. On creation it wires click handlers, shows the app
 * version and cache size, and posts a request for the driver's profile, then fills name, sex, car
 * and home address from the parsed QueryResult. Clicks open ResetDialog (flag 0 for password, 1
 * for phone), the home-address dialog or other screens, or clear the cache, and the dialogs call
 * back into this activity through the listener interfaces it implements. Password, phone and
 * logout requests are each posted with the cookie header and a driverId field, and their success
 * callbacks parse the JSON with Gson and report by toast. A successful logout stops two services,
 * removes the stored driver id and returns to login.
 */
package com.garretor.conveniencecardriver.activities;

import com.garretor.conveniencecardriver.net.ServerConnection;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garretor.conveniencecardriver.R;
import com.garretor.conveniencecardriver.bean.DriverInfo;
import com.garretor.conveniencecardriver.bean.QueryResult;
import com.garretor.conveniencecardriver.dialog.AddDriverHomeAddressDialog;
import com.garretor.conveniencecardriver.utils.ClearCacheUtils;
import com.garretor.conveniencecardriver.dialog.WhiteSnowLoadingDialog;
import com.garretor.conveniencecardriver.listeners.AddAddressListener;
import com.garretor.conveniencecardriver.listeners.ResetDialogListener;
import com.garretor.conveniencecardriver.service.UploadLocationService;
import com.garretor.conveniencecardriver.utils.ApplicationUtils;
import com.garretor.conveniencecardriver.utils.CodeUtils;
import com.garretor.conveniencecardriver.utils.FileUtils;
import com.garretor.conveniencecardriver.utils.StringUtils;
import com.garretor.conveniencecardriver.views.CircleImageView;
import com.garretor.conveniencecardriver.views.ResetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;

import org.elderen.client.NotificationService;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SettingActivity extends BaseActivity implements View.OnClickListener,AddAddressListener,ResetDialogListener{
	private static final String SAVE_PIC_NAME = "header.jpeg";//保存的确缺省文件名 

	/**
	 * Directory handed to FileUtils together with SAVE_PIC_NAME to build photoUri.
	 */
	private static final String SAVE_DIRECTORY = "/ymzc_driver";
	public static final int FLAG_PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	public static final int FLAG_PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	public static final int FLAG_PHOTO_REQUEST_CUT = 3;// 结果
	private TextView userInfoBack;
	private CircleImageView userInfoHeaderImage;
	private TextView userInfoName;
	private TextView userInfoSex;
	private TextView userInfoCarNumber;
	private TextView userInfoCarType;
	private String[] areas = {"小号字体","中号字体","大号字体"};
	/**
	 * Driver phone from the last profile response, passed to the phone-reset dialog; it stays null
	 * until fillData has run.
	 */
	private String phoneNumber;

	/**
	 * Set once in onCreate; if the file cannot be created it stays null and a toast is shown.
	 */
	private Uri photoUri;

	private TextView catch_size;

	private TextView empty_cache;

	private TextView change_text_size;

	private TextView resetTelephone;

	private TextView myAddress;
	private TextView otherDrivers;
	private TextView version_text;
	private TextView userInfoModifyPassword;
	/**
	 * Loading dialog shared by the profile and phone-number requests; it is created in initViews,
	 * which must run before initData shows it.
	 */
	private WhiteSnowLoadingDialog dialog;
	private String employeeId;
	private TextView userInfoCancelAccount;
	private TextView person_home_location;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// Order matters: initViews creates the dialog and finds every view that initEvent and
		// initData use, so running either of those first would dereference null fields.
		initViews();
		initEvent();
		initData();
		
		initPhotoUri();
	}

	private void initPhotoUri() {
		try {
			photoUri = FileUtils.getUriByFileDirAndFileName(SAVE_DIRECTORY, SAVE_PIC_NAME);
		} catch (IOException e) {
			showToast("创建文件失败");
		}
	}

	private void initData() {
		version_text.setText(ApplicationUtils.getVersionName(SettingActivity.this));
		// The cache size is shown with an MB suffix; the same expression refreshes it after
		// clearing in onClick.
		catch_size.setText(new ClearCacheUtils(this).getInternalCacheSize() + "MB");
		getDriverInfo();//请求用户信息
	}

	/**
	 * 向服务器请求获取用户个人信息
	 */
	private void getDriverInfo() {
		// The loading dialog is dismissed in onError and onSuccess; onCancelled and onFinished are
		// empty.
		dialog.show();
		String url = ServerConnection.getDriverInfoAction;
		RequestParams params = new RequestParams(url);
		// Session cookie and driverId come from inherited helpers; every request in this activity
		// sends both.
		params.addHeader("cookie", getCookieInfo(SettingActivity.this));
		params.addBodyParameter("driverId",getDriverId(SettingActivity.this));
		
		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				dialog.dismiss();
				showToast("连接服务器异常...");
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				dialog.dismiss();
				parseDriverInfoResult(result);
			}
		});
	}
	
	/**
	 * 填充个人信息
	 * @param result
	 */
	protected void parseDriverInfoResult(String result) {
		Gson gson = new Gson();
		// The anonymous TypeToken keeps the generic argument, so Gson builds a DriverInfo for the
		// result field rather than a map.
		QueryResult<DriverInfo> info = gson.fromJson(result, new TypeToken<QueryResult<DriverInfo>>(){}.getType());
		if(info.isSuccess()){
			fillData(info.getResult());
		}else{
			showToast("获取司机信息失败");
		}
	}

	/**
	 * 初始化事件
	 */
	private void initEvent() {
		userInfoBack.setOnClickListener(this);
		userInfoHeaderImage.setOnClickListener(this);
		userInfoModifyPassword.setOnClickListener(this);
		userInfoCancelAccount.setOnClickListener(this);
		empty_cache.setOnClickListener(this);//清空缓存
		resetTelephone.setOnClickListener(this);//重置电话号码
		myAddress.setOnClickListener(this);//我的地址
		otherDrivers.setOnClickListener(this);//同行人员信息
		change_text_size.setOnClickListener(this);//更改字体大小
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		dialog = new WhiteSnowLoadingDialog(this);
		otherDrivers = (TextView) findViewById(R.id.otherDrivers);
		myAddress = (TextView) findViewById(R.id.myAddress);
		resetTelephone = (TextView) findViewById(R.id.resetTelephone);
		version_text = (TextView) findViewById(R.id.version);
		empty_cache = (TextView) findViewById(R.id.empty_cache);
		userInfoBack = (TextView) findViewById(R.id.userInfoBack);
		setTextViewTypeface(userInfoBack);
		userInfoName = (TextView) findViewById(R.id.userInfoName);
		userInfoSex = (TextView) findViewById(R.id.userInfoSex);
		userInfoHeaderImage = (CircleImageView) findViewById(R.id.userInfoHeaderImage);
		userInfoCarNumber = (TextView) findViewById(R.id.userInfoCarNumber);
		userInfoCarType = (TextView) findViewById(R.id.userInfoCarType);
		userInfoModifyPassword = (TextView) findViewById(R.id.userInfoModifyPassword);
		userInfoCancelAccount = (TextView) findViewById(R.id.userInfoCancelAccount);
		catch_size = (TextView) findViewById(R.id.catch_size);
		change_text_size = (TextView) findViewById(R.id.change_text_size);
		person_home_location = (TextView) findViewById(R.id.person_home_location);
		// This listener is set here rather than in initEvent; onSureAddAddress disables the view
		// once a non-empty address is entered.
		person_home_location.setOnClickListener(this);
	}
	/**
	 * 填充个人信息
	 * @param info
	 */
	private void fillData(DriverInfo info) {
		//显示司机家庭位置信息
		if(StringUtils.isEmpty(info.getDriverHomeAddress())){
			// An empty address shows a placeholder instead of a blank row.
			person_home_location.setText("暂无家庭住址信息");
		}else{
			person_home_location.setText(info.getDriverHomeAddress());
		}
		phoneNumber = info.getDriverPhone();
		userInfoName.setText(info.getDriverName());
		// Sex code 0 shows female ("女"); any other value shows male ("男").
		userInfoSex.setText(info.getDriverSex()==0?"女":"男");
		userInfoCarNumber.setText(info.getCarNumber());
		// Car type and brand are joined by a dash, for example "Sedan" and "X" display as
		// "Sedan-X".
		userInfoCarType.setText(info.getCarTypeName()+"-"+info.getCarBrand());
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view id; userInfoHeaderImage and myAddress are registered but
		// have no case, so they reach default and do nothing.
		switch (v.getId()) {
		case R.id.userInfoModifyPassword://修改密码
			ResetDialog reset_password_dialog = new ResetDialog(this,R.style.reset_dialog_style);
			// Flag 0 marks the password form; resetMessageListener reads it back to route to
			// resetPassword.
			reset_password_dialog.setFlag(0);
			reset_password_dialog.setListener(this);
			reset_password_dialog.show();
			break;
		case R.id.resetTelephone://修改电话号码
			ResetDialog reset_telephone_dialog = new ResetDialog(this,R.style.reset_dialog_style);
			// Flag 1 routes to resetPhoneNumber; the current number is passed in and is null if
			// the profile has not loaded yet.
			reset_telephone_dialog.setFlag(1);
			reset_telephone_dialog.setPhoneNumber(phoneNumber);
			reset_telephone_dialog.setListener(this);
			reset_telephone_dialog.show();
			break;
		case R.id.userInfoCancelAccount://注销,退出登录
			// The logout request is sent at once with no confirmation; parseCancellationAccount
			// handles the reply.
			cacelAccountFromServer();
			break;
		case R.id.userInfoBack:
			finish();
			break;
		case R.id.otherDrivers://同行人
			startActivity(new Intent(SettingActivity.this, PositionActivity.class));
			break;
		case R.id.change_text_size://修改字体大小
			ShowChoiceTextSizeDialog();
			break;
		case R.id.person_home_location://家庭住址
			AddDriverHomeAddressDialog addressDialog = new AddDriverHomeAddressDialog(this);
			addressDialog.bindListener(this);
			addressDialog.show();
			addressDialog.setTitleAndHit("家庭住址", "请输入家庭住址");
			break;
		case R.id.empty_cache://清空缓存
			ClearCacheUtils clearCacheUtils = new ClearCacheUtils(this);
			// After clearing, the size is read again rather than set to zero, so the label shows
			// whatever cache remains.
			clearCacheUtils.clearInternalCache();
			catch_size.setText(clearCacheUtils.getInternalCacheSize() + "MB");
			break;
		default:
			break;
		}
	}
	
	/**
	 * 改变字体大小的对话框
	 */
	private void ShowChoiceTextSizeDialog() {
		startActivity(new Intent(SettingActivity.this,TextsizeChangeActivity.class));
	}

	/**
	 * 注销账户... 
	 */
	private void cacelAccountFromServer() {
		// No loading dialog is shown for this request; a network failure only produces a toast.
		String url = ServerConnection.CalcellationAccount;
		RequestParams params = new RequestParams(url);
		params.addHeader("cookie", getCookieInfo(SettingActivity.this));
		params.addBodyParameter("driverId", getDriverId(SettingActivity.this));
		
		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {
				
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				showToast("连接服务器异常...");
			}

			@Override
			public void onFinished() {
				
			}

			@Override
			public void onSuccess(String result) {
				parseCancellationAccount(result);
			}
		});
	}
	
	/**
	 * 注销账户
	 */
	private void cancellationAccount() {
		// Reached only after the server confirms logout in parseCancellationAccount; the driver id
		// is removed before the login screen opens.
		stopService(new Intent(SettingActivity.this, UploadLocationService.class));
		//推送service
		stopService(new Intent(SettingActivity.this,NotificationService.class));
		removeDriverId(SettingActivity.this);
		Intent intent = new Intent(this,LoginActivity.class);
		startActivity(intent);
		finish();
	}

	
	/*
	 * 密码修改，手机号修改的dialog
	 */
	@Override
	public void resetMessageListener(ResetDialog dialog) {
		// The flag set in onClick picks the action; any other flag does nothing, but the dialog is
		// still dismissed.
		switch(dialog.getFlag()){
		case 0:
			resetPassword(dialog);
			break;
		case 1:
			resetPhoneNumber(dialog);
			break;
		}
		// The dialog closes even when validation fails, so a rejected entry has to be typed again.
		dialog.dismiss();
	}
	
	@Override
	public void cancelDialogListener(ResetDialog dialog) {
		dialog.dismiss();
	}
	
	/**
	 * 调用重置密码的接口
	 * @param dialog
	 */
	private void resetPassword(ResetDialog dialog) {
		String oldPassword = dialog.getOldMessage();
		String newPassword = dialog.getNewMessage();
		String confirmNewPassword = dialog.getConfirmNewMessage();
		// All three fields must be non-empty; otherwise the empty-data toast shows and nothing is
		// sent.
		if(!StringUtils.isEmpty(oldPassword)&&!StringUtils.isEmpty(newPassword)&&!StringUtils.isEmpty(confirmNewPassword)){
			//判断用户两次密码是否一致
			if(!newPassword.equals(confirmNewPassword)&&!StringUtils.isEmpty(newPassword)&&!StringUtils.isEmpty(confirmNewPassword)){
				Toast.makeText(this, "两次密码输入不一致!", Toast.LENGTH_SHORT).show();
			}else{
				String url = ServerConnection.resetPassword;
				RequestParams params = new RequestParams(url);
				params.addHeader("cookie", getCookieInfo(SettingActivity.this));
				params.addBodyParameter("driverId", getDriverId(SettingActivity.this));
				params.addBodyParameter("oldPassword", oldPassword);
				params.addBodyParameter("newPassword", newPassword);
				resetPasswordFromServer(params);
			}
		}else{
			Toast.makeText(this, "数据不能为空!", Toast.LENGTH_SHORT).show();
		}
	}

	
	private void resetPasswordFromServer(RequestParams params) {
		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {
				
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				showToast("连接服务器异常...");
			}

			@Override
			public void onFinished() {
				
			}

			@Override
			public void onSuccess(String result) {
				parseResetPasswordInfo(result);
			}
		});
	}
	
	/**
	 * Unlike resetPassword, the equality check comes before the emptiness check, so two empty new
	 * values pass the first test and then reach the empty-data toast.
	 */
	private void resetPhoneNumber(ResetDialog dialog) {
		String oldPhoneNumber = dialog.getOldMessage();
		String newPhoneNumber = dialog.getNewMessage();
		String confirmPhoneNumber = dialog.getConfirmNewMessage();
		
		if(!newPhoneNumber.equals(confirmPhoneNumber)){
			Toast.makeText(this, "手机号输入有误!", Toast.LENGTH_SHORT).show();
		}else{
			if(!StringUtils.isEmpty(oldPhoneNumber)&&!StringUtils.isEmpty(newPhoneNumber)&&!StringUtils.isEmpty(confirmPhoneNumber)){
				String url = ServerConnection.updatePhoneNumber;
				RequestParams params = new RequestParams(url);
				params.addHeader("cookie", getCookieInfo(SettingActivity.this));
				params.addBodyParameter("driverId", getDriverId(SettingActivity.this));
				// When the old number is the placeholder "暂无信息" it is sent as an empty string.
				if(oldPhoneNumber.equals("暂无信息"))
					oldPhoneNumber="";
				params.addBodyParameter("oldPhone", oldPhoneNumber);
				params.addBodyParameter("newPhone", newPhoneNumber);
				resetPhoneNumberFromServer(params);
			}else{
				Toast.makeText(this, "数据不能为空", Toast.LENGTH_SHORT).show();;
			}
		}
	}
	
	private void resetPhoneNumberFromServer(RequestParams params) {
		dialog.show();
		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {
				
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				dialog.dismiss();
				showToast("连接服务器异常...");
			}

			@Override
			public void onFinished() {
				
			}

			@Override
			public void onSuccess(String result) {
				dialog.dismiss();
				parseResetPhoneNumberInfo(result);
			}
		});
	}
	
	
	/**
	 * 解析注销账户返回的信息
	 */
	private void parseCancellationAccount(String result) {
		Gson gson = new Gson();
		
		// The wildcard type means only the status fields are read here, not any payload.
		QueryResult<?> info = gson.fromJson(result, new TypeToken<QueryResult<?>>(){}.getType());
	
		if(info.isSuccess()){
			cancellationAccount();
		}else if("err01021".equals(info.getExceptionCode())){
			Intent intent = new Intent(SettingActivity.this,LoginActivity.class);
			startActivity(intent);
		}else{
			// Other failures show the server message mapped through CodeUtils, followed by a
			// dialog saying the driver has not gone off duty or still has unfinished orders.
			Toast.makeText(this, CodeUtils.getMessageWithCode(this, info.getExceptionMessage()), Toast.LENGTH_SHORT).show();
			cancelLoginFailure();
		}
	}
	
	private void cancelLoginFailure() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您还没有下班或还有未完成的订单，不能注销!");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * 解析重置密码返回的信息
	 */
	private void parseResetPasswordInfo(String result) {
		Gson gson = new Gson();
		
		QueryResult<DriverInfo> info = gson.fromJson(result, new TypeToken<QueryResult<DriverInfo>>(){}.getType());
	
		// Gson returns null for empty input; that case gets a generic failure toast.
		if(info==null){
			Toast.makeText(this, "密码修改失败", Toast.LENGTH_SHORT).show();
		}else if(info.isSuccess()){
			Toast.makeText(this, "密码修改成功", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(this, CodeUtils.getMessageWithCode(this, info.getExceptionMessage()), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 解析重置手机号返回的信息
	 */
	private void parseResetPhoneNumberInfo(String result) {
		Gson gson = new Gson();
		
		QueryResult<?> info = gson.fromJson(result, new TypeToken<QueryResult<?>>(){}.getType());
	
		// An empty response gives null and a failure toast; otherwise the status picks the
		// message.
		if(info==null){
			Toast.makeText(this, "修改手机号码失败!", Toast.LENGTH_SHORT).show();
		}else if(info.isSuccess()){
			Toast.makeText(this, "手机号修改成功!", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(this, CodeUtils.getMessageWithCode(this, info.getExceptionMessage()), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 地址添加对话框中取消的事件
	 */
	@Override
	public void onCancelAddAddress(AddDriverHomeAddressDialog dialog) {
		dialog.dismiss();
	}
	
	/**
	 * 地址添加对话框中添加的监听事件
	 */
	@Override
	public void onSureAddAddress(AddDriverHomeAddressDialog dialog) {
		dialog.dismiss();
		// The address is read after dismiss and only displayed; this method sends no request.
		String driverHomeAddress = dialog.getAddressMessage();
 		person_home_location.setText(driverHomeAddress);
		// A non-empty address disables the row, so the dialog cannot be reopened; an empty one
		// leaves it clickable.
		if(!StringUtils.isEmpty(driverHomeAddress))
			person_home_location.setEnabled(false);
	}
	
}
