/*
 * Checks login for two drivers. The first test tries empty fields, a wrong password and then
 * correct details for driver01. It then checks the saved driver id and audit state and that the
 * notification and location upload services run. The second test logs in driver05, whose saved
 * audit state sends the next launch to the audit page instead of home.
 */
package com.garretor.conveniencecardriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.garretor.conveniencecardriver.activities.DriverAuditActivity;
import com.garretor.conveniencecardriver.activities.LoginActivity;
import com.garretor.conveniencecardriver.activities.MainActivity;
import com.garretor.conveniencecardriver.service.UploadLocationService;

import org.elderen.client.NotificationService;
import org.junit.Test;

/** 登录 */
public class LoginTest extends AppTest {

    @Test
    public void loginChecksFieldsAndServerAnswer() throws Exception {
        device.launch();
        device.waitForActivity(LoginActivity.class, 15);
        device.click(R.id.login);
        // Shown before any request, so checked without waiting.
        assertEquals("用户名,手机号或密码不能为空", toast());

        fill("driver01", "13800000001", "654321");
        device.click(R.id.login);
        device.waitFor("密码错误提示", 15, () -> "账号、手机号或密码错误".equals(toast()));

        fill("driver01", "13800000001", "123456");
        device.screenshot("2-login");
        device.click(R.id.login);
        device.waitForActivity(MainActivity.class, 15);
        SharedPreferences prefs = prefs();
        assertEquals("D0001", prefs.getString("driverId", null));
        // The audit state saved at login; -1 is only the default when the key is missing.
        assertEquals(2, prefs.getInt("aduitState", -1));
        assertNotNull(device.service(NotificationService.class));
        assertNotNull(device.service(UploadLocationService.class)); // D0001 不是收车状态
    }

    /** 登录保存审核状态，下次启动时审核中的司机进审核页 */
    @Test
    public void loginKeepsAuditStateForNextStart() throws Exception {
        device.launch();
        device.waitForActivity(LoginActivity.class, 15);
        fill("driver05", "13800000005", "123456");
        device.click(R.id.login);
        device.waitForActivity(MainActivity.class, 15);
        assertEquals(1, prefs().getInt("aduitState", -1));
        // No reading is saved for this driver at login.
        assertFalse(prefs().contains("currentKm"));

        device.launch();
        // The second launch reads the saved state 1 and opens the audit page, which shows no
        // re-audit button.
        device.waitForActivity(DriverAuditActivity.class, 15);
        assertEquals("审核中!", device.text(R.id.audit_title));
        assertEquals(View.GONE, device.view(R.id.re_audit).getVisibility());
    }

    private void fill(String account, String phone, String password) {
        device.type(R.id.loginAccount, account);
        device.type(R.id.phoneNumber, phone);
        device.type(R.id.password, password);
    }

    private SharedPreferences prefs() {
        // Same preferences file that login writes to.
        return app.getSharedPreferences("ApplicationVariable", Context.MODE_PRIVATE);
    }
}
