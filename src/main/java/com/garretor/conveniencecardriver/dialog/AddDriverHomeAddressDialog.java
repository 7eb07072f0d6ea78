/*
 * Collects an address typed by the driver in a small dialog and hands the decision to a listener
 * supplied by the caller. onCreateView inflates the layout, wires both buttons for clicks and
 * touches, and offsets the window. The caller then sets the title and hint, binds a listener, and
 * reads the trimmed text with getAddressMessage when a callback fires. onTouch recolors the pair
 * of buttons while onClick forwards to the listener, and both handlers sit on the same two views.
 */
package com.garretor.conveniencecardriver.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.flyco.dialog.utils.CornerUtils;
import com.flyco.dialog.widget.base.BaseDialog;
import com.garretor.conveniencecardriver.R;
import com.garretor.conveniencecardriver.listeners.AddAddressListener;

public class AddDriverHomeAddressDialog extends BaseDialog implements View.OnClickListener, View.OnTouchListener {


    private TextView sure_add, cancel_add;
    private EditText driveraddress_et;
    private AddAddressListener listener;
    private TextView dialog_title;
    private Window window;
    private String content;
    private Context mContext;

    public AddDriverHomeAddressDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_adddriverhomeaddress, null);
        driveraddress_et = view.findViewById(R.id.driveraddress_et);
        cancel_add = view.findViewById(R.id.cancel_add);
        sure_add = view.findViewById(R.id.sure_add);
        dialog_title = view.findViewById(R.id.dialog_title);
        content = driveraddress_et.getText().toString().trim();
        cancel_add.setOnClickListener(this);
        sure_add.setOnClickListener(this);
        cancel_add.setOnTouchListener(this);
        sure_add.setOnTouchListener(this);
        // The card gets a white background with corners rounded by dp2px(5), and the whole view is
        // drawn at 80% of its laid-out size.
        view.setBackgroundDrawable(CornerUtils.cornerDrawable(Color.parseColor("#ffffff"), dp2px(5)));
        view.setScaleX(0.8f);
        view.setScaleY(0.8f);
        // This runs while the view is being built, so the window already exists; the call shifts
        // it 80 right and 50 down from where its gravity would place it.
        windowDeploy(80, 50);
        return view;
    }

    /**
     * 设置窗口显示
     */
    public void windowDeploy(int x, int y) {
        window = getWindow(); // 获得窗口
        window.setWindowAnimations(R.style.dialogWindowAnim); // 设置窗口弹出动画
        window.setBackgroundDrawableResource(R.color.vifrification); // 设置对话框背景
        WindowManager.LayoutParams wl = window.getAttributes();
        //根据xy坐标设置窗口需要显示的位置
        wl.x = x; // x小于0左移，大于0右移
        wl.y = y; // y小于0上移，大于0下移
        // Changes to the attribute object take effect only once they are written back to the
        // window here.
        window.setAttributes(wl);
    }

    /**
     * This writes straight to views assigned in onCreateView, so call it only after the dialog
     * view has been created.
     */
    public void setTitleAndHit(String content, String hit) {
        dialog_title.setText(content);
        driveraddress_et.setHint(hit);
    }

    /**
     * Bind this before either button can be tapped, because onClick calls the listener with no
     * null check.
     */
    public void bindListener(AddAddressListener listener) {
        this.listener = listener;
    }

    /**
     * The text is read on each call and trimmed, so "  12 Main St " yields "12 Main St" and input
     * of only spaces yields an empty string.
     */
    public String getAddressMessage() {
        return driveraddress_et.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_add:
                // The dialog passes itself, so the listener can read the address and dismiss it.
                listener.onCancelAddAddress(this);
                break;
            case R.id.sure_add:
                listener.onSureAddAddress(this);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean setUiBeforShow() {
        return false;
    }

    /**
     * 触摸改变颜色
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.cancel_add:
                sure_add.setTextColor(context.getResources().getColor(R.color.rank_list_item_line_color));
                cancel_add.setTextColor(context.getResources().getColor(R.color.actionBarColor));
                break;
            case R.id.sure_add:
                cancel_add.setTextColor(context.getResources().getColor(R.color.rank_list_item_line_color));
                sure_add.setTextColor(context.getResources().getColor(R.color.actionBarColor));
                break;
            default:
                break;
        }
        return false;
    }
}
