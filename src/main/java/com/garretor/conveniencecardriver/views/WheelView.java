/*
 * Draws items as text rows around a selection band and keeps one pixel offset, totalScrollY, from
 * which the selected index is derived relative to initPosition. Dragging changes that offset
 * directly. A fling hands off to an InertiaTimerTask on a shared background scheduler. A release
 * without a fling starts SmoothScrollTimerTask, which walks the offset to the nearest row
 * boundary. Background tasks change the offset and post messages to a main-thread handler, which
 * redraws, snaps or fires the selection callback through OnItemSelectedRunnable.
 */
package com.garretor.conveniencecardriver.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.garretor.conveniencecardriver.utils.InertiaTimerTask;
import com.garretor.conveniencecardriver.utils.OnItemSelectedRunnable;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 滚轮选择控件：拖动滚动，快速滑动由 InertiaTimerTask 惯性滚动，停下后对齐到最近一项并回调选中项。
 */
public class WheelView extends View {

    // 消息：重绘
    public static final int MSG_INVALIDATE = 1000;
    // 消息：惯性结束，对齐到最近一项
    public static final int MSG_SMOOTH_SCROLL = 2000;
    // 消息：对齐完成，回调选中项
    private static final int MSG_ITEM_SELECTED = 3000;

    // 可见项数（奇数，中间一项为选中项）
    private static final int ITEMS_VISIBLE = 5;

    /**
     * Any element type works; each row shows String.valueOf of its item.
     */
    public List<?> items;
    public boolean isLoop;
    // 每项高度（像素）
    public float itemHeightOuter;
    // 滚动量为 0 时选中的下标
    public int initPosition;
    // 累计滚动量（像素），向上滚为正
    public int totalScrollY;
    public OnItemSelectedListener onItemSelectedListener;

    /**
     * Bound to the main looper so tasks running on the executor thread can have invalidate,
     * snapping and the selection callback run on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INVALIDATE:
                    invalidate();
                    break;
                case MSG_SMOOTH_SCROLL:
                    smoothScroll();
                    break;
                case MSG_ITEM_SELECTED:
                    itemSelected();
                    break;
            }
        }
    };

    // 所有滚轮共用一个后台（守护）线程
    private static final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "WheelView");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * At most one scheduled task per wheel. Volatile because it is set on the main thread and
     * cancelled on the executor thread inside SmoothScrollTimerTask.
     */
    private volatile ScheduledFuture<?> mFuture;
    private final OnItemSelectedRunnable onItemSelectedRunnable = new OnItemSelectedRunnable(this);
    private GestureDetector gestureDetector;
    private Paint paintCenter;
    private Paint paintOuter;
    private Paint paintLine;
    // 按下时的位置和滚动量
    private float downY;
    private int downScrollY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics());
        paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintCenter.setColor(Color.parseColor("#313131"));
        paintCenter.setTextSize(textSize);
        paintCenter.setTextAlign(Paint.Align.CENTER);
        paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintOuter.setColor(Color.parseColor("#AFAFAF"));
        paintOuter.setTextSize(textSize);
        paintOuter.setTextAlign(Paint.Align.CENTER);
        paintLine = new Paint();
        paintLine.setColor(Color.parseColor("#D5D5D5"));
        // Each row is twice the 18sp text size, and all scroll math works in multiples of this
        // height.
        itemHeightOuter = textSize * 2.0f;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Passes the fling velocity along the Y axis straight to the inertia task.
                scrollBy(velocityY);
                return true;
            }
        });
    }

    /**
     * 设置数据及初始选中下标
     */
    public void setItems(List<?> items, int initPosition) {
        // Stops any inertia or snap still running so it cannot keep scrolling the new list.
        cancelFuture();
        this.items = items;
        this.initPosition = initPosition;
        totalScrollY = 0;
        // 新数据：下一次停下时总会回调
        onItemSelectedRunnable.oldIndex = -1;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    /**
     * 中间（选中）项的下标；没有数据时为 -1
     */
    public int getSelectedPosition() {
        if (items == null || items.isEmpty()) {
            return -1;
        }
        // For example, initPosition 2, totalScrollY 130 and row height 100 give round(1.3) = 1, so
        // position 3.
        int position = initPosition + Math.round(totalScrollY / itemHeightOuter);
        int size = items.size();
        if (isLoop) {
            // Wraps negative values too, e.g. -1 with 5 items gives ((-1 % 5) + 5) % 5 = 4.
            position = ((position % size) + size) % size;
        } else if (position < 0) {
            position = 0;
        } else if (position > size - 1) {
            position = size - 1;
        }
        return position;
    }

    public Object getSelectedItem() {
        int position = getSelectedPosition();
        return position < 0 ? null : items.get(position);
    }

    public void cancelFuture() {
        // cancel(true) also interrupts the task if it is running.
        if (mFuture != null && !mFuture.isCancelled()) {
            mFuture.cancel(true);
            mFuture = null;
        }
    }

    // 按速度惯性滚动
    private void scrollBy(float velocityY) {
        cancelFuture();
        mFuture = mExecutor.scheduleWithFixedDelay(new InertiaTimerTask(this, velocityY), 0, 10, TimeUnit.MILLISECONDS);
    }

    // 对齐到最近一项
    private void smoothScroll() {
        cancelFuture();
        // Distance past the row boundary, always in [0, height). For example, with height 100,
        // totalScrollY 130 gives 30, which becomes -30 and snaps back to 100. totalScrollY -30
        // gives 70, which is past half, becomes +30 and snaps to 0.
        int offset = (int) (((totalScrollY % itemHeightOuter) + itemHeightOuter) % itemHeightOuter);
        if (offset > itemHeightOuter / 2.0f) {
            offset = (int) (itemHeightOuter - offset);
        } else {
            offset = -offset;
        }
        // Runs at once, then every 10 ms on the shared thread.
        mFuture = mExecutor.scheduleWithFixedDelay(new SmoothScrollTimerTask(offset), 0, 10, TimeUnit.MILLISECONDS);
    }

    private void itemSelected() {
        if (onItemSelectedListener != null) {
            // Skipped when there is no listener; otherwise the report runs as a separate
            // main-thread message.
            handler.post(onItemSelectedRunnable);
        }
    }

    // 不循环时限制在第一项和最后一项之间
    private void clampScroll() {
        if (!isLoop && items != null && !items.isEmpty()) {
            // For example, 5 items, initPosition 2 and height 100 keep the offset within [-200,
            // 200], so the first and last items can reach the centre but nothing beyond them.
            float top = -initPosition * itemHeightOuter;
            float bottom = (items.size() - 1 - initPosition) * itemHeightOuter;
            if (totalScrollY < (int) top) {
                totalScrollY = (int) top;
            } else if (totalScrollY > (int) bottom) {
                totalScrollY = (int) bottom;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Exactly five rows tall, while the width takes what the parent offers.
        int height = (int) (itemHeightOuter * ITEMS_VISIBLE);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2.0f;
        float centerX = getWidth() / 2.0f;
        float half = itemHeightOuter / 2.0f;
        // The band lines are drawn before the empty check, so an empty wheel still shows them.
        canvas.drawLine(0, centerY - half, getWidth(), centerY - half, paintLine);
        canvas.drawLine(0, centerY + half, getWidth(), centerY + half, paintLine);
        if (items == null || items.isEmpty()) {
            return;
        }
        int size = items.size();
        // Floor keeps itemOffset in [0, height). For example, totalScrollY -30 with height 100
        // gives change -1 and itemOffset 70, so initPosition is drawn 30 px below the centre.
        int change = (int) Math.floor(totalScrollY / itemHeightOuter);
        float itemOffset = totalScrollY - change * itemHeightOuter;
        int current = initPosition + change;
        // Three rows on each side, one more than the five visible rows need, so rows partly
        // scrolled in at the edges are still drawn.
        int visibleHalf = ITEMS_VISIBLE / 2 + 1;
        for (int i = -visibleHalf; i <= visibleHalf; i++) {
            int index = current + i;
            if (isLoop) {
                index = ((index % size) + size) % size;
            } else if (index < 0 || index > size - 1) {
                continue;
            }
            float y = centerY + i * itemHeightOuter - itemOffset;
            // Only the row whose centre lies inside the band gets the dark paint.
            Paint paint = Math.abs(y - centerY) < half ? paintCenter : paintOuter;
            // 文字基线：使文字竖直居中
            float baseline = y - (paint.descent() + paint.ascent()) / 2.0f;
            canvas.drawText(String.valueOf(items.get(index)), centerX, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees each event before the switch, so on ACTION_UP the fling result is
        // already known.
        boolean fling = gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touching stops any running animation, and the drag is measured from this point
                // and offset.
                cancelFuture();
                downY = event.getRawY();
                downScrollY = totalScrollY;
                // Keeps parent scroll containers from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up by 50 px raises the offset by 50, which moves later items
                // towards the centre.
                totalScrollY = downScrollY + (int) (downY - event.getRawY());
                clampScroll();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!fling) {
                    smoothScroll();
                }
                break;
        }
        // Always consumed so the view gets the rest of the gesture.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelled on detach so the scheduler stops changing a view that is no longer shown.
        cancelFuture();
        super.onDetachedFromWindow();
    }

    /**
     * 每次移动剩余距离的十分之一（至少 1 像素），移完后回调选中项
     */
    private class SmoothScrollTimerTask implements Runnable {
        /**
         * MAX_VALUE marks the first run, when the full offset is loaded.
         */
        private int realTotalOffset = Integer.MAX_VALUE;
        private final int offset;

        SmoothScrollTimerTask(int offset) {
            this.offset = offset;
        }

        @Override
        public void run() {
            if (realTotalOffset == Integer.MAX_VALUE) {
                realTotalOffset = offset;
            }
            // A tenth of what remains, at least 1 px. For example, 30 moves 3, then 2 of 27, and
            // steps of 1 px once the remainder is below 20.
            int step = (int) (realTotalOffset * 0.1f);
            if (step == 0) {
                step = realTotalOffset < 0 ? -1 : 1;
            }
            // This is checked after the step is computed, so the run that finds nothing left
            // cancels the task and sends the selection message instead of moving.
            if (realTotalOffset == 0) {
                cancelFuture();
                handler.sendEmptyMessage(MSG_ITEM_SELECTED);
                return;
            }
            // Changed on the executor thread; the redraw itself happens through the handler.
            totalScrollY += step;
            realTotalOffset -= step;
            handler.sendEmptyMessage(MSG_INVALIDATE);
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int selectedIndex, Object item);
    }
}
