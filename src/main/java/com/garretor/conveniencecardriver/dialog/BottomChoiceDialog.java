/*
 * Shows a list as a wheel picker in a sheet pinned to the bottom of the screen and reports each
 * wheel selection to a listener. The caller configures the instance with newInstance and shows it
 * with a tag, which becomes the title. onCreateView builds the wheel and slides the sheet up, and
 * onStart stretches the window to full width at the bottom. Both buttons slide the sheet back down
 * and dismiss it when that animation ends. Because the instance is retained across recreation,
 * onAttach rebinds the listener to the new activity and onDestroyView keeps the retained instance
 * from being dismissed.
 */
package com.garretor.conveniencecardriver.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.garretor.conveniencecardriver.R;
import com.garretor.conveniencecardriver.bean.CarType;
import com.garretor.conveniencecardriver.views.WheelView;

import java.util.List;

public class BottomChoiceDialog extends DialogFragment {

    private BottomListSelectListener bottomListSelectListener;
    /**
     * The list is typed as a wildcard so any element type can be shown; the wheel hands elements
     * back as plain Objects.
     */
    private List<?> items = null;

    private WheelView wheelView;

    /**
     * Configures this instance and returns it rather than creating a new one; call it before show
     * so the items are set when onCreateView runs.
     */
    public BottomChoiceDialog newInstance(List<?> items, BottomListSelectListener bottomListSelectListener) {
        this.items = items;
        this.bottomListSelectListener = bottomListSelectListener;
        // Kept across a configuration change (rotation), so the list survives the recreated screen.
        setRetainInstance(true);
        return this;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // After a recreation the new screen takes the selections.
        if (activity instanceof BottomListSelectListener) {
            bottomListSelectListener = (BottomListSelectListener) activity;
        }
    }

    @Override
    public void onDestroyView() {
        // The old screen's dialog goes with it; that dismissal must not remove the kept instance.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("ContentValues", "onStart: ");
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // BOTTOM gravity with MATCH_PARENT width pins the sheet edge to edge along the bottom; its
        // height stays whatever the layout gives it.
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(params);
        // A transparent window background means only the inflated layout is drawn, with no default
        // dialog frame around the slide.
        int bgColor = ContextCompat.getColor(getActivity(), android.R.color.transparent);
        window.setBackgroundDrawable(new ColorDrawable(bgColor));
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("ContentValues", "onCreateView: ");
        // This must run before the dialog's content is set, which DialogFragment does after
        // onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View dialogView = inflater.inflate(R.layout.dialog_bottomchoice, container, false);
        TextView okButton = (TextView) dialogView.findViewById(R.id.okButton);
        TextView cancelButton = (TextView) dialogView.findViewById(R.id.cancelButton);
        TextView dialog_title = dialogView.findViewById(R.id.dialog_title);
        // The tag passed to show becomes the title, so showing the dialog without a tag fails here
        // on a null.
        dialog_title.setText(getTag().toString());
        wheelView = (WheelView) dialogView.findViewById(R.id.wheel_view);
        wheelView.setItems(items, 0);
        // This fires on every wheel change, so the listener receives each selection the user
        // passes through, not just the one confirmed with OK.
        wheelView.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int selectedIndex, Object item) {
                bottomListSelectListener.onBottonDialogSelect(selectedIndex, item);
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK never calls the listener itself; it relies on the selections already
                // delivered and then closes the sheet.
                Object item = wheelView.getSelectedItem();
                if (!(item instanceof CarType) && item instanceof String) {  //针对两排/三排转换的回调
                    Toast.makeText(getActivity(), item.toString(), Toast.LENGTH_SHORT).show();
                }
                startDownAnimation(dialogView);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getActivity(), "Cancel clicked", Toast.LENGTH_SHORT).show();
                startDownAnimation(dialogView);
            }
        });
        // The slide starts as soon as the view exists, so the sheet appears rising in from below.
        startUpAnimation(dialogView);
        return dialogView;
    }

    private void startUpAnimation(final View dialogView) {
        // Y moves from 1.0 to 0.0 of the view's own height, so the sheet starts one full height
        // below its place and rises into it over 400 ms.
        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        slide.setDuration(400);
        // fillAfter keeps the view at its end position after the animation finishes instead of
        // snapping back.
        slide.setFillAfter(true);
        slide.setFillEnabled(true);
        dialogView.startAnimation(slide);
    }

    private void startDownAnimation(View dialogView) {
        // This is the reverse move, from 0.0 to 1.0 of its height, which pushes the sheet off the
        // bottom edge.
        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        slide.setDuration(400);
        slide.setFillAfter(true);
        slide.setFillEnabled(true);
        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Dismissing only after the slide ends lets the user see the sheet leave before
                // the window closes.
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        dialogView.startAnimation(slide);
    }

    /**
     * The caller implements this, or the host activity does so that onAttach can pick it up after
     * recreation; index is the wheel position of item.
     */
    public interface BottomListSelectListener {
        void onBottonDialogSelect(int index, Object item);
    }
}
