/*
 * A dialog with three input fields that serves either a password change (flag 0) or a phone number
 * change (flag 1). setFlag and setPhoneNumber must be called before the dialog is created, because
 * onCreate reads both. onCreate sends the flag to myHnadler, which sets the field hints. With flag
 * 1, onCreate fills the first field with the phone number and locks it. Confirm and cancel are
 * forwarded to the ResetDialogListener, which reads the trimmed inputs through the getters.
 */
package com.garretor.conveniencecardriver.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.garretor.conveniencecardriver.R;
import com.garretor.conveniencecardriver.listeners.ResetDialogListener;
import com.garretor.conveniencecardriver.utils.StringUtils;

public class ResetDialog extends Dialog implements View.OnClickListener {

	private Button cancel;
	private Button confirm;
	private EditText input_oldpassword;
	private EditText input_newpassword;
	private EditText confirm_oldpassword;
	private Context context;
	private int flag;
	private ResetDialogListener listener;
	private String phoneNumber;
	
	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
	
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	
	public ResetDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	// flag 0: password reset hints, flag 1: phone number change hints
	Handler myHnadler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A flag other than 0 or 1 matches no case, so the hints from the layout stay in
			// place.
			switch (msg.what) {
			case 0:
				input_oldpassword.setHint("请输入旧密码");
				input_newpassword.setHint("请输入新密码");
				confirm_oldpassword.setHint("请确认新密码");
				break;
			case 1:
				input_oldpassword.setHint("请输入旧手机号");
				input_newpassword.setHint("请输入新手机号");
				confirm_oldpassword.setHint("请确认新手机号");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_reset);
		
		confirm = (Button) findViewById(R.id.confirm);
		cancel = (Button) findViewById(R.id.cancel);
		input_oldpassword = (EditText) findViewById(R.id.input_oldpassword);
		input_newpassword = (EditText) findViewById(R.id.input_newpassword);
		confirm_oldpassword = (EditText) findViewById(R.id.confirm_oldpassword);
		
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = context.getResources().getDisplayMetrics();
		// Only the width is changed, to 80% of the screen width; the height comes from the layout.
		lp.width = (int) (d.widthPixels * 0.8);
		dialogWindow.setAttributes(lp);
		
		// The hints are set when the handler processes this message, after onCreate has returned,
		// not during it.
		Message msg = myHnadler.obtainMessage();
		msg.what = flag;
		myHnadler.sendMessage(msg);
		 
		// An empty number is replaced by placeholder text. Making the field non-focusable keeps
		// the old number from being edited.
		if(flag == 1){
			input_oldpassword.setText(StringUtils.isEmpty(phoneNumber) ? "暂无信息" : phoneNumber);
			input_oldpassword.setFocusable(false);
		}
		 
		confirm.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}
	
	public void setListener(ResetDialogListener listener) {
		this.listener = listener;
	}
	
	/**
	 * These getters dereference the views, which exist only after onCreate; before that they would
	 * throw.
	 */
	public String getOldMessage() {
		return input_oldpassword.getText().toString().trim();
	}
	
	public String getNewMessage() {
		return input_newpassword.getText().toString().trim();
	}
	
	public String getConfirmNewMessage() {
		return confirm_oldpassword.getText().toString().trim();
	}
	
	@Override
	public void onClick(View v) {
		// Without a listener, both buttons do nothing, and the dialog never dismisses itself, so
		// closing it is left to the listener.
		if(listener != null){
			switch (v.getId()) {
			case R.id.confirm:
				listener.resetMessageListener(this);
				break;
			case R.id.cancel:
				listener.cancelDialogListener(this);
				break;
			}
		}
	}
}
