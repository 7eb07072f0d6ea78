/*
 * Queues incoming order notifications and handles them one at a time. Each start intent adds an
 * OrderInfo, and when PopDialogActivity is not in front, the head is taken and either announced by
 * speech (grab succeeded or failed) or shown in PopDialogActivity. A success replaces the whole
 * queue, a failure goes to the front, and anything else goes to the back. A closed dialog
 * (EBA0001) or a lost order (EBA0005) arrives through EventBus and shows the next item, or stops
 * the service when the queue is empty.
 */
package com.garretor.conveniencecardriver.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.garretor.conveniencecardriver.activities.BaseActivity;
import com.garretor.conveniencecardriver.activities.PopDialogActivity;
import com.garretor.conveniencecardriver.bean.OrderInfo;
import com.garretor.conveniencecardriver.utils.AppManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PushOrderQueueService extends Service {
    private List<OrderInfo> mList = new ArrayList<OrderInfo>();

    @Override
    public void onCreate() {
        super.onCreate();
        // 注册EventBus监听
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            OrderInfo info = intent.getParcelableExtra("orderInfo");
            String grabOrderState = intent.getStringExtra("grabOrderState");
            if (!TextUtils.isEmpty(grabOrderState)) {
                if ("success".equals(grabOrderState)) {
                    mList.clear();
                    info.setGrabOrderState("success");
                    mList.add(info);
                } else if ("failure".equals(grabOrderState)) {
                    if (mList.isEmpty()) {
                        info.setGrabOrderState("failure");
                        mList.add(info);
                    } else {
                        info.setGrabOrderState("failure");
                        ArrayList<OrderInfo> list = new ArrayList<OrderInfo>();
                        list.add(info);
                        list.addAll(mList);
                        mList.clear();
                        mList.addAll(list);
                    }
                }
            } else {
                // With no grab state the intent is a new order offer, appended at the back.
                mList.add(info);
            }
            // While the dialog is in front, the item waits in the queue; the dialog's close event
            // drains it later.
            if (!AppManager.isForeground(this, PopDialogActivity.class.getName())) {
                SpeakAndShowDialog();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    synchronized public void SpeakAndShowDialog() {
        // Callers must ensure mList is not empty; the head is removed before it is handled, so
        // each item is handled once.
        OrderInfo orderInfo = mList.get(0);
        mList.remove(0);
        if ("success".equals(orderInfo.getGrabOrderState())) {
            EventBus.getDefault().post("EBA0003");
            BaseActivity.startSpeaking("接单成功");
        } else if ("failure".equals(orderInfo.getGrabOrderState())) {
            BaseActivity.startSpeaking("已被其他司机接单");
            // This service subscribes to EBA0005 on the main thread, so this post can advance
            // straight to the next queued item.
            EventBus.getDefault().post("EBA0005");
        } else {
            Intent intent = new Intent(this, PopDialogActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("orderInfo", orderInfo);
            startActivity(intent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * 关闭PopDialogActivity的时候，读取当前队列中的后面消息 "EBA0001" 关闭Activity的消息
     * "EBA0005" 订单已被其他司机接单的消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPopDialogActivityClosed(String msg) {
        if ("EBA0001".equals(msg) || "EBA0005".equals(msg)) {
            if (mList.isEmpty()) {
                stopSelf();
            } else {
                SpeakAndShowDialog();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
