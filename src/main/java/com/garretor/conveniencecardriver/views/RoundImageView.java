/*
 * ImageView subclass whose two constructors only pass through to the framework, overriding no
 * drawing or measuring.
 */
package com.garretor.conveniencecardriver.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片控件（代码中只声明未使用）。
 */
public class RoundImageView extends ImageView {

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
