package com.garretor.conveniencecardriver;

import android.app.Application;

import com.garretor.conveniencecardriver.activities.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;

import host.Device;
import stubserver.StubServer;

/**
 * 各业务测试的基类：每个测试一个新的后台替身（端口取自 server.url）和一部新“手机”（host.Device）。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    protected StubServer server;
    protected Device device;
    protected Application app;

    @Before
    public void startServerAndDevice() throws Exception {
        server = StubServer.start(URI.create(System.getProperty("server.url")).getPort());
        app = RuntimeEnvironment.getApplication();
        device = new Device();
    }

    @After
    public void stopAll() {
        device.shutdown();
        server.stop();
    }

    /** 已登录、已审核通过、已记录公里数的司机：写入 App 登录后自己保存的偏好 */
    protected void signedIn(String driverId) {
        BaseActivity.saveDriverId(app, driverId);
        BaseActivity.savAduitState(app, 2);
        app.getSharedPreferences("ApplicationVariable", 0).edit().putString("currentKm", "36218.5").apply();
    }

    protected static String toast() {
        CharSequence t = ShadowToast.getTextOfLatestToast();
        return t == null ? null : t.toString();
    }

    /** 等到 App 的推送账号在推送服务器上登录（推送服务自己记下的在线状态） */
    protected void waitForPushOnline() throws Exception {
        device.waitFor("推送在线", 20, () -> app.getSharedPreferences("bluedigits_push", 0)
                .getBoolean("LOGIN_USER_IS_ONLINE", false));
    }

    /** 像另一台客户端那样向后台替身 POST 表单（键、值交替），返回应答正文 */
    protected static String post(String path, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(java.net.URLEncoder.encode(keyValues[i], "UTF-8"))
                    .append('=').append(java.net.URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(System.getProperty("server.url") + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }
}
