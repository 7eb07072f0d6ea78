/*
 * Covers app start-up: a fresh install reaching login, a signed-in driver whose services start and
 * whose position reaches the server, the optional update dialog in both its choices, and the
 * forced update. dialogShowing polls the latest dialog for waitFor. nearby asks the server for
 * drivers near a point and returns "" on any exception, so a wait on it keeps polling instead of
 * failing at once.
 */
package com.garretor.conveniencecardriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.baidu.location.LocationClient;
import com.garretor.conveniencecardriver.activities.LoginActivity;
import com.garretor.conveniencecardriver.activities.MainActivity;
import com.garretor.conveniencecardriver.service.UploadLocationService;

import org.elderen.client.NotificationService;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** 启动 */
public class StartTest extends AppTest {

    @Test
    public void freshInstallReachesLogin() throws Exception {
        device.launch();
        device.waitForActivity(LoginActivity.class, 15);
        device.screenshot("1-login");
    }

    /** 已登录：开推送服务、查司机状态、上传位置，然后进首页 */
    @Test
    public void signedInDriverStartsServicesAndGoesHome() throws Exception {
        signedIn("D0001");
        // The position is set before launch so the first upload already carries it.
        LocationClient.setPosition(39.9301, 116.4402);
        device.launch();
        device.waitForActivity(MainActivity.class, 15);
        assertNotNull(device.service(NotificationService.class));
        assertNotNull(device.service(UploadLocationService.class)); // D0001 不是收车状态
        // The check is on the quoted latitude string in the server's answer, which only appears
        // once this driver's new position has been stored.
        device.waitFor("后台收到新位置", 15, () -> nearby(39.9301, 116.4402).contains("\"39.9301\""));
    }

    /** 可选更新：闪屏显示当前版本，对话框显示新版本；"以后再说" 后照常进入 App */
    @Test
    public void optionalUpdateLaterGoesOn() throws Exception {
        // These tests pair a last argument of 0 with the optional dialog, and the forced-update
        // test pairs 1 with the forced one.
        server.setLatestVersion(2, "1.1", 0);
        device.launch();
        device.waitFor("更新对话框", 15, StartTest::dialogShowing);
        assertEquals("V1.0", device.text(R.id.txtvi_splash_version));
        device.screenshot("1-start");
        assertEquals("司机端有更新啦", device.text(R.id.update_title));
        assertEquals("版本：1.1", device.text(R.id.update_version));
        device.click(R.id.update_later);
        device.waitForActivity(LoginActivity.class, 15);
    }

    /** 可选更新："立即更新" 下载安装包交给安装器，对话框关闭后照常进入 */
    @Test
    public void optionalUpdateDownloadsAndInstalls() throws Exception {
        server.setLatestVersion(2, "1.1", 0);
        device.launch();
        device.waitFor("更新对话框", 15, StartTest::dialogShowing);
        device.click(R.id.update_now);
        // Intents the app cannot resolve to its own pages are collected in outside(). The first
        // one must be the installer intent: APK MIME type, pointing at a non-empty downloaded
        // file.
        device.waitFor("安装器", 15, () -> !device.outside().isEmpty());
        Intent install = device.outside().get(0);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(install.getData().getPath()).length() > 0);
        device.waitForActivity(LoginActivity.class, 15);
    }

    /** 强制更新：不能取消、没有 "以后再说"，只能更新或退出 */
    @Test
    public void forceUpdateOnlyUpdatesOrExits() throws Exception {
        server.setLatestVersion(3, "2.0", 1);
        device.launch();
        device.waitFor("强制更新对话框", 15, StartTest::dialogShowing);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A forced update cannot be dismissed: the dialog is not cancelable and has no "later"
        // button.
        assertFalse(shadowOf(dialog).isCancelable());
        assertNull(dialog.findViewById(R.id.update_later));
        assertEquals("版本：2.0", device.text(R.id.update_version));
        device.click(R.id.force_exit);
        device.run(200);
        // A null top means no unfinished page remains, so exiting closed the whole app.
        assertNull(device.top());
    }

    private static boolean dialogShowing() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The result is false until a dialog has been created.
        return d != null && d.isShowing();
    }

    /** 后台答复的某点附近上班司机（含位置） */
    private static String nearby(double lat, double lng) {
        try {
            return ask("/redisDriverPosition/c_getNearDriverPositionList.json",
                    "latitude", String.valueOf(lat), "longitude", String.valueOf(lng)).toString();
        } catch (Exception e) {
            // The exception is swallowed so that waitFor keeps polling until its own timeout.
            return "";
        }
    }
}
