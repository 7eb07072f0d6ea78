/*
 * Dialog shown over other windows that lets the user exit the app or ask the given XmppManager to
 * reconnect. Window settings are applied in the constructor, then onCreate inflates the layout,
 * finds both buttons and makes this class their click handler. Outside touches and the back key
 * are ignored, so the user closes it only through the two buttons.
 */
package org.elderen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.garretor.conveniencecardriver.utils.AppManager;

import org.elderen.bluedigits.R;
import org.elderen.client.XmppManager;

public class PushConnectionDialog extends Dialog implements
		android.view.View.OnClickListener {

	private Button mPushConnectionExitApp;
	private Button mPushReConnection;
	private XmppManager xmppManager;

	public PushConnectionDialog(Context context, XmppManager xmppManager) {
		super(context);
		this.xmppManager = xmppManager;
		// requestWindowFeature must run before content is set, which onCreate does later, so the
		// window is configured here.
		setDialogTheme();
		setCanceledOnTouchOutside(false);
	}

	private void setDialogTheme() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);// 遮罩设置
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		// TYPE_SYSTEM_ALERT lets the dialog appear above other apps; Android requires the system
		// alert window permission for it.
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View dialogView = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_push_connection_layout, null);
		setContentView(dialogView);
		initView(dialogView);
		initEvent();
	}

	/**
	 * Left empty so the back key cannot dismiss the dialog.
	 */
	@Override
	public void onBackPressed() {
	}

	private void initEvent() {
		mPushConnectionExitApp.setOnClickListener(this);
		mPushReConnection.setOnClickListener(this);
	}

	private void initView(View view) {
		mPushConnectionExitApp = (Button) view
				.findViewById(R.id.pushConnectionExitApp);
		mPushReConnection = (Button) view.findViewById(R.id.pushReConnection);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.pushConnectionExitApp) {
			AppManager.getAppManager().AppExit(getContext());
			// 退出App
		} else if (v.getId() == R.id.pushReConnection) {
			// 重新连接
			if (xmppManager != null) {
				xmppManager.startReconnectionThread();
			}
		}
		// Runs after either button, so the dialog closes even when xmppManager is null and no
		// reconnect starts.
		dismiss();
	}
}
