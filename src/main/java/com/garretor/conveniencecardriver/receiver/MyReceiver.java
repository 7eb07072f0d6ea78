/*
 * Turns push messages from the notification library into app actions. For pushed orders and grab
 * results, the JSON extras are parsed with Gson into an OrderInfo and passed to
 * PushOrderQueueService. A new-order push of one type also posts an EventBus event. A payment push
 * opens a callback screen directly. A cancellation push posts an event and shows a system
 * notification that opens the cancellation screen. The EventBus events are plain string codes, so
 * subscribers must be listening for String events.
 */
package com.garretor.conveniencecardriver.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.garretor.conveniencecardriver.R;
import com.garretor.conveniencecardriver.activities.OrderCancelActivity;
import com.garretor.conveniencecardriver.activities.UserPaySuccessfulCallBackActivity;
import com.garretor.conveniencecardriver.bean.OrderInfo;
import com.garretor.conveniencecardriver.service.PushOrderQueueService;
import com.google.gson.Gson;
import com.iflytek.cloud.SpeechSynthesizer;

import org.elderen.client.NotificationReceiver;
import org.greenrobot.eventbus.EventBus;

public class MyReceiver extends NotificationReceiver {

    private SpeechSynthesizer mTts;

    @Override
    public void getPushOrderInfo(Context context, String notificationTitle, String notificationMessage, String notificationExtras) {
        Gson gson = new Gson();
        // getOrderType is called on the parsed result straight away, so extras are expected to be
        // a JSON object matching OrderInfo.
        OrderInfo orderInfo = gson.fromJson(notificationExtras, OrderInfo.class);

        String orderType = orderInfo.getOrderType();
        // Only this order type also posts the event; the service is started for every order type,
        // including this one.
        if ("OT00001".equals(orderType)) {
            EventBus.getDefault().post("EBA0003");
        }

        Intent intent = new Intent(context, PushOrderQueueService.class);
        // No grabOrderState extra is set here, unlike the two grab callbacks, which lets the
        // service tell a new order apart from a grab result.
        intent.putExtra("orderInfo", orderInfo);
        context.startService(intent);
    }

    @Override
    public void getPaySuccessfulInfo(Context context, String notificationTitle, String notificationMessage, String notificationExtras) {
        Gson gson = new Gson();
        OrderInfo orderInfo = gson.fromJson(notificationExtras, OrderInfo.class);
        Intent intent = new Intent(context, UserPaySuccessfulCallBackActivity.class);
        // A receiver's context is not an Activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("orderInfo", orderInfo);
        context.startActivity(intent);
    }

    @Override
    public void getCancelOrderInfo(Context context, String notificationTitle, String notificationMessage, String notificationExtras) {
        EventBus.getDefault().post("EBA0002");

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, OrderCancelActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Unlike the other callbacks, the raw JSON extras are passed on unparsed, leaving parsing
        // to OrderCancelActivity.
        intent.putExtra("cancelOrderDetail", notificationExtras);
        // intValue keeps only the low 32 bits of the millisecond clock. Each cancellation gets its
        // own id, so a new one does not replace an earlier notification. As the request code it
        // also stops FLAG_UPDATE_CURRENT from overwriting the extras of an earlier pending intent.
        int notificationId = Long.valueOf(System.currentTimeMillis()).intValue();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(notificationTitle)//
                .setContentText(notificationMessage)//
                .setSmallIcon(R.drawable.ic_launcher)//
                .setContentIntent(pendingIntent)//
                .setTicker("订单取消通知")//
                .setAutoCancel(false)//
                .setShowWhen(true);
        Notification notification = builder.build();
        // Assigning defaults and flags directly replaces whatever values the builder set rather
        // than adding to them.
        notification.defaults = Notification.DEFAULT_SOUND;//设置为默认的声音
        notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;//只提醒一次
        notificationManager.notify(notificationId, notification);
    }

    @Override
    public void getGrabOrderSuccess(Context context, String notificationTitle, String notificationMessage, String notificationExtras) {
        Gson gson = new Gson();
        OrderInfo orderInfo = gson.fromJson(notificationExtras, OrderInfo.class);
        Intent intent = new Intent(context, PushOrderQueueService.class);
        // Both grab callbacks reuse the same service and the orderInfo key, and differ only in
        // this "success" or "failure" extra.
        intent.putExtra("grabOrderState", "success");
        intent.putExtra("orderInfo", orderInfo);
        context.startService(intent);
    }

    @Override
    public void getGrabOrderFailure(Context context, String notificationTitle, String notificationMessage, String notificationExtras) {
        Gson gson = new Gson();
        OrderInfo orderInfo = gson.fromJson(notificationExtras, OrderInfo.class);
        Intent intent = new Intent(context, PushOrderQueueService.class);
        intent.putExtra("grabOrderState", "failure");
        intent.putExtra("orderInfo", orderInfo);
        context.startService(intent);
    }

}
