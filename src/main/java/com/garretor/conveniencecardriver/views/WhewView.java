/*
 * Plain View subclass with two pass-through constructors and no drawing or measuring of its own.
 */
package com.garretor.conveniencecardriver.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 水波纹控件（代码中只声明未使用）。
 */
public class WhewView extends View {

    public WhewView(Context context) {
        super(context);
    }

    public WhewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
