/*
 * Adapter for a horizontal strip of commuting bus stations, built from a single
 * CommutingBusMessage whose driver distance list gives both the row count and the station data.
 * Each row shows the station whose sequence number is its position plus one, with its passenger
 * count, and a long name is split over two lines. Of the two stations named by the first and
 * second sort entries, the one with the lower sequence gets the stationed style and notice colour,
 * and every other station gets the stationing style. The direction icon is hidden on the last row.
 */
package com.garretor.conveniencecardriver.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garretor.conveniencecardriver.R;
import com.garretor.conveniencecardriver.bean.CommutingBusMessage;

public class HorizontalListViewAdapter extends BaseAdapter {

    /**
     * Its driver distance list gives the row count, so it must be non-null whenever the adapter is
     * used.
     */
    private CommutingBusMessage mStations;
    private Context mContext;

    public HorizontalListViewAdapter(Context context, CommutingBusMessage stations) {
        mContext = context;
        mStations = stations;
    }

    @Override
    public int getCount() {
        return mStations.getDriverDistanceList().size();
    }

    @Override
    public Object getItem(int position) {
        return mStations.getDriverDistanceList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions are 0-based and sequences 1-based, so position 0 looks for sequence 1; the
        // full list is scanned, and if two entries share a sequence the later one wins.
        CommutingBusMessage.DriverDistance station = null;
        for (int i = 0; i < mStations.getDriverDistanceList().size(); i++) {
            int sequence = mStations.getDriverDistanceList().get(i).getStationSequence();
            if (position + 1 == sequence) {
                station = mStations.getDriverDistanceList().get(i);
            }
        }
        // With no matching sequence a short toast is shown and the row's text and colours are left
        // untouched, which on a recycled view means the previous station's content stays.
        if (station == null) {
            Toast.makeText(mContext, "报空", Toast.LENGTH_SHORT).show();
        }
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_station_lists, null);
            holder.stationName = (TextView) convertView.findViewById(R.id.station_name);
            holder.stationNumber = (TextView) convertView.findViewById(R.id.station_number);
            holder.personNumber = (TextView) convertView.findViewById(R.id.person_number);
            holder.stationIcon = (ImageView) convertView.findViewById(R.id.station_icon);
            holder.stationName2 = (TextView) convertView.findViewById(R.id.station_name2);
            convertView.setTag(holder);
        } else  {
            holder = (ViewHolder) convertView.getTag();
        }
        if (station != null) {
            holder.stationNumber.setText(String.valueOf(station.getStationSequence()));
            holder.personNumber.setText("(" + String.valueOf(station.getPassengerNumber()) + "/人）");
            String name = station.getStationName();
            // Names longer than 8 characters are split: an 11-character name puts characters 0 to
            // 7 on the first line and 8 to 10 on the second, which is made visible, while names of
            // 8 or fewer hide the second line.
            if (name.length() > 8) {
                holder.stationName.setText(name.substring(0, 8));
                holder.stationName2.setVisibility(View.VISIBLE);
                holder.stationName2.setText(name.substring(8, name.length()));
            } else {
                holder.stationName.setText(name);
                holder.stationName2.setVisibility(View.GONE);
            }

            // Both sort entries are read for every matched row, so they must be non-null whenever
            // any station matches.
            int beginStation = mStations.getSortDriverFirstStation().getStationSequence();
            int secondStation = mStations.getSortDriverSecondStation().getStationSequence();
            // Whichever of the two sequences is lower gets the highlight: first 3 and second 2
            // highlight station 2 here, while first 2 and second 3, or both 2, highlight station 2
            // through the else branch.
            if (beginStation > secondStation) {
                if (secondStation == station.getStationSequence()) {
                    // Each branch sets the background, the icon and all three text colours, so a
                    // recycled row never keeps another row's highlight.
                    holder.stationNumber.setBackground(ContextCompat.getDrawable(mContext, R.drawable.stationed));
                    holder.stationIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.close_direction));
                    holder.stationName.setTextColor(ContextCompat.getColor(mContext, R.color.notice_text_color));
                    holder.personNumber.setTextColor(ContextCompat.getColor(mContext, R.color.notice_text_color));
                    holder.stationName2.setTextColor(ContextCompat.getColor(mContext, R.color.notice_text_color));
                } else {
                    holder.stationNumber.setBackground(ContextCompat.getDrawable(mContext, R.drawable.stationing));
                    holder.stationIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.run_direction));
                    holder.stationName.setTextColor(ContextCompat.getColor(mContext, R.color.commuting_bus_normal_text_color));
                    holder.personNumber.setTextColor(ContextCompat.getColor(mContext, R.color.commuting_bus_normal_text_color));
                    holder.stationName2.setTextColor(ContextCompat.getColor(mContext, R.color.commuting_bus_normal_text_color));
                }
            } else {
                if (beginStation == station.getStationSequence()) {
                    holder.stationNumber.setBackground(ContextCompat.getDrawable(mContext, R.drawable.stationed));
                    holder.stationIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.close_direction));
                    holder.stationName.setTextColor(ContextCompat.getColor(mContext, R.color.notice_text_color));
                    holder.personNumber.setTextColor(ContextCompat.getColor(mContext, R.color.notice_text_color));
                    holder.stationName2.setTextColor(ContextCompat.getColor(mContext, R.color.notice_text_color));
                } else {
                    holder.stationNumber.setBackground(ContextCompat.getDrawable(mContext, R.drawable.stationing));
                    holder.stationIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.run_direction));
                    holder.stationName.setTextColor(ContextCompat.getColor(mContext, R.color.commuting_bus_normal_text_color));
                    holder.personNumber.setTextColor(ContextCompat.getColor(mContext, R.color.commuting_bus_normal_text_color));
                    holder.stationName2.setTextColor(ContextCompat.getColor(mContext, R.color.commuting_bus_normal_text_color));
                }
            }
        }
        // Only the last position hides the direction icon, and other rows show it again because
        // views are recycled.
        if (position == mStations.getDriverDistanceList().size() - 1) {
            holder.stationIcon.setVisibility(View.GONE);
        } else {
            holder.stationIcon.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView stationName;
        TextView stationName2;
        TextView stationNumber;
        TextView personNumber;
        ImageView stationIcon;
    }
}
