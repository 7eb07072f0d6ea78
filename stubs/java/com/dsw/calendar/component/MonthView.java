package com.dsw.calendar.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dsw.calendar.entity.CalendarInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 替身：dsw 日历控件的月视图。在 Canvas 上画当月：年月标题、星期行和日期格子，
 * 由子类画有标记的日期；点某一天时通过 IDateClick 回调年、月(1-12)、日。
 */
public abstract class MonthView extends View {

    /** 日期点击回调，month 从 1 开始 */
    public interface IDateClick {
        void onClickOnDate(int year, int month, int day);
    }

    private static final String[] WEEKS = {"日", "一", "二", "三", "四", "五", "六"};

    protected final int year;
    /** 1-12 */
    protected final int month;
    private final int today;
    private final int firstWeekday; // 当月1日是星期几，0 为星期日
    private final int daysInMonth;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<CalendarInfo> calendarInfos = new ArrayList<>();
    private IDateClick dateClick;
    private float downX, downY;

    public MonthView(Context context) {
        this(context, null);
    }

    public MonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        today = calendar.get(Calendar.DAY_OF_MONTH);
        daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        firstWeekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDateClick(IDateClick dateClick) {
        this.dateClick = dateClick;
    }

    public void setCalendarInfos(List<CalendarInfo> calendarInfos) {
        this.calendarInfos = calendarInfos == null ? new ArrayList<CalendarInfo>() : calendarInfos;
        invalidate();
    }

    /** 画某一天的标记，(cx, cy) 为格子中心，radius 为可用半径 */
    protected abstract void drawMark(Canvas canvas, CalendarInfo info, float cx, float cy, float radius);

    private float density() {
        return getResources().getDisplayMetrics().density;
    }

    /** 标题行和星期行的高度 */
    private float headerHeight() {
        return 40 * density();
    }

    private int rows() {
        return (firstWeekday + daysInMonth + 6) / 7;
    }

    private float cellWidth() {
        return getWidth() / 7f;
    }

    private float cellHeight() {
        return (getHeight() - 2 * headerHeight()) / rows();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // 格子取正方形
        int height = (int) (2 * headerHeight() + rows() * width / 7f);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = density();
        float header = headerHeight();
        float cw = cellWidth();
        float ch = cellHeight();

        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(16 * density);
        canvas.drawText(year + "年" + month + "月", getWidth() / 2f, header / 2f + 6 * density, textPaint);
        textPaint.setTextSize(13 * density);
        textPaint.setColor(Color.GRAY);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEKS[i], cw * i + cw / 2, header + header / 2f + 5 * density, textPaint);
        }

        for (int day = 1; day <= daysInMonth; day++) {
            int index = firstWeekday + day - 1;
            float cx = cw * (index % 7) + cw / 2;
            float cy = 2 * header + ch * (index / 7) + ch / 2;
            CalendarInfo info = findInfo(day);
            if (info != null) {
                drawMark(canvas, info, cx, cy, Math.min(cw, ch) / 2 - 2 * density);
            }
            textPaint.setTextSize(14 * density);
            textPaint.setColor(info != null ? Color.WHITE : (day == today ? Color.RED : Color.BLACK));
            canvas.drawText(String.valueOf(day), cx, cy, textPaint);
            if (info != null && info.getDes() != null) {
                textPaint.setTextSize(9 * density);
                canvas.drawText(info.getDes(), cx, cy + 12 * density, textPaint);
            }
        }
    }

    private CalendarInfo findInfo(int day) {
        for (CalendarInfo info : calendarInfos) {
            if (info.getYear() == year && info.getMonth() == month && info.getDay() == day) {
                return info;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                // 按下和抬起在同一格才算点击
                int day = dayAt(event.getX(), event.getY());
                if (day > 0 && day == dayAt(downX, downY) && dateClick != null) {
                    dateClick.onClickOnDate(year, month, day);
                }
                return true;
            default:
                return true;
        }
    }

    /** 坐标处的日期，不在日期格子上为 0 */
    private int dayAt(float x, float y) {
        float top = 2 * headerHeight();
        if (y < top || x < 0 || x >= getWidth()) {
            return 0;
        }
        int col = (int) (x / cellWidth());
        int row = (int) ((y - top) / cellHeight());
        int day = row * 7 + col - firstWeekday + 1;
        return day >= 1 && day <= daysInMonth ? day : 0;
    }
}
