/*
 * Shows a loading layout with no buttons or callbacks, so the caller decides when to show it and
 * when to dismiss it.
 */
package com.garretor.conveniencecardriver.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import com.flyco.dialog.utils.CornerUtils;
import com.flyco.dialog.widget.base.BaseDialog;
import com.garretor.conveniencecardriver.R;

public class WhiteSnowLoadingDialog extends BaseDialog {
    private Context mContext;

    public WhiteSnowLoadingDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View onCreateView() {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_white_snow_loading_layout, null);
        // The background is semi-transparent black with rounded corners, and the view is drawn at
        // 40% of its laid-out size.
        inflate.setBackgroundDrawable(CornerUtils.cornerDrawable(Color.parseColor("#77000000"), dp2px(5)));
        inflate.setScaleX(0.4f);
        inflate.setScaleY(0.4f);
        return inflate;
    }

    @Override
    public boolean setUiBeforShow() {
        return false;
    }
}
