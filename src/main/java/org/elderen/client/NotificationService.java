/*
 * Runs the push connection as a started, sticky foreground service. onCreate posts an ongoing
 * notification, then builds an XmppManager and queues its connect; onDestroy disconnects it and
 * removes the notification. The server address, user id and icon come from the shared preference
 * file that ServiceManager writes before starting the service.
 */
package org.elderen.client;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

/**
 * 推送服务：保持与推送服务器的 XMPP 连接（XmppManager），把收到的推送在应用内广播
 */
public class NotificationService extends Service {

    // 推送设置与状态都存在此 SharedPreferences 中
    public static final String SHARED_PREFERENCE_NAME = "bluedigits_push";
    public static final String XMPP_HOST = "XMPP_HOST";
    public static final String XMPP_PORT = "XMPP_PORT";
    public static final String XMPP_DOMAIN = "XMPP_DOMAIN";
    public static final String LOGIN_USER_ID = "LOGIN_USER_ID";
    public static final String NOTIFICATION_ICON = "NOTIFICATION_ICON";
    // 推送账号是否在线（UploadLocationService 据此显示推送连接状态）
    public static final String LOGIN_USER_IS_ONLINE = "LOGIN_USER_IS_ONLINE";

    private static final int NOTIFICATION_ID = 1;

    private XmppManager xmppManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Same file name and mode that ServiceManager and XmppManager open, so values committed
        // there are read here.
        SharedPreferences sharedPrefs = getSharedPreferences(SHARED_PREFERENCE_NAME, MODE_MULTI_PROCESS);
        // 常驻通知，使服务在后台不被回收
        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(sharedPrefs.getInt(NOTIFICATION_ICON, getApplicationInfo().icon))
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .setContentText("推送服务运行中")
                .setOngoing(true)
                .build();
        // The small icon is the stored NOTIFICATION_ICON, or the app icon when setNotificationIcon
        // was never called.
        startForeground(NOTIFICATION_ID, notification);

        // XmppManager reads the user id and server settings in its constructor, so they must be
        // stored before the service is created; connect only queues the login on a background
        // thread.
        xmppManager = new XmppManager(this);
        xmppManager.connect();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then connects again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // xmppManager is set in onCreate, which runs before onDestroy.
        xmppManager.disconnect();
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: binding returns no interface.
        return null;
    }
}
