/*
 * Adapter that turns commuting bus orders into list rows showing route name, person in charge,
 * phone, mileage, estimated fuel, operating time and seat counts. It reads the list passed to its
 * constructor directly, and it recycles row views through a ViewHolder kept in each view's tag.
 */
package com.garretor.conveniencecardriver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garretor.conveniencecardriver.R;
import com.garretor.conveniencecardriver.bean.CommutingOrder;

import java.util.ArrayList;
import java.util.List;

public class CommutingOrderListAdapter extends BaseAdapter {

    /**
     * Replaced by the constructor's list, so the adapter reads the caller's list itself rather
     * than a copy.
     */
    private List<CommutingOrder> mList = new ArrayList<>();
    private Context mContext;
    private int flag = 0;

    public CommutingOrderListAdapter(Context context, List<CommutingOrder> list) {
        mContext = context;
        mList = list;
    }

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
        // Row ids are just positions, so they change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommutingOrder order = mList.get(position);
        ViewHolder holder;
        // A fresh row is inflated and its views cached in a holder only when no recycled view is
        // offered.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_commuting_bus_order_list_layout, null);
            holder.lineName = (TextView) convertView.findViewById(R.id.line_name);
            holder.personInChargeName = (TextView) convertView.findViewById(R.id.person_in_charge_name);
            holder.personInChargePhone = (TextView) convertView.findViewById(R.id.person_in_charge_phone);
            holder.operateTime = (TextView) convertView.findViewById(R.id.operate_time);
            holder.numberTotalSeat = (TextView) convertView.findViewById(R.id.number_total_seat);
            holder.numberRealSeat = (TextView) convertView.findViewById(R.id.number_real_seat);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Journey and fuel views are looked up on every call, for new and recycled rows alike,
        // before they are filled.
        holder.journey = (TextView) convertView.findViewById(R.id.journey);
        holder.oilWear = (TextView) convertView.findViewById(R.id.oil_wear);
        holder.lineName.setText(order.getItineraryName());
        holder.personInChargeName.setText(order.getPersonInCharge());
        holder.personInChargePhone.setText(order.getPhone());
        // Mileage 12 shows as 12公里 and fuel 3 as 3L.
        holder.journey.setText(order.getMileage()+"公里");
        holder.oilWear.setText(order.getOrderOil()+"L");
        // Departure 08:00 and arrival 09:00 give 08:00-09:00; seat counts 45 and 30 give 总共45座 and
        // 预约30座.
        holder.operateTime.setText(order.getDepartureTime() + "-" + order.getArrivalTime());
        holder.numberTotalSeat.setText("总共" + String.valueOf(order.getMaxPassengerNumber()) + "座");
        holder.numberRealSeat.setText("预约" + String.valueOf(order.getRealPassengerNumber()) + "座");
        return convertView;
    }

    static class ViewHolder {
        TextView lineName;
        TextView personInChargeName;
        TextView personInChargePhone;
        //路程
        TextView journey;
        //预估耗油
        TextView oilWear;
        TextView operateTime;
        TextView numberTotalSeat;
        TextView numberRealSeat;

    }
}
