/*
 * Loads the driver's duty roster when the screen opens and shows it on a circular month calendar.
 * It also lets the driver send a leave request for a tapped date that is later than now. onCreate
 * calls getData, which posts the driver id to getDriverDutyRosterData; that method turns each
 * returned entry into a CalendarInfo for the calendar view. Tapping a date stores it in time and
 * enables or disables the leave button. The leave button opens a text dialog, and its confirm
 * callback runs getLeaveData, which posts the driver id, time and the typed reason.
 */
package com.garretor.conveniencecardriver.activities;

import com.garretor.conveniencecardriver.net.ServerConnection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dsw.calendar.component.MonthView;
import com.dsw.calendar.entity.CalendarInfo;
import com.dsw.calendar.views.ADCircleCalendarView;
import com.garretor.conveniencecardriver.R;
import com.garretor.conveniencecardriver.utils.CodeUtils;
import com.garretor.conveniencecardriver.bean.AskForLeave;
import com.garretor.conveniencecardriver.bean.DutyRosterInfo;
import com.garretor.conveniencecardriver.bean.DutyRosterListInfo;
import com.garretor.conveniencecardriver.dialog.AddDriverHomeAddressDialog;
import com.garretor.conveniencecardriver.dialog.WhiteSnowLoadingDialog;
import com.garretor.conveniencecardriver.listeners.AddAddressListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OrderDutyAcivity extends BaseActivity implements View.OnClickListener, AddAddressListener {
    private static final String TAG = OrderDutyAcivity.class.getSimpleName();
    private ADCircleCalendarView circleCalendarView;
    private TextView checkLeave;
    private TextView ask_for_leave;
    private WhiteSnowLoadingDialog mdialog;
    /**
     * Hold the last parsed roster response; they are written only by the success callback of
     * getDriverDutyRosterData.
     */
    private DutyRosterListInfo dutyRosterListInfo;
    private List<DutyRosterInfo> result;
    /**
     * Kept as a field so getLeaveData can still read the typed reason after onSureAddAddress has
     * dismissed the dialog.
     */
    private AddDriverHomeAddressDialog dialog;
    /**
     * Last tapped date as year-month-day with a 1-based, unpadded month, so month 3 day 5 ends in
     * "-3-5"; it stays null until a date is tapped and is sent as leaveDates.
     */
    private String time;
    private TextView reChargeBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_duty_acivity);
        // Created before getData because getDriverDutyRosterData shows this dialog as soon as the
        // request starts.
        mdialog = new WhiteSnowLoadingDialog(this);
        getData();
        intView();
    }

    private void intView() {
        ask_for_leave = (TextView) findViewById(R.id.ask_for_leave);//请假
        reChargeBack = (TextView) findViewById(R.id.reChargeBack);
        checkLeave = (TextView) findViewById(R.id.check_leave);//查看轮休情况按钮
        checkLeave.setOnClickListener(this);
        reChargeBack.setOnClickListener(this);
        setTextViewTypeface(reChargeBack);
        circleCalendarView = (ADCircleCalendarView) findViewById(R.id.circleMonthView);

        ask_for_leave.setOnClickListener(this);//申请请假按钮

        circleCalendarView.setDateClick(new MonthView.IDateClick() {
            @Override
            public void onClickOnDate(int year, int month, int day) {
                Calendar calendar = Calendar.getInstance();
                // Calendar months are zero-based while the view reports 1-based months, hence
                // month - 1. Hour, minute and second stay at the current time, so tapping today
                // gives a moment a few milliseconds before nowDate, after() is false, and today
                // counts as past.
                calendar.set(year, month - 1, day);
                Date selDate = calendar.getTime();
                Date nowDate = new Date();
                if (selDate.after(nowDate)) {//点击日期是否在当前日期之后
                    ask_for_leave.setText("申请请假");
                    ask_for_leave.setClickable(true);
                } else {
                    ask_for_leave.setText("没有请假记录");
                    ask_for_leave.setClickable(false);
                }
                // Stored for every tap, past dates included; only the button's clickability keeps
                // past dates from being submitted.
                time = year + "-" + month + "-" + day;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reChargeBack:
                finish();
                break;
            case R.id.ask_for_leave:
                // A fresh dialog is built on each tap; bindListener routes its cancel and confirm
                // buttons back to onCancelAddAddress and onSureAddAddress.
                dialog = new AddDriverHomeAddressDialog(this);
                dialog.show();
                dialog.bindListener(this);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setTitleAndHit("提示", "请输入您请假的原因...");
                break;
            case R.id.check_leave:
                startActivity(new Intent(this, CheckLeaveActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onCancelAddAddress(AddDriverHomeAddressDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onSureAddAddress(AddDriverHomeAddressDialog dialog) {
        dialog.dismiss();
        // Runs after the dialog is dismissed; the reason is read from the dialog field, not from
        // the dismissed view.
        getLeaveData();
    }

    /**
     * 发送请假请求
     */
    private void getLeaveData() {
        // The loading dialog is shown before the login check, so the no-id branch must dismiss it
        // again.
        mdialog.show();
        if (getDriverId(this) == null) {
            mdialog.dismiss();
            showToast("您还没有登录或网络请求失败");
        } else {
            RequestParams params = new RequestParams(ServerConnection.DriverLeaverUrl);
            params.addBodyParameter("driverId", getDriverId(this));
            params.addBodyParameter("leaveDates", time);
            params.addBodyParameter("driverLeaveReason", dialog.getAddressMessage());
            x.http().post(params, new Callback.CommonCallback<String>() {
                private AskForLeave askForLeave;

                @Override
                public void onSuccess(String result) {
                    mdialog.dismiss();
                    Gson gson = new Gson();
                    askForLeave = gson.fromJson(result, AskForLeave.class);
                    // On success the server's own message is shown; otherwise the exception code
                    // is turned into text by CodeUtils.getMessageWithCode.
                    if (askForLeave.isSuccess()) {
                        Toast.makeText(OrderDutyAcivity.this, askForLeave.getSuccessMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(OrderDutyAcivity.this, CodeUtils.getMessageWithCode(OrderDutyAcivity.this, askForLeave.getExceptionMessage()), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    mdialog.dismiss();
                    showToast("网络请求错误");

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    mdialog.dismiss();

                }

                @Override
                public void onFinished() {

                }
            });
        }

    }

    /**
     * 获取排班表数据
     */
    private void getData() {
        RequestParams params = new RequestParams(ServerConnection.DriverDutyRoster);
        // With no driver id, no request is sent and the calendar keeps whatever entries it started
        // with.
        if (getDriverId(this) == null) {
            showToast("您还没有登录或网络请求失败");
        } else {
            params.addBodyParameter("driverId", getDriverId(this));
            getDriverDutyRosterData(params);
        }
    }

    /**
     * 从服务器请求数据
     *
     * @param params
     */
    private void getDriverDutyRosterData(RequestParams params) {
        mdialog.show();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String info) {
                mdialog.dismiss();
                Gson gson = new Gson();
                dutyRosterListInfo = gson.fromJson(info, DutyRosterListInfo.class);
                // Entries map one-to-one onto calendar cells in the order returned.
                result = dutyRosterListInfo.getResult();
                List<CalendarInfo> list1 = new ArrayList<>();

                for (int i = 0; i < result.size(); i++) {
                    CalendarInfo calinfo = new CalendarInfo();
                    calinfo.setYear(result.get(i).getScheduleYear());
                    calinfo.setMonth(result.get(i).getScheduleMonth());
                    calinfo.setDay(result.get(i).getScheduleDay());
                    calinfo.setDes(result.get(i).getShiftName());
                    // The rest flag is 2 when the schedule state equals "DSS0001" and 1 for any
                    // other state; the shift name becomes the cell description.
                    if (result.get(i).getScheduleState().equals("DSS0001")) {
                        calinfo.setRest(2);
                    } else {
                        calinfo.setRest(1);
                    }
                    list1.add(calinfo);
                }
                // Replaces the calendar's entries with the newly built list.
                circleCalendarView.setCalendarInfos(list1);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mdialog.dismiss();
                showToast("网络请求错误");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                mdialog.dismiss();
            }

            @Override
            public void onFinished() {

            }
        });
    }
}
