package com.dsw.calendar.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.dsw.calendar.component.MonthView;
import com.dsw.calendar.entity.CalendarInfo;

/**
 * 替身：dsw 日历控件的圆形标记月历。有标记的日期画一个实心圆：rest 为 1（休）绿色，2（班）橙色。
 */
public class ADCircleCalendarView extends MonthView {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ADCircleCalendarView(Context context) {
        super(context);
    }

    public ADCircleCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawMark(Canvas canvas, CalendarInfo info, float cx, float cy, float radius) {
        if (info.getRest() == 1) {
            circlePaint.setColor(Color.parseColor("#4CAF50"));
        } else if (info.getRest() == 2) {
            circlePaint.setColor(Color.parseColor("#FF9800"));
        } else {
            return;
        }
        canvas.drawCircle(cx, cy, radius, circlePaint);
    }
}
