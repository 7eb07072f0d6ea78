/*
 * settings() walks the whole settings page for driver D0003: driver info, cache size and clearing,
 * password and phone changes, home address, text size, the nearby-drivers map, and logout. Steps
 * depend on earlier ones: the password set to 654321 and the phone set to 13800000013 are what the
 * final server login uses. Two shorter tests check the cache size text under a comma-decimal
 * locale and one-step volume keys. changeInDialog fills the dialog used for both the password and
 * the phone. textSizeAfterChoosing picks a size and measures the reloaded settings page. markers
 * reads marker positions off the map by reflection.
 */
package com.garretor.conveniencecardriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.garretor.conveniencecardriver.activities.LoginActivity;
import com.garretor.conveniencecardriver.activities.MainActivity;
import com.garretor.conveniencecardriver.activities.PositionActivity;
import com.garretor.conveniencecardriver.activities.SettingActivity;
import com.garretor.conveniencecardriver.activities.TextsizeChangeActivity;
import com.garretor.conveniencecardriver.service.UploadLocationService;

import org.elderen.client.NotificationService;
import org.junit.Test;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** 设置：司机信息、修改密码、修改手机号、家庭住址、清除缓存、字体大小、附近司机、退出登录 */
public class SettingsTest extends AppTest {

    @Test
    public void settings() throws Exception {
        // setLength grows the files to size without writing data. The 2 MB file plus the 1 MB file
        // in a subdirectory make the 3 MB expected below.
        File cached = new File(app.getCacheDir(), "cached.bin");
        try (RandomAccessFile f = new RandomAccessFile(cached, "rw")) {
            f.setLength(2 * 1024 * 1024);
        }
        File cachedDir = new File(app.getCacheDir(), "images");
        cachedDir.mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(new File(cachedDir, "a.bin"), "rw")) {
            f.setLength(1024 * 1024);
        }
        home("D0003");
        device.click(R.id.mine);
        device.click(R.id.driverSetting);
        device.waitForActivity(SettingActivity.class, 10);
        device.waitFor("司机信息", 15, () -> "王丽".equals(device.text(R.id.userInfoName)));
        assertEquals("女", device.text(R.id.userInfoSex));
        assertEquals("京BC9012", device.text(R.id.userInfoCarNumber));
        assertEquals("商务型-别克GL8", device.text(R.id.userInfoCarType));
        assertEquals("北京市海淀区学院路30号", device.text(R.id.person_home_location));
        // The 2 MB and 1 MB files add up to the "3.0MB" shown.
        assertEquals("3.0MB", device.text(R.id.catch_size));
        device.screenshot("17-settings");

        device.click(R.id.empty_cache);
        assertEquals("0.0MB", device.text(R.id.catch_size));
        // Clearing the cache must delete both the file and the subdirectory, not just empty them.
        assertFalse(cached.exists());
        assertFalse(cachedDir.exists());

        // 两次新密码不一致，再正确地改
        changeInDialog(R.id.userInfoModifyPassword, "123456", "654321", "654320");
        // The two new passwords differ, so the app rejects the change locally and the toast is
        // immediate.
        assertEquals("两次密码输入不一致!", toast());
        changeInDialog(R.id.userInfoModifyPassword, "123456", "654321", "654321");
        device.waitFor("密码修改成功", 15, () -> "密码修改成功".equals(toast()));

        device.click(R.id.resetTelephone);
        assertEquals("13800000003", device.text(R.id.input_oldpassword));
        // opener is 0 because the phone dialog is already open. old is null because the dialog
        // fills the old-value field itself with the current phone, as asserted just above.
        changeInDialog(0, null, "13800000013", "13800000013");
        device.waitFor("手机号修改成功", 15, () -> "手机号修改成功!".equals(toast()));
        assertTrue(ask("/driver/d_getDriverInfo.json", "driverId", "D0003").toString().contains("\"driverPhone\":\"13800000013\""));

        device.click(R.id.person_home_location);
        device.type(R.id.driveraddress_et, "北京市海淀区知春路1号");
        device.click(R.id.sure_add);
        assertEquals("北京市海淀区知春路1号", device.text(R.id.person_home_location));

        // 字体大小：换了主题的设置页里字号不同
        device.click(R.id.change_text_size);
        device.waitForActivity(TextsizeChangeActivity.class, 10);
        float small = textSizeAfterChoosing(R.id.text_small);
        // After a size is chosen, the settings page sits above the text-size page, so Back returns
        // to the size chooser for the second choice.
        device.back();
        device.waitForActivity(TextsizeChangeActivity.class, 10);
        float large = textSizeAfterChoosing(R.id.text_large);
        // Absolute pixel sizes depend on screen density, so only the ratio is compared: 20 / 14 ≈
        // 1.43.
        assertEquals(20f / 14f, large / small, 0.01f);

        // 附近司机：地图上标出服务器附近列表里的上班司机
        String near = "/redisDriverPosition/c_getNearDriverPositionList.json";
        // Requests to the nearby-driver endpoint are counted before the page opens. Waiting for
        // two more means the initial load and at least one refresh have happened.
        int asked = requests(near);
        device.click(R.id.otherDrivers);
        PositionActivity position = device.waitForActivity(PositionActivity.class, 10);
        Set<String> expected = new TreeSet<>(List.of("39.916,116.405", "39.923,116.412"));
        device.waitFor("附近司机标注", 15, () -> expected.equals(markers()));
        // 再刷新后，App 记着的标注只有现在地图上的两个
        device.waitFor("再刷新一次", 15, () -> requests(near) >= asked + 2);
        device.run(1000);
        // The page's private "overlays" list is read by reflection. A size of 2 after refreshing
        // means markers from earlier loads were not kept.
        Field kept = PositionActivity.class.getDeclaredField("overlays");
        kept.setAccessible(true);
        assertEquals(2, ((List<?>) kept.get(position)).size());
        device.back();
        device.waitForActivity(SettingActivity.class, 10);

        // 下班且没有未完成订单的司机可以退出登录
        device.click(R.id.userInfoCancelAccount);
        device.waitForActivity(LoginActivity.class, 15);
        // Logout must remove driverId from the "ApplicationVariable" preferences.
        assertNull(app.getSharedPreferences("ApplicationVariable", Context.MODE_PRIVATE).getString("driverId", null));
        device.run(200);
        assertNull(device.service(NotificationService.class));
        assertNull(device.service(UploadLocationService.class));
        // The changed phone and password must log in from a different device id once this device
        // has logged out.
        assertTrue(ask("/driver/d_driverLogin.json", "loginAccount", "driver03", "driverPhone", "13800000013",
                "loginPassword", "654321", "currentLoginDeviceId", "other").toString().contains("\"success\":true"));
    }

    /** 小数点是逗号的语言下，设置页照常显示缓存大小 */
    @Test
    public void cacheSizeShowsWhereTheDecimalPointIsAComma() throws Exception {
        java.util.Locale before = java.util.Locale.getDefault();
        // The default locale is switched to Germany, where the decimal point is a comma. The
        // finally block restores it so later tests in the same JVM are unaffected.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            home("D0003");
            device.click(R.id.mine);
            device.click(R.id.driverSetting);
            device.waitForActivity(SettingActivity.class, 10);
            // The text must use a dot, such as "3.0MB". A comma-formatted size would fail the
            // pattern.
            assertTrue(device.text(R.id.catch_size), device.text(R.id.catch_size).matches("\\d+\\.\\d+MB"));
        } finally {
            java.util.Locale.setDefault(before);
        }
    }

    /** 音量键每按一次，媒体音量只变一格 */
    @Test
    public void aVolumeKeyPressStepsTheMusicVolumeOnce() throws Exception {
        signedIn("D0003");
        device.launch();
        Activity main = device.waitForActivity(MainActivity.class, 20);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The volume starts at 5. One press up should give 6, and two presses down should give 4;
        // a press that stepped twice would give 7 instead.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        press(main, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        press(main, KeyEvent.KEYCODE_VOLUME_DOWN);
        press(main, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    private static void press(Activity a, int key) {
        // Each press sends a key-down followed by a key-up, as a real key does.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
    }

    /** 打开（opener 非 0 时）修改对话框，填写并确定 */
    private void changeInDialog(int opener, String old, String value, String confirm) throws Exception {
        // An opener of 0 means the caller has already opened the dialog.
        if (opener != 0) {
            device.click(opener);
        }
        if (old != null) {
            device.type(R.id.input_oldpassword, old);
        }
        device.type(R.id.input_newpassword, value);
        device.type(R.id.confirm_oldpassword, confirm);
        device.click(R.id.confirm);
    }

    private float textSizeAfterChoosing(int size) throws Exception {
        device.click(size);
        Activity settings = device.waitForActivity(SettingActivity.class, 10);
        // Waiting for the driver's name shows that the settings page has reloaded with the new
        // size before it is measured.
        device.waitFor("司机信息", 15, () -> "王丽".equals(device.text(R.id.userInfoName)));
        // getTextSize returns pixels, which is why the caller compares only the ratio of two
        // sizes.
        return ((TextView) settings.findViewById(R.id.userInfoName)).getTextSize();
    }

    /** 地图替身上各标注的位置 "纬度,经度" */
    private Set<String> markers() {
        try {
            Object map = ((MapView) device.view(R.id.mMapView)).getMap();
            // getDeclaredMethod looks only at the map's own runtime class. Any reflection failure
            // is turned into an AssertionError so that it fails the test.
            Method overlays = map.getClass().getDeclaredMethod("getOverlays");
            overlays.setAccessible(true);
            Field position = Marker.class.getDeclaredField("position");
            position.setAccessible(true);
            Set<String> found = new TreeSet<>();
            for (Object o : (List<?>) overlays.invoke(map)) {
                LatLng p = (LatLng) position.get(o);
                // Each entry is built from the doubles' toString, for example "39.916,116.405".
                // The TreeSet makes the comparison ignore order.
                found.add(p.latitude + "," + p.longitude);
            }
            return found;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
