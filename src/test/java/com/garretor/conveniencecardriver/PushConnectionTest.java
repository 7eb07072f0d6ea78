/*
 * Tests the push status lamp, location upload, and the dialog shown when the push connection is
 * lost. Setup places the device at a fixed point, logs in as D0001 and waits for push. The upload
 * is read back through the server's nearby-driver query. kickApp opens a second Smack session on
 * the same account and keeps it in a field so cleanup disconnects it.
 */
package com.garretor.conveniencecardriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.baidu.location.LocationClient;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.elderen.dialog.PushConnectionDialog;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;

/** 位置上传服务与推送在线指示灯；推送连接断开的对话框：重连 / 退出 */
public class PushConnectionTest extends AppTest {

    private XMPPTCPConnection other;

    @Before
    public void home() throws Exception {
        LocationClient.setPosition(31.2304, 121.4737);
        home("D0001");
        waitForPushOnline();
    }

    @After
    public void restore() {
        LocationClient.setPosition(39.915, 116.404);
        if (other != null) {
            other.disconnect();
        }
    }

    private boolean lightIs(int drawable) {
        ImageView light = device.view(R.id.pushConnectionState);
        // The lamp state is judged by comparing the pixels of the shown bitmap with the decoded
        // resource, so the ImageView must hold a BitmapDrawable or the cast fails.
        return ((BitmapDrawable) light.getDrawable()).getBitmap()
                .sameAs(BitmapFactory.decodeResource(app.getResources(), drawable));
    }

    /** 后台的附近司机列表里，该点附近的 张建国 的纬度，不在时为 null */
    private static String nearbyLatitude(double lat, double lng) {
        try {
            // Checked exceptions are wrapped so the method can be called inside the wait condition
            // lambdas.
            JsonObject json = ask("/redisDriverPosition/c_getNearDriverPositionList.json",
                    "latitude", String.valueOf(lat), "longitude", String.valueOf(lng));
            for (JsonElement car : json.getAsJsonArray("result")) {
                // Returns the latitude of the first entry with that driver name, as the server's
                // string.
                if ("张建国".equals(car.getAsJsonObject().get("driverName").getAsString())) {
                    return car.getAsJsonObject().get("latitude").getAsString();
                }
            }
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void uploadsPositionAndLightsPushLamp() throws Exception {
        device.waitFor("推送灯亮", 15, () -> lightIs(R.drawable.icon_light_on));
        device.waitFor("上传位置", 15, () -> "31.2304".equals(nearbyLatitude(31.2304, 121.4737)));
        device.screenshot("14-home-push-light");

        // 车开走了：下一次定位把新位置报上去
        LocationClient.setPosition(31.2600, 121.5200);
        // String.valueOf(31.2600) gives 31.26, and the server's latitude must read exactly 31.26,
        // without the trailing zeros.
        device.waitFor("上传新位置", 20, () -> "31.26".equals(nearbyLatitude(31.2600, 121.5200)));
        // The driver must no longer be listed near the old point.
        assertNull(nearbyLatitude(31.2304, 121.4737));
    }

    /** 用同一推送账号从别处登录，推送服务器踢掉 App 的连接 */
    private void kickApp() throws Exception {
        // The port comes from the push.port system property, or 5222 when unset. Logging in with
        // the app's account from this session is what brings up the dialog awaited below.
        other = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain("localhost")
                .setHostAddress(InetAddress.getByName("127.0.0.1"))
                .setPort(Integer.getInteger("push.port", 5222))
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setResource("android")
                .build());
        other.connect();
        other.login("d0001", "d0001");
        device.waitFor("推送断开对话框", 15, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof PushConnectionDialog && d.isShowing();
        });
    }

    @Test
    public void lostPushConnectionOffersReconnectAndExit() throws Exception {
        kickApp();
        assertEquals("推送连接已断开，请重新连接或退出应用。", device.text(org.elderen.bluedigits.R.id.pushConnectionDesc));
        device.dialogScreenshot("22-push-connection-lost");
        device.waitFor("推送灯灭", 15, () -> lightIs(R.drawable.icon_light_off));

        device.click(org.elderen.bluedigits.R.id.pushReConnection);
        waitForPushOnline();
        device.waitFor("推送灯亮", 15, () -> lightIs(R.drawable.icon_light_on));
        // Reconnecting must also dismiss the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        kickApp();
        device.click(org.elderen.bluedigits.R.id.pushConnectionExitApp);
        // No top activity left means exiting closed every screen.
        device.waitFor("退出应用", 15, () -> device.top() == null);
    }
}
