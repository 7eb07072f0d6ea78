/*
 * Plays a Movie decoded from a raw resource by deriving the frame time from the uptime clock.
 * setMovieResource decodes the stream and resets both timing fields. Each onDraw maps elapsed time
 * since mMovieStart onto the movie length, draws that frame centred, and schedules the next frame
 * while playing. setPaused freezes mCurrentAnimationTime, and resuming moves mMovieStart back so
 * playback continues from the frozen frame.
 */
package com.garretor.conveniencecardriver.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * 播放 raw 资源里的 GIF（android.graphics.Movie），可暂停。
 */
public class GifView extends View {

    private Movie mMovie;
    // 开始播放的时刻
    private long mMovieStart;
    // 当前帧在动画中的时刻（毫秒）
    private int mCurrentAnimationTime;
    private boolean mPaused;

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movie 只能在软件绘制下显示
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public void setMovieResource(int movieResId) {
        InputStream is = getResources().openRawResource(movieResId);
        mMovie = Movie.decodeStream(is);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Zero means not started yet; the next onDraw replaces it with the current uptime.
        mMovieStart = 0;
        mCurrentAnimationTime = 0;
        requestLayout();
        invalidate();
    }

    public void setPaused(boolean paused) {
        if (mPaused == paused) {
            return;
        }
        mPaused = paused;
        if (!paused) {
            // 从暂停处继续
            mMovieStart = SystemClock.uptimeMillis() - mCurrentAnimationTime;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMovie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Asks for the movie's own size plus padding, and resolveSize fits that to the parent's
        // constraints.
        setMeasuredDimension(resolveSize(mMovie.width() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(mMovie.height() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null) {
            return;
        }
        if (!mPaused) {
            long now = SystemClock.uptimeMillis();
            if (mMovieStart == 0) {
                mMovieStart = now;
            }
            // A zero duration would make the modulo below divide by zero, so 1000 ms is used
            // instead.
            int duration = mMovie.duration() > 0 ? mMovie.duration() : 1000;
            // For example, 2500 ms elapsed on a 1000 ms movie gives frame time 500, so the
            // animation loops.
            mCurrentAnimationTime = (int) ((now - mMovieStart) % duration);
        }
        mMovie.setTime(mCurrentAnimationTime);
        // 居中绘制
        float left = (getWidth() - mMovie.width()) / 2.0f;
        float top = (getHeight() - mMovie.height()) / 2.0f;
        mMovie.draw(canvas, left, top);
        // Only a playing, visible view requests another frame, so a paused or hidden one stops
        // redrawing itself.
        if (!mPaused && getVisibility() == View.VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
