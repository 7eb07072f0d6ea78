/*
 * Keeps one XMPP connection to the push server for the lifetime of NotificationService. Network
 * work (first connect, the reconnection loop, final disconnect) runs as tasks on one single-thread
 * executor, so those tasks never overlap; the running and reconnecting flags are guarded by this
 * object's monitor, which the reconnection loop also waits on. Incoming chat messages are parsed
 * as JSON and rebroadcast to NotificationReceiver through a main-thread handler. The online flag
 * in shared preferences is written after each login success or failure, error close and
 * disconnect, and a PushConnectionDialog holding this manager is shown when the first login fails
 * or the connection closes on error.
 */
package org.elderen.client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;

import org.elderen.dialog.PushConnectionDialog;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.parts.Localpart;

import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 与推送服务器的 XMPP 连接：登录（第一次先带内注册账号），接收推送消息并在应用内广播，
 * 连接断开时弹出 PushConnectionDialog，由用户选择重连或退出。
 * 网络操作都在后台线程中依次执行，涉及界面的回调转到主线程。
 */
public class XmppManager {

    private static final String LOGTAG = "XmppManager";
    // 重连失败后等待的时间
    private static final long RECONNECTION_WAITING = 10 * 1000;

    private final Context context;
    private final SharedPreferences sharedPrefs;
    private final String username;
    private final String password;
    /**
     * Main-looper handler: broadcasts and dialog work are posted here from the executor thread or
     * Smack's listener threads.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Tasks run one at a time in submit order, so while a reconnection loop is running, a later
     * connect or disconnect task waits behind it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Created lazily by the first login and reused by later attempts; only executor tasks touch
     * it.
     */
    private XMPPTCPConnection connection;
    private PushConnectionDialog connectionDialog;
    /**
     * Cleared by disconnect and never set again; after that, login, the reconnection loop and the
     * dialog all do nothing.
     */
    private boolean running = true;
    /**
     * True from the moment a loop task is queued until it ends, so repeated calls start at most
     * one loop.
     */
    private boolean reconnecting;

    public XmppManager(NotificationService notificationService) {
        context = notificationService;
        sharedPrefs = context.getSharedPreferences(NotificationService.SHARED_PREFERENCE_NAME,
                Context.MODE_MULTI_PROCESS);
        // 推送账号：用户编号小写，密码同账号
        username = sharedPrefs.getString(NotificationService.LOGIN_USER_ID, "").toLowerCase();
        password = username;
        // Clears an online flag left in the file by an earlier service instance before any login
        // is tried.
        setOnline(false);
    }

    /**
     * 连接并登录，失败时提示连接已断开
     */
    public void connect() {
        // A failed first attempt only shows the dialog; it does not retry by itself.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (!login()) {
                    showConnectionDialog();
                }
            }
        });
    }

    /**
     * 启动重连线程：每隔一段时间重试，直到登录成功或服务停止
     */
    public void startReconnectionThread() {
        synchronized (this) {
            // Test and set happen under the lock, so two callers cannot both queue a loop, and no
            // loop starts after disconnect.
            if (reconnecting || !running) {
                return;
            }
            reconnecting = true;
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Example: server unreachable → login returns false → wait up to 10 seconds →
                    // try again. The loop ends when login succeeds or running is false.
                    while (isRunning() && !login()) {
                        synchronized (XmppManager.this) {
                            // Rechecking running under the lock that disconnect takes means its
                            // notifyAll cannot slip in between the check and the wait.
                            if (running) {
                                XmppManager.this.wait(RECONNECTION_WAITING);
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    Log.w(LOGTAG, "重连线程被中断");
                } finally {
                    synchronized (XmppManager.this) {
                        // Reset in finally, so a later call can start a new loop, also after an
                        // interruption.
                        reconnecting = false;
                    }
                }
            }
        });
    }

    /**
     * 断开连接（服务停止时调用）
     */
    public void disconnect() {
        synchronized (this) {
            running = false;
            notifyAll(); // 唤醒等待中的重连线程
        }
        // disconnect is called from NotificationService.onDestroy on the main thread, where the
        // dialog is also created and shown.
        if (connectionDialog != null && connectionDialog.isShowing()) {
            connectionDialog.dismiss();
        }
        // The close is queued behind any task still on the executor, including a reconnection
        // loop, which exits once it sees running false.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (connection != null) {
                    connection.disconnect();
                }
                setOnline(false);
            }
        });
        // Already queued tasks, including the disconnect just submitted, still run; new
        // submissions are refused.
        executor.shutdown();
    }

    private synchronized boolean isRunning() {
        return running;
    }

    // 在后台线程中执行：连接并登录，账号不存在时先注册
    private boolean login() {
        // Keeps a connect task queued before disconnect from opening a connection afterwards.
        if (!isRunning()) {
            return false;
        }
        try {
            if (connection == null) {
                connection = createConnection();
            }
            // An already authenticated connection counts as success without logging in again.
            if (connection.isAuthenticated()) {
                return true;
            }
            if (!connection.isConnected()) {
                connection.connect();
            }
            // A SASL error is taken to mean the account does not exist yet: it is registered
            // in-band and the login repeated; if that second login also fails, the outer catch
            // reports failure.
            try {
                connection.login(username, password);
            } catch (SASLErrorException e) {
                // 第一次登录：带内注册账号后再登录
                AccountManager accountManager = AccountManager.getInstance(connection);
                accountManager.sensitiveOperationOverInsecureConnection(true);
                accountManager.createAccount(Localpart.from(username), password);
                connection.login(username, password);
            }
            Log.i(LOGTAG, "推送账号已登录: " + username);
            setOnline(true);
            return true;
        } catch (Exception e) {
            Log.e(LOGTAG, "推送服务器连接失败", e);
            // The connection object is kept after a failure, so the next attempt reconnects it
            // instead of building a new one.
            if (connection != null && connection.isConnected()) {
                connection.disconnect();
            }
            setOnline(false);
            return false;
        }
    }

    private XMPPTCPConnection createConnection() throws Exception {
        // The port defaults to 5222 when none was stored; InetAddress.getByName resolves the host
        // here, so a lookup failure throws and login returns false.
        XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(sharedPrefs.getString(NotificationService.XMPP_DOMAIN, ""))
                .setHostAddress(InetAddress.getByName(sharedPrefs.getString(NotificationService.XMPP_HOST, "")))
                .setPort(sharedPrefs.getInt(NotificationService.XMPP_PORT, 5222))
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setResource("android")
                .build();
        XMPPTCPConnection xmppConnection = new XMPPTCPConnection(config);
        // Smack calls this on its own thread when the connection drops with an error, not on a
        // requested disconnect, so disconnect does not raise the dialog.
        xmppConnection.addConnectionListener(new ConnectionListener() {
            @Override
            public void connectionClosedOnError(Exception e) {
                Log.w(LOGTAG, "推送连接已断开", e);
                setOnline(false);
                showConnectionDialog();
            }
        });
        // 离线时的推送在登录后送到，所以在登录前注册监听
        ChatManager.getInstanceFor(xmppConnection).addIncomingListener(new IncomingChatMessageListener() {
            @Override
            public void newIncomingMessage(EntityBareJid from, Message message, Chat chat) {
                // Every incoming chat message body is treated as a push, whoever sent it.
                showNotification(message.getBody());
            }
        });
        return xmppConnection;
    }

    // 推送消息体：{"type":..,"title":..,"message":..,"extras":..}
    private static class PushMessage {
        String type;
        String title;
        String message;
        String extras;
    }

    // 把推送转为应用内广播
    private void showNotification(String body) {
        // A body that is not valid JSON makes Gson throw inside this listener, and no broadcast is
        // sent.
        PushMessage push = new Gson().fromJson(body, PushMessage.class);
        final Intent intent = new Intent(NotificationReceiver.ACTION_SHOW_NOTIFICATION);
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(context.getPackageName());
        intent.putExtra(NotificationReceiver.NOTIFICATION_TYPE, push.type);
        intent.putExtra(NotificationReceiver.NOTIFICATION_TITLE, push.title);
        intent.putExtra(NotificationReceiver.NOTIFICATION_MESSAGE, push.message);
        intent.putExtra(NotificationReceiver.NOTIFICATION_EXTRAS, push.extras);
        // The intent is built on the listener thread; only the send is posted to the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(intent);
            }
        });
    }

    // 弹出推送连接断开的对话框
    private void showConnectionDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again on the main thread because disconnect may run between posting and
                // running this task.
                if (!isRunning()) {
                    return;
                }
                // One dialog is created lazily and reused, and isShowing prevents a second show
                // when several failures arrive.
                if (connectionDialog == null) {
                    connectionDialog = new PushConnectionDialog(context, XmppManager.this);
                }
                if (!connectionDialog.isShowing()) {
                    connectionDialog.show();
                }
            }
        });
    }

    private void setOnline(boolean online) {
        // commit writes synchronously; other readers of the file, such as
        // AppTest.waitForPushOnline, poll this flag.
        sharedPrefs.edit().putBoolean(NotificationService.LOGIN_USER_IS_ONLINE, online).commit();
    }
}
