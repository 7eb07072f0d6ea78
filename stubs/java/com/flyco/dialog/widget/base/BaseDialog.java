package com.flyco.dialog.widget.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 替身：FlycoDialog 的对话框基类，基于 android.app.Dialog。
 * 第一次 show 时用子类 onCreateView 的视图作内容（宽度占满窗口，透明窗口背景），
 * 窗口挂上时（show 返回之后、第一次绘制之前）调用子类的 setUiBeforShow 设置界面。
 */
public abstract class BaseDialog extends Dialog {
    protected Context context;

    public BaseDialog(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** 创建对话框的内容视图 */
    public abstract View onCreateView();

    /** 显示前设置界面 */
    public abstract boolean setUiBeforShow();

    /**
     * Content is set directly, always at full width and without animation, whereas FlycoDialog's
     * base scales the width and animates show and dismiss.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = onCreateView();
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setUiBeforShow();
    }

    protected int dp2px(float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
