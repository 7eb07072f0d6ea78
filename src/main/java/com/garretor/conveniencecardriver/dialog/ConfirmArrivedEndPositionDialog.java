/*
 * Asks the driver to confirm arrival at the end position, showing a title, a message, cancel and
 * confirm buttons, and an optional checkbox. Callers pass the texts and the confirm listener;
 * these are stored and applied in setUiBeforShow. The checkbox state is read back with
 * getStopServiceState.
 */
package com.garretor.conveniencecardriver.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.flyco.dialog.utils.CornerUtils;
import com.flyco.dialog.widget.base.BaseDialog;
import com.garretor.conveniencecardriver.R;

public class ConfirmArrivedEndPositionDialog extends BaseDialog {
    private Button arrivedDialogLeftButton;
    private Button arrivedDialogRightButton;
    private View.OnClickListener listener;
    private Context mContext;
    private TextView dialogTitle;
    private TextView dialogMessage;        //确认到达终点的对话框
    private String title;
    private String content;
    private CheckBox stop_service_order;

    public ConfirmArrivedEndPositionDialog(Context context) {
        super(context);
        mContext = context;
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView() {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_confirm_arrived_end_position_layout, null);
        arrivedDialogLeftButton = inflate.findViewById(R.id.ArrivedDialogLeftButton);
        arrivedDialogRightButton = inflate.findViewById(R.id.ArrivedDialogRightButton);
        dialogTitle = inflate.findViewById(R.id.dialogTitle);
        dialogMessage = inflate.findViewById(R.id.dialogMessage);
        stop_service_order = inflate.findViewById(R.id.stop_service_order);
        // The view is a white card with rounded corners, scaled to 80% like the other confirmation
        // dialogs.
        inflate.setBackgroundDrawable(CornerUtils.cornerDrawable(Color.parseColor("#ffffff"), dp2px(5)));
        inflate.setScaleX(0.8f);
        inflate.setScaleY(0.8f);
        return inflate;
    }

    /**
     * This only stores the strings; they reach the views in setUiBeforShow, so call it before the
     * dialog is shown.
     */
    public void setTitleAndContent(String title, String content) {
        this.title = title;
        this.content = content;
    }

    /**
     * The confirm button gets this listener as it is and does not close the dialog, so the
     * listener has to dismiss it.
     */
    public void setOnConfirmClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * This needs the view from onCreateView; the checkbox keeps its state while the dialog stays
     * open.
     */
    public boolean getStopServiceState(){
        return stop_service_order.isChecked();
    }

    /**
     * The layout decides the checkbox's default visibility; this method can only turn it on.
     */
    public void setCheckBoxVisible() {
        stop_service_order.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean setUiBeforShow() {
        dialogTitle.setText(title);
        dialogMessage.setText(content);
        arrivedDialogLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel just closes the dialog and reports nothing to the caller.
                dismiss();
            }
        });
        arrivedDialogRightButton.setOnClickListener(listener);
        return false;
    }
}
