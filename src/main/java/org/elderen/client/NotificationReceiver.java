/*
 * Receives the in-app broadcast that XmppManager sends for each push message and routes it by its
 * type extra to one of five abstract callbacks that a subclass implements. onReceive first drops
 * any intent whose action is not SHOW_NOTIFICATION. It then reads the type, title, message and
 * extras strings and calls only the callback whose type constant equals the type extra, passing
 * the other three strings through unchanged.
 */
package org.elderen.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收推送服务转发的推送，按推送类型分给各回调（由应用实现，在清单中注册 SHOW_NOTIFICATION 动作）
 */
public abstract class NotificationReceiver extends BroadcastReceiver {

    /**
     * Action that XmppManager.showNotification sets on its broadcast; onReceive ignores intents
     * with any other action.
     */
    public static final String ACTION_SHOW_NOTIFICATION = "org.elderen.client.SHOW_NOTIFICATION";

    /**
     * Extra keys written by XmppManager.showNotification and read back in onReceive; sender and
     * receiver must use these same constants.
     */
    public static final String NOTIFICATION_TYPE = "NOTIFICATION_TYPE";
    public static final String NOTIFICATION_TITLE = "NOTIFICATION_TITLE";
    public static final String NOTIFICATION_MESSAGE = "NOTIFICATION_MESSAGE";
    public static final String NOTIFICATION_EXTRAS = "NOTIFICATION_EXTRAS";

    // 推送类型
    public static final String TYPE_PUSH_ORDER = "pushOrder";
    public static final String TYPE_PAY_SUCCESSFUL = "paySuccessful";
    public static final String TYPE_CANCEL_ORDER = "cancelOrder";
    public static final String TYPE_GRAB_SUCCESS = "grabSuccess";
    public static final String TYPE_GRAB_FAILURE = "grabFailure";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Returns before any extra is read, so a subclass receiving other actions gets no
        // callback.
        if (!ACTION_SHOW_NOTIFICATION.equals(intent.getAction())) {
            return;
        }
        String type = intent.getStringExtra(NOTIFICATION_TYPE);
        String title = intent.getStringExtra(NOTIFICATION_TITLE);
        String message = intent.getStringExtra(NOTIFICATION_MESSAGE);
        String extras = intent.getStringExtra(NOTIFICATION_EXTRAS);
        // The constant is on the left, so a missing type extra (null) matches no branch, and an
        // unknown type is dropped without a callback. Title, message and extras are null when the
        // push JSON lacked that field.
        if (TYPE_PUSH_ORDER.equals(type)) {
            getPushOrderInfo(context, title, message, extras);
        } else if (TYPE_PAY_SUCCESSFUL.equals(type)) {
            getPaySuccessfulInfo(context, title, message, extras);
        } else if (TYPE_CANCEL_ORDER.equals(type)) {
            getCancelOrderInfo(context, title, message, extras);
        } else if (TYPE_GRAB_SUCCESS.equals(type)) {
            getGrabOrderSuccess(context, title, message, extras);
        } else if (TYPE_GRAB_FAILURE.equals(type)) {
            getGrabOrderFailure(context, title, message, extras);
        }
    }

    // 新订单
    public abstract void getPushOrderInfo(Context context, String notificationTitle, String notificationMessage, String notificationExtras);

    // 乘客支付成功
    public abstract void getPaySuccessfulInfo(Context context, String notificationTitle, String notificationMessage, String notificationExtras);

    // 订单取消
    public abstract void getCancelOrderInfo(Context context, String notificationTitle, String notificationMessage, String notificationExtras);

    // 抢单成功
    public abstract void getGrabOrderSuccess(Context context, String notificationTitle, String notificationMessage, String notificationExtras);

    // 抢单失败（已被其他司机接单）
    public abstract void getGrabOrderFailure(Context context, String notificationTitle, String notificationMessage, String notificationExtras);
}
