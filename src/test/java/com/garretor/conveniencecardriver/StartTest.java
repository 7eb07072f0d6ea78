package com.garretor.conveniencecardriver;

import com.garretor.conveniencecardriver.activities.LoginActivity;

import org.junit.Test;

/** 1. 启动 */
public class StartTest extends AppTest {

    @Test
    public void freshInstallReachesLogin() throws Exception {
        device.launch();
        device.waitForActivity(LoginActivity.class, 15);
        device.screenshot("1-login");
    }
}
