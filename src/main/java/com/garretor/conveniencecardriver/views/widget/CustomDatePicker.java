/*
 * Wraps a bottom-anchored dialog holding five WheelView columns and keeps the selected year,
 * month, day, hour and minute as ints. show clamps the requested time into the start and end
 * bounds and fills the year wheel. Then refreshMonth, refreshDay, refreshHour and refreshMinute
 * each narrow their wheel to the values allowed by the choices above it and call the next. Each
 * wheel's listener stores its value and reruns the chain from the level below. The select button
 * formats the five ints back into the FORMAT pattern.
 */
package com.garretor.conveniencecardriver.views.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garretor.conveniencecardriver.R;
import com.garretor.conveniencecardriver.views.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 日期时间选择器：年、月、日（及时、分）滚轮，只能选起止时间之间的时间；确定后回调 "yyyy-MM-dd HH:mm"。
 */
public class CustomDatePicker implements View.OnClickListener {

    /**
     * 选中时间的回调，time 格式为 yyyy-MM-dd HH:mm
     */
    public interface ResultHandler {
        void handle(String time);
    }

    private static final String FORMAT = "yyyy-MM-dd HH:mm";

    private ResultHandler handler;
    private Dialog datePickerDialog;
    private WheelView year_pv, month_pv, day_pv, hour_pv, minute_pv;
    private TextView hour_text, minute_text;
    private Calendar startCalendar, endCalendar;
    // 当前选中的年、月(1-12)、日、时、分
    private int selYear, selMonth, selDay, selHour, selMinute;

    public CustomDatePicker(Context context, ResultHandler resultHandler, String startDate, String endDate) {
        this.handler = resultHandler;
        startCalendar = parse(startDate);
        endCalendar = parse(endDate);
        initDialog(context);
    }

    /**
     * Tries the full pattern, then date only, which gives midnight of that day. If neither
     * matches, the calendar keeps the current time from getInstance.
     */
    private Calendar parse(String time) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(FORMAT, Locale.CHINA).parse(time));
        } catch (ParseException e) {
            try {
                // 只有日期时按当天 00:00
                calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(time));
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
        }
        return calendar;
    }

    private void initDialog(Context context) {
        datePickerDialog = new Dialog(context);
        datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        datePickerDialog.setCancelable(true);
        datePickerDialog.setContentView(R.layout.custom_date_picker);
        // 底部全宽显示
        Window window = datePickerDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        datePickerDialog.findViewById(R.id.tv_cancel).setOnClickListener(this);
        datePickerDialog.findViewById(R.id.tv_select).setOnClickListener(this);
        year_pv = (WheelView) datePickerDialog.findViewById(R.id.year_pv);
        month_pv = (WheelView) datePickerDialog.findViewById(R.id.month_pv);
        day_pv = (WheelView) datePickerDialog.findViewById(R.id.day_pv);
        hour_pv = (WheelView) datePickerDialog.findViewById(R.id.hour_pv);
        minute_pv = (WheelView) datePickerDialog.findViewById(R.id.minute_pv);
        hour_text = (TextView) datePickerDialog.findViewById(R.id.hour_text);
        minute_text = (TextView) datePickerDialog.findViewById(R.id.minute_text);

        year_pv.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int selectedIndex, Object item) {
                // Labels are two-digit strings such as "08", which parseInt reads as 8.
                selYear = Integer.parseInt(item.toString());
                // A new year can change the allowed months, so every lower wheel is rebuilt.
                refreshMonth();
            }
        });
        month_pv.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int selectedIndex, Object item) {
                selMonth = Integer.parseInt(item.toString());
                refreshDay();
            }
        });
        day_pv.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int selectedIndex, Object item) {
                selDay = Integer.parseInt(item.toString());
                refreshHour();
            }
        });
        hour_pv.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int selectedIndex, Object item) {
                selHour = Integer.parseInt(item.toString());
                refreshMinute();
            }
        });
        minute_pv.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int selectedIndex, Object item) {
                selMinute = Integer.parseInt(item.toString());
            }
        });
        // Hour and minute columns start visible.
        showSpecificTime(true);
    }

    /**
     * 是否显示时和分
     */
    public void showSpecificTime(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        hour_pv.setVisibility(visibility);
        hour_text.setVisibility(visibility);
        minute_pv.setVisibility(visibility);
        minute_text.setVisibility(visibility);
    }

    /**
     * 是否允许循环滚动
     */
    public void setIsLoop(boolean isLoop) {
        // The flag is a plain field that each wheel reads when it next draws or is dragged.
        year_pv.isLoop = isLoop;
        month_pv.isLoop = isLoop;
        day_pv.isLoop = isLoop;
        hour_pv.isLoop = isLoop;
        minute_pv.isLoop = isLoop;
    }

    /**
     * 显示选择器，time 为当前时间（yyyy-MM-dd HH:mm 或 yyyy-MM-dd），超出起止范围时取边界
     */
    public void show(String time) {
        Calendar selected = parse(time);
        // A requested time outside the bounds becomes a copy of the nearer bound, so the bounds
        // themselves are never changed.
        if (selected.before(startCalendar)) {
            selected = (Calendar) startCalendar.clone();
        } else if (selected.after(endCalendar)) {
            selected = (Calendar) endCalendar.clone();
        }
        selYear = selected.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based; adding 1 gives 1 to 12, matching the month labels.
        selMonth = selected.get(Calendar.MONTH) + 1;
        selDay = selected.get(Calendar.DAY_OF_MONTH);
        selHour = selected.get(Calendar.HOUR_OF_DAY);
        selMinute = selected.get(Calendar.MINUTE);

        int startYear = startCalendar.get(Calendar.YEAR);
        // The index is the offset from the start year. For example, when the end year is three
        // after the start year there are four items, and start + 1 sits at index 1.
        year_pv.setItems(range(startYear, endCalendar.get(Calendar.YEAR)), selYear - startYear);
        refreshMonth();
        datePickerDialog.show();
    }

    private void refreshMonth() {
        // Months are cut only in a boundary year. For example, if the start month is 3 and the
        // start year is chosen, the wheel shows 03 to 12.
        int min = selYear == startCalendar.get(Calendar.YEAR) ? startCalendar.get(Calendar.MONTH) + 1 : 1;
        int max = selYear == endCalendar.get(Calendar.YEAR) ? endCalendar.get(Calendar.MONTH) + 1 : 12;
        // A month that is still allowed is kept; otherwise it moves to the nearest allowed end.
        selMonth = clamp(selMonth, min, max);
        month_pv.setItems(range(min, max), selMonth - min);
        refreshDay();
    }

    private void refreshDay() {
        Calendar month = Calendar.getInstance();
        // Clearing drops the time and other fields, so getActualMaximum depends only on the year
        // and month set here, e.g. 30 for month 4 and 28 or 29 for month 2.
        month.clear();
        month.set(selYear, selMonth - 1, 1);
        int min = isStartMonth() ? startCalendar.get(Calendar.DAY_OF_MONTH) : 1;
        int max = isEndMonth() ? endCalendar.get(Calendar.DAY_OF_MONTH) : month.getActualMaximum(Calendar.DAY_OF_MONTH);
        // For example, day 31 carried into a 30-day month becomes 30.
        selDay = clamp(selDay, min, max);
        day_pv.setItems(range(min, max), selDay - min);
        refreshHour();
    }

    private void refreshHour() {
        // An hour limit applies only on the exact boundary day, meaning year, month and day all
        // match.
        boolean startDay = isStartMonth() && selDay == startCalendar.get(Calendar.DAY_OF_MONTH);
        boolean endDay = isEndMonth() && selDay == endCalendar.get(Calendar.DAY_OF_MONTH);
        int min = startDay ? startCalendar.get(Calendar.HOUR_OF_DAY) : 0;
        int max = endDay ? endCalendar.get(Calendar.HOUR_OF_DAY) : 23;
        selHour = clamp(selHour, min, max);
        hour_pv.setItems(range(min, max), selHour - min);
        refreshMinute();
    }

    private void refreshMinute() {
        // Minutes are cut only in the boundary hour of the boundary day. For example, with start
        // hour 8 and minute 30, choosing hour 8 on the start day gives minutes 30 to 59.
        boolean startHour = isStartMonth() && selDay == startCalendar.get(Calendar.DAY_OF_MONTH)
                && selHour == startCalendar.get(Calendar.HOUR_OF_DAY);
        boolean endHour = isEndMonth() && selDay == endCalendar.get(Calendar.DAY_OF_MONTH)
                && selHour == endCalendar.get(Calendar.HOUR_OF_DAY);
        int min = startHour ? startCalendar.get(Calendar.MINUTE) : 0;
        int max = endHour ? endCalendar.get(Calendar.MINUTE) : 59;
        selMinute = clamp(selMinute, min, max);
        minute_pv.setItems(range(min, max), selMinute - min);
    }

    private boolean isStartMonth() {
        return selYear == startCalendar.get(Calendar.YEAR) && selMonth == startCalendar.get(Calendar.MONTH) + 1;
    }

    private boolean isEndMonth() {
        return selYear == endCalendar.get(Calendar.YEAR) && selMonth == endCalendar.get(Calendar.MONTH) + 1;
    }

    private static int clamp(int value, int min, int max) {
        // Returns min when below it, max when above it, else the value unchanged.
        return value < min ? min : (value > max ? max : value);
    }

    // min 到 max 的两位数字列表
    private static List<String> range(int min, int max) {
        List<String> list = new ArrayList<String>();
        for (int i = min; i <= max; i++) {
            // Two-digit labels such as "07", which the listeners parse back into ints.
            list.add(String.format(Locale.CHINA, "%02d", i));
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_select:
                // Hour and minute are included even when their columns are hidden; they keep the
                // values from the last refresh.
                handler.handle(String.format(Locale.CHINA, "%04d-%02d-%02d %02d:%02d",
                        selYear, selMonth, selDay, selHour, selMinute));
                datePickerDialog.dismiss();
                break;
            case R.id.tv_cancel:
                datePickerDialog.dismiss();
                break;
        }
    }
}
