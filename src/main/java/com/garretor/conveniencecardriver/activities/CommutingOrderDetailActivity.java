/*
 * Shows a driver's commuting-bus order and lets the driver start or end that service. On creation
 * the screen posts the driver id to fetch the order; the reply fills the labels, picks whether the
 * start or the end button is visible, and stores the order id in scheduledBusOrderId. That id is
 * then posted to fetch a per-station distance list, which feeds the horizontal station list and
 * the next-station labels. The start and end buttons post the same id and switch button visibility
 * when the server reports success. Each request shows the shared loading dialog and dismisses it
 * in its success or error callback.
 */
package com.garretor.conveniencecardriver.activities;

import com.garretor.conveniencecardriver.net.ServerConnection;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garretor.conveniencecardriver.R;
import com.garretor.conveniencecardriver.adapter.HorizontalListViewAdapter;
import com.garretor.conveniencecardriver.bean.CommutingBusMessage;
import com.garretor.conveniencecardriver.bean.CommutingOrder;
import com.garretor.conveniencecardriver.bean.CommutingOrderMessage;
import com.garretor.conveniencecardriver.bean.QueryResult;
import com.garretor.conveniencecardriver.dialog.WhiteSnowLoadingDialog;
import com.garretor.conveniencecardriver.views.HorizontalListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CommutingOrderDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView lmBack;
    private TextView commutingBusBegin, commutingBusEnd, lineName, personInChargeName, personInChargePhone, operateTime,
            numberTotalSeat, nextStationName, allDistance, nextTime, nextDistance, boodedPersonNumber;
    /**
     * One dialog instance is shared by all four requests; each request shows it, and the first
     * callback to dismiss it hides it for all of them.
     */
    private WhiteSnowLoadingDialog dialog;
    /**
     * Starts as an empty message so the adapter has data before any reply arrives; it is replaced
     * wholesale when the station reply comes in.
     */
    private CommutingBusMessage mStations;
    private HorizontalListView mHorizontalListView;
    private HorizontalListViewAdapter mHorizontalListViewAdapter;
    /**
     * Stays null until parseCommutingBusMes reads a successful order reply; the distance query and
     * both service buttons send whatever it holds at that moment.
     */
    private String scheduledBusOrderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commuting_order_detail);
        initView();
    }

    private void initView() {
        lmBack = (ImageView) findViewById(R.id.lm_back);

        commutingBusBegin = (TextView) findViewById(R.id.commuting_bus_begin);
        commutingBusEnd = (TextView) findViewById(R.id.commuting_bus_end);
        lineName = (TextView) findViewById(R.id.line_name);
        personInChargeName = (TextView) findViewById(R.id.person_in_charge_name);
        personInChargePhone = (TextView) findViewById(R.id.person_in_charge_phone);
        operateTime = (TextView) findViewById(R.id.operate_time);
        numberTotalSeat = (TextView) findViewById(R.id.number_total_seat);
        nextStationName = (TextView) findViewById(R.id.next_station_name);
        allDistance = (TextView) findViewById(R.id.all_distance);
        nextTime = (TextView) findViewById(R.id.next_time);
        nextDistance = (TextView) findViewById(R.id.next_distance);
        boodedPersonNumber = (TextView) findViewById(R.id.booded_person_number);
        dialog = new WhiteSnowLoadingDialog(this);

        // 站点列表
        mStations = new CommutingBusMessage();
        mHorizontalListView = (HorizontalListView) findViewById(R.id.station_lists);
        mHorizontalListViewAdapter = new HorizontalListViewAdapter(this, mStations);
        mHorizontalListView.setAdapter(mHorizontalListViewAdapter);

        // Only these four views are clickable, and onClick dispatches on their ids.
        lmBack.setOnClickListener(this);
        commutingBusBegin.setOnClickListener(this);
        commutingBusEnd.setOnClickListener(this);
        personInChargePhone.setOnClickListener(this);

        // Starting the first request here means loading begins as soon as onCreate runs.
        getCommutingBusOrder();
    }

    /**
     * Posts the driver id with the stored cookie as a header. On success it hands the raw body to
     * parseCommutingBusMes; on error it only toasts, which leaves the labels at their layout
     * defaults and scheduledBusOrderId unset.
     */
    private void getCommutingBusOrder() {
        dialog.show();
        RequestParams params = new RequestParams(ServerConnection.getCommutingBusOrder);
        params.addHeader("cookie", getCookieInfo(this));
        params.addBodyParameter("driverId", getDriverId(this));
        Log.v("params", params.toString());
        x.http().post(params, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (dialog != null && dialog.isShowing()) {
                    // Dismissed before parsing because the parse step can start the distance
                    // request, which shows the same dialog again.
                    dialog.dismiss();
                }
                Log.v("commutingBus", result);
                parseCommutingBusMes(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Log.v("exception", ex.toString());
                Toast.makeText(CommutingOrderDetailActivity.this, "服务器连接异常22", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void parseCommutingBusMes(String json) {
        Log.v("orderJson", json);
        // The anonymous TypeToken subclass keeps the generic argument, so Gson builds a
        // QueryResult holding a CommutingOrderMessage rather than a raw map.
        QueryResult<CommutingOrderMessage> result = new Gson().fromJson(json, new TypeToken<QueryResult<CommutingOrderMessage>>() {
        }.getType());
        // A successful reply with a null result falls to the else branch and toasts the exception
        // message.
        if (result.isSuccess() && result.getResult() != null) {
            CommutingOrder order = result.getResult().getBusOrder();
            scheduledBusOrderId = order.getScheduledBusOrderId();
            lineName.setText(order.getItineraryName());
            personInChargeName.setText(order.getPersonInCharge());
            personInChargePhone.setText(order.getPhone());
            // Joins the departure and arrival times into one label, with fixed prefixes and a dot
            // between them.
            operateTime.setText("首" + order.getDepartureTime() + ".末" + order.getArrivalTime());
            numberTotalSeat.setText("总共" + order.getMaxPassengerNumber() + "座");
            // Appending an empty string turns the value into text; passing a bare int would select
            // setText's resource-id overload.
            boodedPersonNumber.setText(order.getRealPassengerNumber() + "");
            allDistance.setText(order.getMileage() + "");
            // Order state SBO0005 shows only the end button; any other state, including null,
            // shows only the start button.
            if ("SBO0005".equals(order.getOrderState())) {
                commutingBusBegin.setVisibility(View.GONE);
                commutingBusEnd.setVisibility(View.VISIBLE);
            } else {
                commutingBusBegin.setVisibility(View.VISIBLE);
                commutingBusEnd.setVisibility(View.GONE);
            }
            // Chained here, after scheduledBusOrderId is set, because the distance request posts
            // that id.
            getDistanceWithDriverAndStation();
        } else {
            Toast.makeText(this, result.getExceptionMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the stored order id; on error the station list keeps its empty placeholder data.
     */
    private void getDistanceWithDriverAndStation() {
        dialog.show();
        RequestParams params = new RequestParams(ServerConnection.getDistanceWithDriverAndStation);
        params.addHeader("cookie", getCookieInfo(this));
        params.addBodyParameter("scheduledBusOrderId", scheduledBusOrderId);
        Log.v("params", params.toString());
        x.http().post(params, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Log.v("Station", result);
                parseDistanceWithDriverAndStation(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Log.v("exception", ex.toString());
                Toast.makeText(CommutingOrderDetailActivity.this, "服务器连接异常11", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void parseDistanceWithDriverAndStation(String json) {
        Log.v("orderJson", json);
        QueryResult<CommutingBusMessage> result = new Gson().fromJson(json, new TypeToken<QueryResult<CommutingBusMessage>>() {
        }.getType());
        // A success with a null result, a null list or an empty list only toasts a no-data
        // message, and the old adapter and labels stay.
        if (result.isSuccess()) {
            if (result.getResult() != null && result.getResult().getDriverDistanceList() != null &&
                    result.getResult().getDriverDistanceList().size() > 0) {
                mStations = result.getResult();
                // A new adapter is built around the new message object instead of updating the old
                // one, since the old adapter still holds the placeholder mStations.
                mHorizontalListViewAdapter = new HorizontalListViewAdapter(this, mStations);
                mHorizontalListView.setAdapter(mHorizontalListViewAdapter);
                // Finds the list entry whose station sequence equals that of
                // getSortDriverSecondStation and shows it as the next stop. If several entries
                // match, the last one sets the labels; if none match, the labels keep their
                // previous text.
                for (int i = 0; i < mStations.getDriverDistanceList().size(); i++) {
                    if (mStations.getSortDriverSecondStation().getStationSequence() == mStations.getDriverDistanceList().get(i).getStationSequence()) {
                        Log.v("stationIndex", i + "");
                        nextStationName.setText("下一站 . " + mStations.getDriverDistanceList().get(i).getStationName());
                        // Divides by 60 here and by 1000 below, then rounds up. With floating
                        // getter values, a duration of 90.0 gives 1.5 and shows 2, and a distance
                        // of 2300.0 gives 2.3 and shows 3.
                        nextTime.setText(((int)(Math.ceil(mStations.getDriverDistanceList().get(i).getDuration() / 60))) + "");
                        nextDistance.setText(((int)(Math.ceil(mStations.getDriverDistanceList().get(i).getDistance() / 1000))) + "");
                    }
                }
            } else {
                Toast.makeText(this, "暂无数据", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, result.getExceptionMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Begin and end send the current scheduledBusOrderId, so they act on whichever order the
        // last successful reply loaded.
        switch (v.getId()) {
            case R.id.lm_back:
                finish();
                break;
            case R.id.commuting_bus_begin:
                setCommutingBusBegin(scheduledBusOrderId);
                break;
            case R.id.commuting_bus_end:
                setCommutingBusEnd(scheduledBusOrderId);
                break;
            case R.id.person_in_charge_phone:
                // ACTION_DIAL opens the dialer with the number filled in without placing the call.
                // The number is read back from the label, so it is whatever text the order reply
                // put there.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + personInChargePhone.getText().toString())));
                break;
            default:
                break;
        }
    }

    /**
     * Asks the server to start service for the given order; only the success flag of the
     * QueryResult reply decides the outcome.
     */
    private void setCommutingBusBegin(String scheduledBusOrderId) {
        dialog.show();
        RequestParams params = new RequestParams(ServerConnection.setCommutingBusBegin);
        params.addHeader("cookie", getCookieInfo(this));
        params.addBodyParameter("scheduledBusOrderId", scheduledBusOrderId);
        x.http().post(params, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.v("result", result);
                dialog.dismiss();
                QueryResult<Boolean> info = new Gson().fromJson(result, new TypeToken<QueryResult<Boolean>>() {
                }.getType());
                if (info.isSuccess()) {
                    Toast.makeText(CommutingOrderDetailActivity.this, "服务开始成功!", Toast.LENGTH_SHORT).show();
                    // After a successful start only the end button remains, which matches the
                    // state-based layout set in parseCommutingBusMes.
                    commutingBusBegin.setVisibility(View.GONE);
                    commutingBusEnd.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(CommutingOrderDetailActivity.this, info.getExceptionMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.v("ex", ex.toString());
                dialog.dismiss();
                Toast.makeText(CommutingOrderDetailActivity.this, "服务器连接异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Uses the same request shape as setCommutingBusBegin but posts to the end endpoint.
     */
    private void setCommutingBusEnd(String scheduledBusOrderId) {
        dialog.show();
        RequestParams params = new RequestParams(ServerConnection.setCommutingBusEnd);
        params.addHeader("cookie", getCookieInfo(this));
        params.addBodyParameter("scheduledBusOrderId", scheduledBusOrderId);
        x.http().post(params, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.v("result", result);
                dialog.dismiss();
                QueryResult<Boolean> info = new Gson().fromJson(result, new TypeToken<QueryResult<Boolean>>() {
                }.getType());
                if (info.isSuccess()) {
                    // Both buttons hide after a successful end, so the screen offers neither
                    // action afterwards.
                    commutingBusBegin.setVisibility(View.GONE);
                    commutingBusEnd.setVisibility(View.GONE);
                    Toast.makeText(CommutingOrderDetailActivity.this, "结束服务成功!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(CommutingOrderDetailActivity.this, info.getExceptionMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                Log.v("ex", ex.toString());
                Toast.makeText(CommutingOrderDetailActivity.this, "服务器连接异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
