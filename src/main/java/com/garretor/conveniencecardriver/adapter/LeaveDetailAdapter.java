/*
 * Supplies an AdapterView with a driver's leave records, one row per CheckLeaveRecord, and passes
 * taps on a row's cancel button to an OnItemClickListener as that row's position. The list given
 * to the constructor is kept by reference, or replaced by an empty ArrayList when null. addRes
 * appends to that list and update replaces its contents, and each then calls notifyDataSetChanged
 * so getView binds the rows again. getView inflates a row once and reuses it through a ViewHolder
 * stored as the row's tag, so every visibility it touches is set again on each bind. The adapter
 * itself is the click listener for every cancel button.
 */
package com.garretor.conveniencecardriver.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garretor.conveniencecardriver.R;
import com.garretor.conveniencecardriver.bean.CheckLeaveRecord;

import java.util.ArrayList;
import java.util.List;

public class LeaveDetailAdapter extends BaseAdapter implements View.OnClickListener {
    private LayoutInflater inflater;
    private List<CheckLeaveRecord> data;
    /**
     * May be null, in which case onClick ignores taps; setListener can replace it after
     * construction.
     */
    private OnItemClickListener listener;
    private static final String TAG = LeaveDetailAdapter.class.getSimpleName();

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * mContext is used only to obtain the LayoutInflater and is not kept.
     */
    public LeaveDetailAdapter(Context mContext, List<CheckLeaveRecord> data, OnItemClickListener listener) {
        this.listener = listener;
        this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (data != null) {
            this.data = data;
        } else {
            this.data = new ArrayList<>();
        }
    }

    /**
     * Appends without checking for duplicates, so passing the same records twice shows them twice;
     * a null argument is ignored and triggers no refresh.
     */
    public void addRes(List<CheckLeaveRecord> data) {
        if (data != null) {
            this.data.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Clears before adding, so an empty list empties the view, while null leaves the current rows
     * and triggers no refresh.
     */
    public void update(List<CheckLeaveRecord> data) {
        if (data != null) {
            this.data.clear();
            this.data.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }


    @Override
    public CheckLeaveRecord getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so after update the same id may name a different record.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        // Views are looked up and the click listener attached only for a freshly inflated row; a
        // recycled row gets both back from the holder in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.leave_detail_record, parent, false);
            mViewHolder = new ViewHolder();
            mViewHolder.state = (TextView) convertView.findViewById(R.id.state_fro_leave);
            mViewHolder.cancelLeave = (TextView) convertView.findViewById(R.id.cancle_leave);
            mViewHolder.leaveReason = (TextView) convertView.findViewById(R.id.leave_reason);
            mViewHolder.leaveData = (TextView) convertView.findViewById(R.id.leave_data);
            mViewHolder.cancelLeaveData = (TextView) convertView.findViewById(R.id.cancelLeaveData);
            mViewHolder.cancelLeaveReason = (TextView) convertView.findViewById(R.id.cancelLeaveReason);
            mViewHolder.cancel_Layout = (LinearLayout) convertView.findViewById(R.id.cancel_Layout);
            mViewHolder.cancelLeave = (TextView) convertView.findViewById(R.id.cancle_leave);
            mViewHolder.cancelLeave.setOnClickListener(this);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // recycled rows must report their current position on click
        mViewHolder.cancelLeave.setTag(position);
        // Maps the state code to a label: LAS0001 pending review, LAS0002 approved, LAS0003 not
        // approved, LAS0004 cancelled.
        if (getItem(position).getDriverLeaveApplyState().equals("LAS0001"))
            mViewHolder.state.setText("待审核");
        else if (getItem(position).getDriverLeaveApplyState().equals("LAS0002")) {
            mViewHolder.state.setText("已批准");
            mViewHolder.cancelLeave.setVisibility(View.GONE);
        } else if (getItem(position).getDriverLeaveApplyState().equals("LAS0003"))
            mViewHolder.state.setText("未批准");
        else if (getItem(position).getDriverLeaveApplyState().equals("LAS0004"))
            mViewHolder.state.setText("已取消");


        mViewHolder.leaveData.setText(data.get(position).getScheduleDate());
        mViewHolder.leaveReason.setText("请假原因:" + data.get(position).getDriverLeaveReason());
        if ("LAS0002".equals(data.get(position).getDriverLeaveApplyState()))
            mViewHolder.cancelLeave.setVisibility(View.GONE);

        // This block decides the final visibility of the cancel button. A record with a cancel
        // time shows the cancellation date and reason and hides the button. Otherwise the
        // cancellation panel is hidden and the button shows for every state except LAS0002. Both
        // branches set both views because a recycled row still carries the visibility of the
        // record it showed before. Example: a LAS0001 record without a cancel time shows the
        // button, and the same record once it has a cancel time hides it.
        if (data.get(position).getCancelApplicationTime() != null) {
            mViewHolder.cancel_Layout.setVisibility(View.VISIBLE);
            mViewHolder.cancelLeave.setVisibility(View.GONE);
            mViewHolder.cancelLeaveData.setText(data.get(position).getCancelApplicationTime());
            mViewHolder.cancelLeaveReason.setText("取消原因:" + data.get(position).getCancelApplicationReasion());
        } else {
            mViewHolder.cancel_Layout.setVisibility(View.GONE);
            mViewHolder.cancelLeave.setVisibility("LAS0002".equals(data.get(position).getDriverLeaveApplyState()) ? View.GONE : View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // getView set this tag to the row's position, so the value says which record the tapped
        // button belongs to, and getItem with it returns that record.
        Integer position = (Integer) v.getTag();
        Log.e(TAG, "onClick: " + position);
        if (listener != null)
            listener.onItemClick(position);
    }

    /**
     * Keeps a row's child views so that findViewById runs once per inflated row rather than on
     * every bind.
     */
    private static class ViewHolder {
        TextView state;
        TextView cancelLeave;
        TextView leaveReason;
        TextView leaveData;
        LinearLayout cancel_Layout;
        TextView cancelLeaveData;
        TextView cancelLeaveReason;
    }

    /**
     * Receives the position of the row whose cancel button was tapped, not the record itself.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
