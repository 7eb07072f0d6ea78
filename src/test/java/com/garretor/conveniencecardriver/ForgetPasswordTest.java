/*
 * Walks the forgot-password screen from login as driver02: asks for an SMS code, types the code
 * the test server recorded, rejects two different passwords, then resets the password and checks
 * through the login endpoint that only the new password works.
 */
package com.garretor.conveniencecardriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garretor.conveniencecardriver.activities.ForgetPasswordActivity;
import com.garretor.conveniencecardriver.activities.LoginActivity;

import org.junit.Test;

/** 忘记密码 */
public class ForgetPasswordTest extends AppTest {

    @Test
    public void resetPasswordBySmsCode() throws Exception {
        device.launch();
        device.waitForActivity(LoginActivity.class, 15);
        device.click(R.id.forget_password);
        device.waitForActivity(ForgetPasswordActivity.class, 5);
        device.type(R.id.name, "13800000002");
        device.click(R.id.getcode_register);
        device.waitFor("验证码已发送", 15, () -> "验证码发送成功".equals(toast()));
        // The code button now shows a countdown in seconds, such as 59s.
        assertTrue(device.text(R.id.getcode_register).matches("\\d+s"));

        device.type(R.id.yanzhencode, server.lastSmsCode("13800000002"));
        device.type(R.id.password, "abc123");
        device.type(R.id.rePassword, "abc124");
        device.click(R.id.jump_next);
        // Asserted at once without waiting, since the mismatch is caught before any request.
        assertEquals("两次密码不一致", toast());

        device.type(R.id.rePassword, "abc123");
        device.screenshot("4-forget-password");
        device.click(R.id.jump_next);
        device.waitForActivity(LoginActivity.class, 15);
        assertEquals("密码重置成功", toast());
        assertTrue(canLogin("abc123"));
        assertFalse(canLogin("123456"));
    }

    /** 后台是否接受 driver02 用这个密码登录 */
    private static boolean canLogin(String password) throws Exception {
        // Logs in straight against the endpoint and returns only the success flag, so no screen is
        // needed.
        return ask("/driver/d_driverLogin.json", "loginAccount", "driver02", "driverPhone", "13800000002",
                "loginPassword", password, "currentLoginDeviceId", "test").get("success").getAsBoolean();
    }
}
