/*
 * Asks the driver to confirm that the passenger has been picked up. It reuses the arrival layout
 * with the title hidden and fixed texts for the message and buttons. Only the confirm action comes
 * from the caller; cancel simply closes the dialog.
 */
package com.garretor.conveniencecardriver.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.flyco.dialog.utils.CornerUtils;
import com.flyco.dialog.widget.base.BaseDialog;
import com.garretor.conveniencecardriver.R;

public class ConfirmReceivedPassengerDialog extends BaseDialog {
    private TextView dialogMessage;
    private Button arrivedDialogLeftButton;
    private Button arrivedDialogRightButton;
    private View.OnClickListener listener;
    private Context mContext;
    private TextView dialogTitle;

    public ConfirmReceivedPassengerDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View onCreateView() {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_confirm_arrived_end_position_layout, null);
        dialogTitle = inflate.findViewById(R.id.dialogTitle);
        // GONE takes the title out of the layout entirely, so the message sits at the top instead
        // of below an empty gap.
        dialogTitle.setVisibility(View.GONE);
        dialogMessage = inflate.findViewById(R.id.dialogMessage);
        dialogMessage.setText("请确认接到乘客!!!");
        arrivedDialogLeftButton = inflate.findViewById(R.id.ArrivedDialogLeftButton);
        arrivedDialogLeftButton.setText("点错了");
        arrivedDialogRightButton = inflate.findViewById(R.id.ArrivedDialogRightButton);
        arrivedDialogRightButton.setText("确认接到");
        inflate.setBackgroundDrawable(CornerUtils.cornerDrawable(Color.parseColor("#ffffff"), dp2px(5)));
        inflate.setScaleX(0.8f);
        inflate.setScaleY(0.8f);
        return inflate;
    }

    /**
     * The listener is stored and attached in setUiBeforShow, so set it before showing; if it is
     * never set, the confirm button gets a null listener and does nothing.
     */
    public void setOnConfirmClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean setUiBeforShow() {
        arrivedDialogLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The confirm listener is responsible for dismissing the dialog.
        arrivedDialogRightButton.setOnClickListener(listener);
        return false;
    }
}
