/*
 * Shows the driver's profile screen. It loads the driver's name, number and state code from the
 * server and displays the work-state buttons that match that code. It also opens other screens
 * from icon taps. onCreateView binds the views, sets the click listeners, then creates the loading
 * dialog and posts the driver-info request; Gson parses the reply into a QueryResult, which drives
 * refreshViewData. Each of the four state buttons posts the driver id with the stored cookie to
 * its own endpoint, and on a successful reply the matching parse method switches which buttons are
 * visible. A successful start-work call starts UploadLocationService and a successful end-work
 * call stops it; both use the Context kept from onAttach.
 */
package com.garretor.conveniencecardriver.fragment;

import com.garretor.conveniencecardriver.net.ServerConnection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garretor.conveniencecardriver.R;
import com.garretor.conveniencecardriver.activities.BaseActivity;
import com.garretor.conveniencecardriver.activities.CommutingBusOrderListActivity;
import com.garretor.conveniencecardriver.activities.OrderDutyAcivity;
import com.garretor.conveniencecardriver.activities.OrderListActivity;
import com.garretor.conveniencecardriver.activities.RankListActivity;
import com.garretor.conveniencecardriver.activities.RechargeActivity;
import com.garretor.conveniencecardriver.activities.SettingActivity;
import com.garretor.conveniencecardriver.bean.DriverInfo;
import com.garretor.conveniencecardriver.bean.QueryResult;
import com.garretor.conveniencecardriver.constants.AppConstans;
import com.garretor.conveniencecardriver.dialog.WhiteSnowLoadingDialog;
import com.garretor.conveniencecardriver.service.UploadLocationService;
import com.garretor.conveniencecardriver.utils.CodeUtils;
import com.garretor.conveniencecardriver.views.CircleImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The fragment is the single click listener for every icon and state button, and onClick tells
 * them apart by view id.
 */
public class MineFragment extends Fragment implements View.OnClickListener {

    /**
     * These icons each open another screen; initViews binds them and initEvent routes them to
     * onClick.
     */
    private ImageView driverHistoryOrder, driverRecharge,
            driverAppointmentOrder, driverSetting,commutingBusHistoryOrder, rankList, orderDuty;

    /**
     * The last four are tappable texts whose visibility refreshViewData and the four parse methods
     * switch together, so the visible set reflects the last driver state the fragment learned.
     */
    private TextView deiverName, deiverNumber, driverStatus, go_rest, stop_rest, off_work;

    private CircleImageView driverHeaderImage;

    /**
     * Holds the activity passed to onAttach, and is used later for toasts, starting activities and
     * starting or stopping the location service.
     */
    private Context context;

    /**
     * initData creates this dialog before any click can reach onClick; each request shows this one
     * instance and dismisses it in onSuccess or onError.
     */
    private WhiteSnowLoadingDialog dialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_mine_layout, container, false);
        // The order matters: initViews must fill the fields before initEvent sets listeners on
        // them, and initData runs last so the views exist when the driver-info reply reaches
        // refreshViewData.
        initViews(view);
        initEvent();
        initData();
        return view;
    }

    private void initData() {
        dialog = new WhiteSnowLoadingDialog(getActivity());
        // The driver id is read through BaseActivity using the host activity, and the same lookup
        // supplies driverId for every state request in onClick.
        getDriverInfo(BaseActivity.getDriverId(getActivity()));
    }

    private void getDriverInfo(String driverId) {
        // This call needs no null check, because initData assigns dialog on the line just before
        // it calls this method.
        dialog.show();
        RequestParams params = new RequestParams(ServerConnection.getDriverInfoAction);
        params.addBodyParameter("driverId",driverId);
        params.addHeader("cookie",BaseActivity.getCookieInfo(getActivity()));
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                if (dialog != null){
                    dialog.dismiss();
                }
                // The dialog is dismissed before parsing, so it closes whether or not the reply
                // reports success.
                parseDriverInfo(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The error toast sits inside the null check, so it appears only when a dialog
                // exists; initData always creates one before this request.
                if (dialog != null){
                    dialog.dismiss();
                    Toast.makeText(context, "连接服务器异常...", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    protected void parseDriverInfo(String info) {
        Gson gson = new Gson();
        // Gson needs an anonymous TypeToken subclass to keep the generic argument DriverInfo; with
        // a plain class literal, erasure would leave result as a generic map.
        QueryResult<DriverInfo> result = gson.fromJson(info, new TypeToken<QueryResult<DriverInfo>>(){}.getType());
        // When the query fails, the views keep their inflated state and no message is shown.
        if (result.isSuccess()){
            refreshViewData(result.getResult());
        }
    }

    /**
     * Maps the server's state code to a button set. DS00001 shows driverStatus. The six grouped
     * codes show go_rest and off_work. DS00007 shows stop_rest and off_work. Any other code leaves
     * visibility unchanged.
     */
    private void refreshViewData(DriverInfo driverInfo) {

        deiverName.setText(driverInfo.getDriverName());
        deiverNumber.setText(driverInfo.getDriverNo());

        String driverState = driverInfo.getDriverState();
        // driverState must be non-null, because switching on a null String throws
        // NullPointerException.
        switch (driverState) {
            case "DS00001":
                // This case does not set stop_rest, so it keeps whatever visibility the layout or
                // an earlier call gave it.
                go_rest.setVisibility(View.GONE);
                off_work.setVisibility(View.GONE);
                driverStatus.setVisibility(View.VISIBLE);
                break;
            case "DS00002":
            case "DS00003":
            case "DS00004":
            case "DS00005":
            case "DS00006":
            case "OS00008":
                // This is the same visibility set that a successful start-work or stop-rest call
                // produces.
                driverStatus.setVisibility(View.GONE);
                go_rest.setVisibility(View.VISIBLE);
                stop_rest.setVisibility(View.GONE);
                off_work.setVisibility(View.VISIBLE);
                break;
            case "DS00007":
                // This is the same set that a successful go-rest call produces.
                driverStatus.setVisibility(View.GONE);
                go_rest.setVisibility(View.GONE);
                stop_rest.setVisibility(View.VISIBLE);
                off_work.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Every control shares this fragment as its listener, so a new control needs both a line here
     * and a matching case in onClick.
     */
    private void initEvent() {

        driverHistoryOrder.setOnClickListener(this);
        driverRecharge.setOnClickListener(this);
        driverAppointmentOrder.setOnClickListener(this);
        driverSetting.setOnClickListener(this);
        driverStatus.setOnClickListener(this);
        go_rest.setOnClickListener(this);
        stop_rest.setOnClickListener(this);
        off_work.setOnClickListener(this);
        commutingBusHistoryOrder.setOnClickListener(this);
        rankList.setOnClickListener(this);
        orderDuty.setOnClickListener(this);

    }

    /**
     * The ids must exist in fragment_mine_layout. Otherwise findViewById returns null, and
     * initEvent then throws when it calls setOnClickListener.
     */
    private void initViews(View view) {
        commutingBusHistoryOrder = (ImageView) view.findViewById(R.id.commuting_bus_history_order);
        driverHeaderImage = (CircleImageView) view
                .findViewById(R.id.driverHeaderImage);
        deiverNumber = (TextView) view.findViewById(R.id.deiverNumber);
        deiverName = (TextView) view.findViewById(R.id.deiverName);
        driverStatus = (TextView) view.findViewById(R.id.driverStatus);
        go_rest = (TextView) view.findViewById(R.id.go_rest);
        stop_rest = (TextView) view.findViewById(R.id.stop_rest);
        off_work = (TextView) view.findViewById(R.id.off_work);
        driverHistoryOrder = (ImageView) view.findViewById(R.id.driverHistoryOrder);
        driverRecharge = (ImageView) view.findViewById(R.id.driverRecharge);
        driverAppointmentOrder = (ImageView) view.findViewById(R.id.driverAppointmentOrder);
        driverSetting = (ImageView) view.findViewById(R.id.driverSetting);
        rankList = (ImageView) view.findViewById(R.id.mine_rank_list);
        orderDuty = (ImageView) view.findViewById(R.id.mine_order_duty);
    }

    @Override
    public void onClick(View v) {
        // Only the navigation cases that add an extra or build the Intent from getActivity()
        // assign this variable.
        Intent intent;
        switch (v.getId()) {
            // The four state cases share one pattern: build params for that endpoint, attach the
            // cookie header and driverId, and pass them to a helper that shows the dialog and
            // posts.
            case R.id.driverStatus:
                RequestParams startWorkParams = new RequestParams(ServerConnection.employeeStartWorkAction);
                startWorkParams.addHeader("cookie",BaseActivity.getCookieInfo(getActivity()));
                startWorkParams.addBodyParameter("driverId",BaseActivity.getDriverId(getActivity()));
                getEmployeeStartWorkAction(startWorkParams);
                break;
            case R.id.off_work:
                RequestParams stopWorkParams = new RequestParams(ServerConnection.employeeStopWorkAction);
                stopWorkParams.addHeader("cookie",BaseActivity.getCookieInfo(getActivity()));
                stopWorkParams.addBodyParameter("driverId",BaseActivity.getDriverId(getActivity()));
                getEmployeeEndWorkAction(stopWorkParams);
                break;
            case R.id.go_rest:
                RequestParams toRestParams = new RequestParams(ServerConnection.toRestAction);
                toRestParams.addHeader("cookie",BaseActivity.getCookieInfo(getActivity()));
                toRestParams.addBodyParameter("driverId",BaseActivity.getDriverId(getActivity()));
                toRest(toRestParams);
                break;
            case R.id.stop_rest:
                RequestParams stopRestParams = new RequestParams(ServerConnection.stopRestAction);
                stopRestParams.addHeader("cookie",BaseActivity.getCookieInfo(getActivity()));
                stopRestParams.addBodyParameter("driverId",BaseActivity.getDriverId(getActivity()));
                stopRest(stopRestParams);
                break;
            case R.id.driverHistoryOrder:
                intent = new Intent(getActivity(),OrderListActivity.class);
                // One activity serves both order lists, and the orderType value from AppConstans
                // selects which one: the immediate list here, the appointment list below.
                intent.putExtra("orderType", AppConstans.ImmediatelyOrderType);
                startActivity(intent);
                break;
            case R.id.commuting_bus_history_order:
                // This uses the stored context rather than getActivity(); both refer to the host
                // activity while the fragment is attached.
                startActivity(new Intent(context, CommutingBusOrderListActivity.class));
                break;
            case R.id.driverAppointmentOrder:
                intent = new Intent(getActivity(),OrderListActivity.class);
                intent.putExtra("orderType", AppConstans.AppointmentOrderType);
                startActivity(intent);
                break;
            case R.id.driverRecharge:
                intent = new Intent(getActivity(), RechargeActivity.class);
                startActivity(intent);
                break;
            case R.id.driverSetting:
                intent = new Intent(getActivity(),SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_rank_list:
                startActivity(new Intent(context, RankListActivity.class));
                break;
            case R.id.mine_order_duty:
                startActivity(new Intent(context, OrderDutyAcivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * The four request helpers differ only in the parse method they call on success. Each shows
     * the dialog and posts the request, dismisses the dialog on success or error, and shows a
     * connection-error toast on error.
     */
    private void stopRest(RequestParams params) {
        if (dialog != null){
            dialog.show();
        }
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                if (dialog != null){
                    dialog.dismiss();
                }

                parseStopRestkResult(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (dialog != null){
                    dialog.dismiss();
                }
                Toast.makeText(context,"服务器连接异常",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * On success, go_rest and off_work are shown, the same set as after start-work. On failure,
     * CodeUtils turns the server's exception code into a readable message.
     */
    protected void parseStopRestkResult(String result) {
        Gson gson = new Gson();
        QueryResult<String> info = gson.fromJson(result, new TypeToken<QueryResult<String>>(){}.getType());
        if (info.isSuccess()){
            driverStatus.setVisibility(View.GONE);
            go_rest.setVisibility(View.VISIBLE);
            stop_rest.setVisibility(View.GONE);
            off_work.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(context, CodeUtils.getMessageWithCode(context, info.getExceptionMessage()), Toast.LENGTH_SHORT).show();
        }

    }

    private void toRest(RequestParams params) {
        if (dialog != null){
            dialog.show();
        }
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                if (dialog != null){
                    dialog.dismiss();
                }

                parseToRestkResult(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (dialog != null){
                    dialog.dismiss();
                }
                Toast.makeText(context,"服务器连接异常",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * On success, only stop_rest and off_work stay visible, the same set refreshViewData uses for
     * DS00007.
     */
    protected void parseToRestkResult(String result) {
        Gson gson = new Gson();
        QueryResult<String> info = gson.fromJson(result, new TypeToken<QueryResult<String>>(){}.getType());
        if (info.isSuccess()){
            driverStatus.setVisibility(View.GONE);
            go_rest.setVisibility(View.GONE);
            stop_rest.setVisibility(View.VISIBLE);
            off_work.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(context, CodeUtils.getMessageWithCode(context, info.getExceptionMessage()), Toast.LENGTH_SHORT).show();
        }
    }

    private void getEmployeeStartWorkAction(RequestParams params) {
        if (dialog != null){
            dialog.show();
        }
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                if (dialog != null){
                    dialog.dismiss();
                }

                parseEmployeeStartWorkResult(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (dialog != null){
                    dialog.dismiss();
                }
                Toast.makeText(context,"服务器连接异常",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Besides setting the working button set, success starts UploadLocationService. This is the
     * only place in the fragment that starts it, so refreshViewData does not start it for a driver
     * who is already working when the screen loads.
     */
    protected void parseEmployeeStartWorkResult(String result) {
        Gson gson = new Gson();
        QueryResult<String> info = gson.fromJson(result, new TypeToken<QueryResult<String>>(){}.getType());
        if (info.isSuccess()){
            driverStatus.setVisibility(View.GONE);
            go_rest.setVisibility(View.VISIBLE);
            stop_rest.setVisibility(View.GONE);
            off_work.setVisibility(View.VISIBLE);
            Intent intent = new Intent(context, UploadLocationService.class);
            context.startService(intent);
        } else {
            Toast.makeText(context, CodeUtils.getMessageWithCode(context, info.getExceptionMessage()), Toast.LENGTH_SHORT).show();
        }
    }

    private void getEmployeeEndWorkAction(RequestParams params) {
        if (dialog != null){
            dialog.show();
        }
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                if (dialog != null){
                    dialog.dismiss();
                }

                parseEmployeeEndWorkResult(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (dialog != null){
                    dialog.dismiss();
                }
                Toast.makeText(context,"服务器连接异常",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Success returns to the single driverStatus button, as for DS00001, and stops
     * UploadLocationService; stopService on a service that is not running does nothing.
     */
    protected void parseEmployeeEndWorkResult(String result) {
        Gson gson = new Gson();
        QueryResult<String> info = gson.fromJson(result, new TypeToken<QueryResult<String>>(){}.getType());
        if (info.isSuccess()){
            driverStatus.setVisibility(View.VISIBLE);
            go_rest.setVisibility(View.GONE);
            stop_rest.setVisibility(View.GONE);
            off_work.setVisibility(View.GONE);
            Intent intent = new Intent(context,UploadLocationService.class);
            context.stopService(intent);
        } else {
            Toast.makeText(context, CodeUtils.getMessageWithCode(context, info.getExceptionMessage()), Toast.LENGTH_SHORT).show();
        }
    }
}
