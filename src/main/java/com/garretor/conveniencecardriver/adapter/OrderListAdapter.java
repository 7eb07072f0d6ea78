/*
 * Renders OrderInfo entries as order rows showing passenger name, order type label, start and end
 * address and use-car time. Taps on the phone icon and on the pick-up button go to a
 * CarryPasseagerListener with that row's order. Rows are reused through a ViewHolder kept in the
 * view tag. The flag set through setFlag works with each order's state to decide whether the
 * pick-up button appears. Because setFlag does not refresh the list, a new flag takes effect on
 * the next bind.
 */
package com.garretor.conveniencecardriver.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretor.conveniencecardriver.R;
import com.garretor.conveniencecardriver.bean.OrderInfo;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The constructor replaces this empty list with its argument and keeps that list by reference,
     * so later changes to the caller's list appear after the next refresh.
     */
    private List<OrderInfo> mList = new ArrayList<>();
    /**
     * Only the value 1 changes anything here: it lets the pick-up button appear for orders in
     * state OS00002.
     */
    private int flag = 0;


    CarryPasseagerListener listener;
    public OrderListAdapter(Context context,List<OrderInfo> list,CarryPasseagerListener listener){
        this.mContext = context;
        this.mList = list;
        this.listener = listener;
    }
    /**
     * 标记接乘状态
     */
    public void setFlag(int flag) {
        this.flag = flag;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Declared final so that the click listeners created below capture this row's order.
        final OrderInfo info = mList.get(position);
        ViewHolder holder;
        if (convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_list_layout,null);
            holder.adapterOrderPickPassenger = (TextView) convertView.findViewById(R.id.adapterOrderPickPassenger);
            holder.adapterOrderCallPhone = (ImageView) convertView.findViewById(R.id.adapterOrderCallPhone);
            holder.adapterOrderPassengerName = (TextView) convertView.findViewById(R.id.adapterOrderPassengerName);
            holder.adapterOrderStartPosition = (TextView) convertView.findViewById(R.id.adapterOrderStartPosition);
            holder.adapterOrderEndPosition = (TextView) convertView.findViewById(R.id.adapterOrderEndPosition);
            holder.adapterOrderUseCarTime = (TextView) convertView.findViewById(R.id.adapterOrderUseCarTime);
            holder.adapterOrderType = (TextView) convertView.findViewById(R.id.adapterOrderType);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // An empty or null passenger name shows as 匿名 (anonymous) and an empty destination as 暂无
        // (none); the start address has no fallback.
        holder.adapterOrderPassengerName.setText(TextUtils.isEmpty(info.getPassengerName()) ? "匿名":info.getPassengerName());
        holder.adapterOrderType.setText(getOrderTypeText(info.getOrderType()));
        holder.adapterOrderStartPosition.setText(info.getOrderBeginAddress());
        holder.adapterOrderEndPosition.setText(TextUtils.isEmpty(info.getOrderTargetAddress()) ? "暂无":info.getOrderTargetAddress());
        holder.adapterOrderUseCarTime.setText(info.getUseCarTime() + "  (用车时间)");
        // Example: an order in state OS00002 with flag 1 shows the button, while the same order
        // with flag 0, or an order in any other state, hides it.
        if ("OS00002".equals(info.getOrderState()) && flag == 1){
            holder.adapterOrderPickPassenger.setVisibility(View.VISIBLE);
        }else {
            holder.adapterOrderPickPassenger.setVisibility(View.GONE);
        }
        // Fresh listeners are attached on every bind and replace those left from the record a
        // recycled row showed before, so a tap reports the order now displayed.
        holder.adapterOrderCallPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCallPhoneToCustomer(info);
            }
        });
        holder.adapterOrderPickPassenger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCarryPassage(info);
            }
        });
        return convertView;
    }
    /**
     * Turns an order type code into its label, for example OT00005 into 半日租单. A code outside
     * OT00001 to OT00006 matches no case and returns the default 暂无.
     */
    private CharSequence getOrderTypeText(String orderType) {
        CharSequence str = "暂无";
        switch (orderType){
            case "OT00001": //即时单
                str = "立即单";
                break;
            case "OT00002": //预约单
                str = "预约单";
                break;
            case "OT00003": //接机单
                str = "接机单";
                break;
            case "OT00004":  //送机单
                str = "送机单";
                break;
            case "OT00005": //半日租
                str = "半日租单";
                break;
            case "OT00006": //全日租
                str = "全日租单";
                break;
        }
        return str;
    }
    static class ViewHolder{
        TextView adapterOrderPassengerName;
        TextView adapterOrderStartPosition;
        TextView adapterOrderEndPosition;
        TextView adapterOrderUseCarTime;
        TextView adapterOrderType;
        ImageView adapterOrderCallPhone;
        TextView adapterOrderPickPassenger;
    }

    /**
     *   司机端接乘/点击拨打电话监听
     */
    public interface CarryPasseagerListener{
        void onCarryPassage(OrderInfo info);
        void onCallPhoneToCustomer(OrderInfo info);
    }
}
