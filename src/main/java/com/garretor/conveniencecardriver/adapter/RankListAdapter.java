/*
 * Binds RankInfo rows to item_rank_list views with a view holder and reports row clicks to an
 * optional listener. A non-null list passed to the constructor is kept as the backing list itself,
 * so updateRes clears and refills that same list in place before notifying the view. Each row's
 * click listener is the adapter, which reads the row's current position from the holder stored in
 * the view's tag.
 */
package com.garretor.conveniencecardriver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garretor.conveniencecardriver.R;
import com.garretor.conveniencecardriver.bean.RankInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜列表：名次、司机姓名、订单数、营业额
 */
public class RankListAdapter extends BaseAdapter implements View.OnClickListener {
    private LayoutInflater inflater;
    private List<RankInfo> data;
    private OnItemClickListener listener;

    /**
     * data为null时使用空列表
     */
    public RankListAdapter(Context mContext, List<RankInfo> data, OnItemClickListener listener) {
        this.listener = listener;
        this.inflater = LayoutInflater.from(mContext);
        if (data != null) {
            this.data = data;
        } else {
            this.data = new ArrayList<>();
        }
    }

    /**
     * 用新数据替换全部行，null时不变
     */
    public void updateRes(List<RankInfo> data) {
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
    public RankInfo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_rank_list, parent, false);
            holder = new ViewHolder();
            holder.rankNum = (TextView) convertView.findViewById(R.id.rank_num);
            holder.driverName = (TextView) convertView.findViewById(R.id.rank_driver_name);
            holder.orderCount = (TextView) convertView.findViewById(R.id.rank_order_count);
            holder.costTotal = (TextView) convertView.findViewById(R.id.rank_cost_total);
            // The click listener is attached only when a row is first inflated; reused rows keep
            // it, and the position they report is kept current through the holder.
            convertView.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 复用的行点击时要回调当前位置
        holder.position = position;
        RankInfo info = getItem(position);
        // Numbers go through String.valueOf because setText(int) would treat an int as a string
        // resource id and fail to find it.
        holder.rankNum.setText(String.valueOf(info.getNum()));
        holder.driverName.setText(info.getDriverName());
        holder.orderCount.setText(String.valueOf(info.getOrderCount()));
        holder.costTotal.setText(String.valueOf(info.getCostTotal()));
        return convertView;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Passes the whole backing list along with the position, so the listener can read the
            // clicked row or any other.
            listener.onItemClick(((ViewHolder) v.getTag()).position, data);
        }
    }

    private static class ViewHolder {
        int position;
        TextView rankNum;
        TextView driverName;
        TextView orderCount;
        TextView costTotal;
    }

    /**
     * 点击某一行时回调位置和全部数据
     */
    public interface OnItemClickListener {
        void onItemClick(int position, List<RankInfo> data);
    }
}
