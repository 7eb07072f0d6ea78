/*
 * Shows a fixed block of phone setup and troubleshooting text for the driver app, set into a
 * TextView once in onCreate. The on-screen back button closes the screen through AppManager and
 * opens MainActivity. The hardware back key is intercepted in onKeyDown and closes the screen
 * through AppManager without opening MainActivity.
 */
package com.garretor.conveniencecardriver.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.garretor.conveniencecardriver.R;
import com.garretor.conveniencecardriver.utils.AppManager;

public class SoftwareInstruction extends BaseActivity implements View.OnClickListener{
	private TextView orderListBack;
	private TextView instruction_content;
	/**
	 * Plain text using blank lines between paragraphs; initView places it in instruction_content.
	 */
	private String content = "手机设置\n\n"
			+"1.进入手机设置界面——权限管理——应用，找到该软件，开启信任此应用、应用自动启动、悬浮窗这三个设置。\n\n"
			+"2.进入手机设置界面——高级设置——电池管理——受保护应用，找到昌运出行司机端然后打开受保护。\n\n"
			+"3.主界面在五秒左右，会在右上角显示司机端长连接和服务的本地启动情况，正常运行时，左上角显示绿色对号，其他情况时，显示红色错号。\n\n\n"
			+"提示 \n\n当右上角长时间显示红色错号时，请先检查您的网络连接情况，若失去网络连接，重新连接网络后，一段时间内会自动恢复正常；若确认网络连接没问题，您可尝试结束应用并清理手机内存(按菜单键清空手机)，然后重启应用点击下班，上班就能正常工作。";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_softwareinstruction);
		initView();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the key, so the superclass handling does not run for it.
			AppManager.getAppManager().finishActivity(this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void initView(){
		orderListBack = (TextView) findViewById(R.id.orderListBack);
		setTextViewTypeface(orderListBack);
		orderListBack.setOnClickListener(this);
		
		instruction_content = (TextView) findViewById(R.id.instruction_content);
		instruction_content.setText(content);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.orderListBack:
			AppManager.getAppManager().finishActivity(this);
			// MainActivity is started right after this screen is finished through AppManager,
			// which returns the driver to the main screen.
			startActivity(new Intent(SoftwareInstruction.this,MainActivity.class));
			break;
		}
	}
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		startActivity(new Intent(this,MainActivity.class));
	}
}
