/*
 * For D0002 signed in with no saved reading, launch stops on the kilometres page. The test tries
 * empty, malformed and too-low readings, then a valid one, after which home opens and both the
 * server and local preferences hold the value.
 */
package com.garretor.conveniencecardriver;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.garretor.conveniencecardriver.activities.KilometresRecordActivity;
import com.garretor.conveniencecardriver.activities.MainActivity;
import com.garretor.conveniencecardriver.service.UploadLocationService;

import org.junit.Test;

/** 当前公里数记录 */
public class KilometresRecordTest extends AppTest {

    @Test
    public void recordCurrentKmBeforeHome() throws Exception {
        signedIn("D0002");
        // Removing currentKm is what sends launch to the kilometres page instead of home.
        app.getSharedPreferences("ApplicationVariable", Context.MODE_PRIVATE).edit().remove("currentKm").apply();
        device.launch();
        device.waitForActivity(KilometresRecordActivity.class, 15);
        device.click(R.id.submit_record);
        assertEquals("输入的公里数不能为空!", toast());
        // A lone dot passes the empty check but is not a number.
        device.type(R.id.input_kilo, ".");
        device.click(R.id.submit_record);
        assertEquals("输入的公里数有误!", toast());

        device.type(R.id.input_kilo, "1000");
        device.click(R.id.submit_record);
        // Awaited, unlike the two checks above: this message comes after a request.
        device.waitFor("公里数变小的提示", 15, () -> "公里数不能小于上次记录的公里数".equals(toast()));
        // 启动页已开上传位置服务，公里数页认出它在运行，不再开一次
        assertEquals(1, device.startCount(UploadLocationService.class));

        device.type(R.id.input_kilo, "52210.5");
        device.screenshot("19-kilometres");
        device.click(R.id.submit_record);
        device.waitForActivity(MainActivity.class, 15);
        assertEquals(52210.5, driverInfo("D0002").get("currentKm").getAsDouble(), 0.01);
        // Stored in the preferences as the typed string.
        assertEquals("52210.5", app.getSharedPreferences("ApplicationVariable", Context.MODE_PRIVATE).getString("currentKm", null));
    }
}
