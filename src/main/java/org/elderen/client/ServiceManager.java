/*
 * Prepares and starts the push service from app code. The constructor loads host, port and domain
 * from a raw properties resource and commits them to the shared push preferences. setLoginUserId
 * and setNotificationIcon add the account and icon, and startService then starts
 * NotificationService, whose XmppManager reads these values once when it is created.
 */
package org.elderen.client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.elderen.bluedigits.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 推送服务的入口：读取 res/raw/elderen 中推送服务器的地址，记下登录用户和通知图标，启动 NotificationService
 */
public class ServiceManager {

    private Context context;
    private SharedPreferences sharedPrefs;

    public ServiceManager(Context context) {
        this.context = context;
        Properties props = loadProperties();
        sharedPrefs = context.getSharedPreferences(NotificationService.SHARED_PREFERENCE_NAME,
                Context.MODE_MULTI_PROCESS);
        // commit writes synchronously, so the values are in place before startService runs.
        // Integer.parseInt throws NumberFormatException when xmppPort is absent or not a number,
        // failing the constructor.
        sharedPrefs.edit()
                .putString(NotificationService.XMPP_HOST, props.getProperty("xmppHost"))
                .putInt(NotificationService.XMPP_PORT, Integer.parseInt(props.getProperty("xmppPort")))
                .putString(NotificationService.XMPP_DOMAIN, props.getProperty("xmppDomain"))
                .commit();
    }

    // 读取推送服务器设置
    private Properties loadProperties() {
        // An IOException while reading is rethrown as a RuntimeException, so the constructor fails
        // before anything is committed.
        Properties props = new Properties();
        try {
            InputStream in = context.getResources().openRawResource(R.raw.elderen);
            try {
                props.load(in);
            } finally {
                // Closed in finally so the stream is released even when load throws.
                in.close();
            }
        } catch (IOException e) {
            throw new RuntimeException("推送设置 res/raw/elderen 读取失败", e);
        }
        return props;
    }

    /**
     * 推送账号：用户编号（小写），密码同账号
     */
    public void setLoginUserId(String loginUserId) {
        // Stored as given; XmppManager lowercases it when constructed, so a change applies only
        // after NotificationService is created again.
        sharedPrefs.edit().putString(NotificationService.LOGIN_USER_ID, loginUserId).commit();
    }

    /**
     * 推送服务常驻通知的图标
     */
    public void setNotificationIcon(int iconId) {
        sharedPrefs.edit().putInt(NotificationService.NOTIFICATION_ICON, iconId).commit();
    }

    public void startService() {
        // Starting a service that is already running does not run onCreate again, so settings
        // changed afterwards are not picked up by the running connection.
        context.startService(new Intent(context, NotificationService.class));
    }
}
