/*
 * Shows the driver the result of a certification review, picking the text from an integer passed
 * in the launching intent. A value of 1 shows the "under review" message with no action. Any other
 * value shows the failure message and an underlined link that reopens the certification form.
 */
package com.garretor.conveniencecardriver.activities;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garretor.conveniencecardriver.R;

public class DriverAuditActivity extends BaseActivity {

	private TextView auditTitle;
	private TextView auditContent;
	private TextView reAudit;
	/**
	 * Read from the "driverAduitState" extra. 1 means under review; any other value, including the
	 * default 0 when the extra is missing, is treated as failed.
	 */
	private int driverAduitState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_audit);

		initView();
	};

	private void initView() {
		Intent intent = getIntent();
		driverAduitState = intent.getIntExtra("driverAduitState", 0);
		auditTitle = (TextView) findViewById(R.id.audit_title);
		auditContent = (TextView) findViewById(R.id.audit_content);
		reAudit = (TextView) findViewById(R.id.re_audit);
		if (driverAduitState == 1) {
			// 审核中
			auditTitle.setText("审核中!");
			auditContent.setText("提交成功！正在审核中~");
			reAudit.setVisibility(View.GONE);
		} else {
			// 审核失败
			auditTitle.setText("审核失败!");
			auditContent.setText("审核失败，认证信息有误，\n请重新认证!");
			reAudit.setVisibility(View.VISIBLE);
			// Underlines the re-audit text so it looks like a link.
			reAudit.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
			reAudit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(DriverAuditActivity.this, DriverCertificationActivity.class));
					// Finishing removes this screen from the back stack, so returning from the
					// form does not land on the failure message.
					finish();
				}
			});
		}
	}

}
