/*
 * Base class for Robolectric UI tests of the driver app. Before each test it starts a StubServer
 * on the port taken from the server.url system property, gets the application and creates a new
 * Device; after each test it shuts both down and restores standard output. Helpers seed the app's
 * login preferences, drive the app to its main screen, stop and restart the stub to simulate
 * losing the network, post forms to the stub directly, count its logged requests and poll the push
 * online flag.
 */
package com.garretor.conveniencecardriver;

import android.app.Application;
import android.content.Context;

import com.garretor.conveniencecardriver.activities.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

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
        // serverUp also assigns the server field that stopAll later stops.
        serverUp();
        app = RuntimeEnvironment.getApplication();
        device = new Device();
    }

    @After
    public void stopAll() {
        device.shutdown();
        server.stop();
    }

    /** 断网：后台替身停掉，App 的请求连不上 */
    protected void serverDown() {
        // The field keeps the stopped server until serverUp replaces it.
        server.stop();
    }

    /** 网络恢复：后台替身在同一端口重新启动（数据回到种子数据） */
    protected void serverUp() throws Exception {
        // Each call builds a new server on the same port, so anything written before serverDown is
        // gone.
        server = StubServer.start(port());
    }

    /** 后台替身的端口（取自 server.url） */
    protected static int port() {
        // getPort returns -1 when server.url carries no explicit port.
        return URI.create(System.getProperty("server.url")).getPort();
    }

    /** 已登录、已审核通过、已记录公里数的司机：写入 App 登录后自己保存的偏好 */
    protected void signedIn(String driverId) {
        BaseActivity.saveDriverId(app, driverId);
        // The state value 2 matches this method's description of an approved driver;
        // CertificationTest stores 0 to land on the audit page instead.
        BaseActivity.savAduitState(app, 2);
        app.getSharedPreferences("ApplicationVariable", Context.MODE_PRIVATE).edit().putString("currentKm", "36218.5").apply();
    }

    /** 已登录的司机从桌面启动 App，到主界面 */
    protected void home(String driverId) throws Exception {
        signedIn(driverId);
        device.launch();
        device.waitForActivity(com.garretor.conveniencecardriver.activities.MainActivity.class, 20);
    }

    /** 到主界面后后台断开，再从“我的”页签点 entry 打开 screen：等到它提示服务器连接异常 */
    protected void openFromMineOffline(int entry, Class<? extends android.app.Activity> screen) throws Exception {
        home("D0001");
        device.click(R.id.mine);
        // The stub is stopped after the main screen has loaded and before the entry is clicked, so
        // only the opened screen's requests fail.
        serverDown();
        device.click(entry);
        device.waitForActivity(screen, 15);
        device.waitFor("服务器连接异常的提示", 15, () -> "服务器连接异常".equals(toast()));
    }

    protected static String toast() {
        CharSequence t = ShadowToast.getTextOfLatestToast();
        // Null when no toast has been shown yet.
        return t == null ? null : t.toString();
    }

    /** 像别的客户端那样直接问后台替身：POST 表单 name1, value1, ... 到 server.url + path，返回应答 JSON */
    protected static JsonObject ask(String path, String... nameValues) throws Exception {
        StringBuilder form = new StringBuilder();
        // Names and values are read two at a time; a trailing name without a value is skipped
        // because i + 1 must be in range. Example: ("driverId", "D0004") gives driverId=D0004, and
        // further pairs are joined with &.
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(nameValues[i], "UTF-8"))
                    .append('=').append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
        }
        // setDoOutput makes the request a POST; for an HTTP error status getInputStream throws
        // IOException, which fails the calling test.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("server.url") + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            // The reply must be a JSON object, or getAsJsonObject throws.
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /** 后台替身里司机的资料（d_getDriverInfo 的 result） */
    protected static JsonObject driverInfo(String driverId) throws Exception {
        return ask("/driver/d_getDriverInfo.json", "driverId", driverId).getAsJsonObject("result");
    }

    /**
     * The real System.out, saved by the first requests call; null means capturing has not started.
     */
    private java.io.PrintStream stdout;
    private final java.io.ByteArrayOutputStream stdoutCopy = new java.io.ByteArrayOutputStream();

    /** 后台替身收到的 path 请求次数（它的日志写在标准输出上），从本测试第一次调用时数起 */
    protected int requests(String path) {
        if (stdout == null) {
            stdout = System.out;
            // Tee stream: every byte goes both to the saved stdout and to stdoutCopy, so only
            // output after this point is counted.
            System.setOut(new java.io.PrintStream(new java.io.OutputStream() {
                @Override
                public void write(int b) {
                    stdout.write(b);
                    stdoutCopy.write(b);
                }

                @Override
                public void write(byte[] b, int off, int len) {
                    stdout.write(b, off, len);
                    stdoutCopy.write(b, off, len);
                }
            }, true));
        }
        String log = new String(stdoutCopy.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
        // Counts the path surrounded by spaces in the captured log; split with limit -1 keeps
        // trailing empty pieces, so pieces minus one equals matches. Example: "POST /a x\nPOST /a
        // y" with path "/a" splits into 3 pieces, giving 2.
        return log.split(" " + java.util.regex.Pattern.quote(path) + " ", -1).length - 1;
    }

    @After
    public void restoreStdout() {
        if (stdout != null) {
            // Restoring after each test lets the next test's first requests call start a new
            // capture.
            System.setOut(stdout);
        }
    }

    /** 等到 App 的推送账号在推送服务器上登录（推送服务自己记下的在线状态） */
    protected void waitForPushOnline() throws Exception {
        // Same file and key that NotificationService and XmppManager use; the flag becomes true
        // only after XmppManager.login succeeds.
        device.waitFor("推送在线", 20, () -> app.getSharedPreferences("bluedigits_push", Context.MODE_PRIVATE)
                .getBoolean("LOGIN_USER_IS_ONLINE", false));
    }
}
