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
}
