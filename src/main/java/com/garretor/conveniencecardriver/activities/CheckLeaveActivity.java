/*
 * Shows the logged-in driver's leave records in a pull-to-refresh list and lets the driver cancel
 * one of them. On start, and on each pull-down, setupView posts the driver id and fills the
 * adapter with the parsed records. A DOWN load replaces the rows and an UP load appends them.
 * Tapping a row stores its index and opens a reason dialog. Confirming it calls makeCancleLeave,
 * which posts the stored row's date and leave id with the typed reason, then reloads the list on
 * success.
 */
package com.garretor.conveniencecardriver.activities;

import com.garretor.conveniencecardriver.net.ServerConnection;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garretor.conveniencecardriver.R;
import com.garretor.conveniencecardriver.adapter.LeaveDetailAdapter;
import com.garretor.conveniencecardriver.bean.CancelLeave;
import com.garretor.conveniencecardriver.bean.CheckLeaveRecordList;
import com.garretor.conveniencecardriver.dialog.AddDriverHomeAddressDialog;
import com.garretor.conveniencecardriver.dialog.WhiteSnowLoadingDialog;
import com.garretor.conveniencecardriver.listeners.AddAddressListener;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The activity is its own listener for clicks, refresh gestures, list items and dialog buttons, so
 * the fields below carry state from one callback to the next.
 */
public class CheckLeaveActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, LeaveDetailAdapter.OnItemClickListener, AddAddressListener {

    private TextView back;
    private String TAG = CheckLeaveActivity.class.getSimpleName();
    private PullToRefreshListView mRefresh;
    private ListView listView;
    private LeaveDetailAdapter adapter;
    private int page = 1;
    /**
     * Reason dialog from the latest row tap; makeCancleLeave reads the cancel reason from it.
     */
    private AddDriverHomeAddressDialog dialog;
    private WhiteSnowLoadingDialog mdialog;
    /**
     * Row index saved by onItemClick, because the dialog callbacks do not get the row;
     * makeCancleLeave uses it to look up the record.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_leave);
        mdialog = new WhiteSnowLoadingDialog(this);
        intView();
    }

    private void intView() {
        back = (TextView) findViewById(R.id.reback);
        setTextViewTypeface(back);
        mRefresh = (PullToRefreshListView) findViewById(R.id.check_record);
        configPullToRefreshListView(mRefresh);
        mRefresh.setOnRefreshListener(this);
        back.setOnClickListener(this);
        listView = mRefresh.getRefreshableView();
        // The adapter starts with no data; the first setupView call below fills it.
        adapter = new LeaveDetailAdapter(this, null, this);
        listView.setAdapter(adapter);
        setupView(State.DOWN);
    }

    /**
     * 获取请假记录
     */
    private void setupView(final State state) {
        mdialog.show();
        RequestParams params = new RequestParams(ServerConnection.CheckLeaveRecord);
        // With no driver id nothing is sent and no callback will run, so the spinner and the pull
        // indicator are stopped here by hand, or both would stay on screen.
        if (getDriverId(this) == null) {
            mdialog.dismiss();
            mRefresh.onRefreshComplete();
            showToast("您还没有登录或网络请求失败");
        } else {
            params.addBodyParameter("driverId", getDriverId(this));
            x.http().post(params, new Callback.CommonCallback<String>() {

                private CheckLeaveRecordList checkLeaveRecordList;

                @Override
                public void onSuccess(String result) {
                    mdialog.dismiss();
                    Gson gson = new Gson();
                    checkLeaveRecordList = gson.fromJson(result, CheckLeaveRecordList.class);
                    // DOWN replaces the adapter's rows with this response; UP adds the response
                    // after the rows already shown.
                    switch (state) {
                        case DOWN:
                            adapter.update(checkLeaveRecordList.getResult());
                            break;
                        case UP:
                            adapter.addRes(checkLeaveRecordList.getResult());
                            break;
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    mdialog.dismiss();
                    showToast("网络请求错误");
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    mdialog.dismiss();
                }

                // xUtils calls onFinished after success, error or cancel, so a sent request stops
                // the refresh indicator whatever its outcome.
                @Override
                public void onFinished() {
                    mRefresh.onRefreshComplete();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reback:
                finish();
                break;
        }
    }

    enum State {
        DOWN, UP
    }

    private void configPullToRefreshListView(PullToRefreshListView listView) {
        // Only the top pull gesture is enabled, and the labels set below belong to that header.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // 下拉时的提示文字
        ILoadingLayout topLayout = listView.getLoadingLayoutProxy(true, false);
        topLayout.setLastUpdatedLabel("刚刚");
        topLayout.setPullLabel("下拉可以刷新");
        topLayout.setRefreshingLabel("正在刷新...");
        topLayout.setReleaseLabel("释放可以刷新");
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        Log.e(TAG, "onPullDownToRefresh: ");
        // A pull-down goes back to the first page and reloads with DOWN, which replaces the list.
        page = 1;
        setupView(State.DOWN);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        Log.e(TAG, "onPullUpToRefresh: ");
        page++;
        setupView(State.UP);
    }

    @Override
    public void onItemClick(int position) {
        this.position = position;
        dialog = new AddDriverHomeAddressDialog(this);
        dialog.show();
        // Binding the listener routes the dialog's confirm and cancel buttons to onSureAddAddress
        // and onCancelAddAddress below.
        dialog.bindListener(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitleAndHit("提示", "请输入您取消的原因...");
    }

    @Override
    public void onCancelAddAddress(AddDriverHomeAddressDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onSureAddAddress(AddDriverHomeAddressDialog dialog) {
        makeCancleLeave();
    }

    /**
     * 取消请假
     */
    private void makeCancleLeave() {
        mdialog.show();
        // The loading spinner shows while the reason dialog closes; the reason text is still read
        // from the same dialog object below.
        dialog.dismiss();
        RequestParams params = new RequestParams(ServerConnection.CancelLeaveUrl);
        if (getDriverId(this) == null) {
            mdialog.dismiss();
            showToast("您还没有登录或网络请求失败");
        } else {
            params.addBodyParameter("driverId", getDriverId(this));
            // The schedule date and leave id come from the row saved in position by the latest
            // onItemClick.
            params.addBodyParameter("leaveDate", adapter.getItem(position).getScheduleDate());
            params.addBodyParameter("cancelApplicationReasion", dialog.getAddressMessage());
            params.addBodyParameter("driverLeaveId", adapter.getItem(position).getDriverLeaveId());
            x.http().post(params, new Callback.CommonCallback<String>() {
                private CancelLeave cancelLeave;

                @Override
                public void onSuccess(String result) {
                    mdialog.dismiss();
                    Log.e(TAG, "onSuccess: dssfsdfs"+result);
                    Gson gson = new Gson();
                    cancelLeave = gson.fromJson(result, CancelLeave.class);
                    // On success the list reloads with DOWN, so the server's new state for the
                    // cancelled record replaces the old rows.
                    if (cancelLeave.isSuccess()) {
                        Toast.makeText(CheckLeaveActivity.this, "取消成功", Toast.LENGTH_SHORT).show();
                        setupView(State.DOWN);
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(CheckLeaveActivity.this, "取消失败", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    mdialog.dismiss();
                    showToast("网络请求错误");
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    mdialog.dismiss();
                }

                @Override
                public void onFinished() {

                }
            });
        }
    }
}
