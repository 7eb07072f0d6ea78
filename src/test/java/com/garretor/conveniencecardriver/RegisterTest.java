/*
 * Runs driver sign-up starting from the login page. It covers the phone-required check before an
 * SMS code is sent, the code button's countdown, the password checks, and the return to login. It
 * then logs in against the server directly with the new account. server.lastSmsCode supplies the
 * code the server issued, which the test types in.
 */
package com.garretor.conveniencecardriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garretor.conveniencecardriver.activities.LoginActivity;
import com.garretor.conveniencecardriver.activities.RegisterActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

/** 注册 */
public class RegisterTest extends AppTest {

    @Test
    public void registerByPhoneAndSmsCode() throws Exception {
        String phone = "13800000009";
        device.launch();
        device.waitForActivity(LoginActivity.class, 15);
        device.click(R.id.no_account_register);
        device.waitForActivity(RegisterActivity.class, 5);
        device.click(R.id.getcode_register);
        assertEquals("手机号不能为空", toast());

        device.type(R.id.name, phone);
        device.click(R.id.getcode_register);
        device.waitFor("验证码已发送", 15, () -> "验证码发送成功".equals(toast()));
        String first = device.text(R.id.getcode_register);
        // While counting down, the button's label becomes digits followed by "s" and the button
        // cannot be clicked.
        assertTrue(first, first.matches("\\d+s"));
        assertFalse(device.view(R.id.getcode_register).isClickable());
        // The first label is kept so this wait proves that the countdown actually moves.
        device.waitFor("倒计时走动", 5, () -> !first.equals(device.text(R.id.getcode_register)));

        device.type(R.id.yanzhencode, server.lastSmsCode(phone));
        device.click(R.id.jump_next);
        assertEquals("密码不能为空", toast());
        device.type(R.id.password, "pw8899");
        device.type(R.id.rePassword, "pw8898");
        device.click(R.id.jump_next);
        assertEquals("两次密码不一致", toast());
        device.type(R.id.rePassword, "pw8899");
        device.screenshot("3-register");
        device.click(R.id.jump_next);
        device.waitForActivity(LoginActivity.class, 15);
        assertEquals("注册成功", toast());

        // 后台建了账号：司机设定的密码能登录，待认证
        JsonObject login = ask("/driver/d_driverLogin.json", "loginAccount", phone, "driverPhone", phone,
                "loginPassword", "pw8899", "currentLoginDeviceId", "test");
        assertTrue(login.toString(), login.get("success").getAsBoolean());
        assertEquals(0, login.getAsJsonObject("result").get("aduitState").getAsInt());
    }
}
