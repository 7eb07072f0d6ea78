/*
 * Shows a driver ranking list for the period given by dateType, with the current driver's own
 * rank, order count and cost total in a summary row. onCreateView inflates the layout and sets up
 * the pull-to-refresh list with an empty adapter; iniData then posts driverId and dateType and
 * fills the adapter and summary from the parsed RankListInfo. Pulling down or up does not refetch:
 * it schedules message 0 three seconds later, which pushes the last loaded result back into the
 * adapter and ends the refresh animation. The adapter's item callback stores the tapped list in
 * clickedData.
 */
package com.garretor.conveniencecardriver.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garretor.conveniencecardriver.R;
import com.garretor.conveniencecardriver.activities.BaseActivity;
import com.garretor.conveniencecardriver.adapter.RankListAdapter;
import com.garretor.conveniencecardriver.bean.RankInfo;
import com.garretor.conveniencecardriver.bean.RankListInfo;
import com.garretor.conveniencecardriver.dialog.WhiteSnowLoadingDialog;
import com.garretor.conveniencecardriver.net.ServerConnection;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Lint's check for fragments without a no-argument constructor is suppressed because dateType is
 * passed through the constructor rather than through arguments.
 */
@SuppressLint("ValidFragment")
public class RankListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>
        , AdapterView.OnItemClickListener, RankListAdapter.OnItemClickListener {

    public static final String TAG = RankListFragment.class.getSimpleName();
    private TextView mineRank;
    private TextView mineOrderCount;
    private TextView mineTotalCost;
    private PullToRefreshListView ranklist_listview;
    private List<RankListInfo> data = new ArrayList<>();
    private WhiteSnowLoadingDialog mdialog;
    private List<RankInfo> rankList;
    private RankListInfo rankListInfo;
    private RankListAdapter adapter;
    /**
     * Set once in the constructor and sent to the server as a string with every load.
     */
    private final int dateType;
    /**
     * The handler is built on the thread that creates the fragment, so handleMessage runs there
     * and can touch views; it handles only what == 0.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // rankListInfo stays null until the first load succeeds, so a refresh before
                    // then only stops the animation.
                    if (rankListInfo != null) {
                        adapter.updateRes(rankListInfo.getResult());
                    }
                    ranklist_listview.onRefreshComplete();
                    break;
            }

        }
    };
    private List<RankInfo> clickedData;

    public RankListFragment(int dateType) {
        this.dateType = dateType;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // layout is the field inherited from BaseFragment, and initView reads its child views from
        // it.
        layout = inflater.inflate(R.layout.ranklist_fragment, container, false);
        // The dialog must exist before iniData runs, because iniData shows it immediately.
        mdialog = new WhiteSnowLoadingDialog(getContext());
        initView();
        iniData();

        return layout;
    }

    private void initView() {
        mineRank = (TextView) layout.findViewById(R.id.mine_rank);
        mineOrderCount = (TextView) layout.findViewById(R.id.mine_ordercounts);
        mineTotalCost = (TextView) layout.findViewById(R.id.mine_totalcost);
        ranklist_listview = (PullToRefreshListView) layout
                .findViewById(R.id.orderListView);
        configPullToRefreshListView(ranklist_listview);
        // The adapter starts with no rows and this fragment as its item callback; updateRes
        // supplies the rows later.
        adapter = new RankListAdapter(getContext(), null, this);
        ranklist_listview.setAdapter(adapter);
        ranklist_listview.setOnRefreshListener(this);
        ranklist_listview.setOnItemClickListener(this);
    }

    private void iniData() {
        mdialog.show();
        RequestParams params = new RequestParams(ServerConnection.RankListUrl);
        params.addBodyParameter("driverId", BaseActivity.getDriverId(getContext()));
        params.addBodyParameter("dateType", String.valueOf(dateType));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e(TAG, "onSuccess: dfdfsdfdsfdsf" + result);
                mdialog.dismiss();
                Gson gson = new Gson();
                // The reply is parsed directly into RankListInfo without a TypeToken, so Gson
                // takes the list's element type from RankListInfo's own field declaration.
                rankListInfo = gson.fromJson(result, RankListInfo.class);
                rankList = rankListInfo.getResult();
                adapter.updateRes(rankList);
                // the last entry holds the current driver's own ranking when it is named "我"
                if (!rankList.isEmpty() && rankList.get(rankList.size() - 1).getDriverName().equals("我")) {
                    // Concatenating with an empty string produces a String, so the CharSequence
                    // overload of setText is used instead of the resource-id overload.
                    mineRank.setText("" + rankList.get(rankList.size() - 1).getNum());
                    mineOrderCount.setText("" + rankList.get(rankList.size() - 1).getOrderCount());
                    mineTotalCost.setText("" + rankList.get(rankList.size() - 1).getCostTotal());
                } else {
                    // These placeholders show when the list is empty or its last entry is not the
                    // driver's own row.
                    mineRank.setText("--");
                    mineOrderCount.setText("--");
                    mineTotalCost.setText("--");
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mdialog.dismiss();
                Toast.makeText(getContext(), "服务器连接异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // The dialog is also dismissed on cancel, so a cancelled request does not leave it
                // on screen.
                mdialog.dismiss();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void configPullToRefreshListView(PullToRefreshListView listView) {
        // BOTH enables pulling from the top and the bottom, so both OnRefreshListener2 callbacks
        // can fire; the two proxies below set labels separately for the header and the footer.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout topLayout = listView.getLoadingLayoutProxy(true, false);
        topLayout.setLastUpdatedLabel("刚刚");
        topLayout.setPullLabel("下拉可以刷新");
        topLayout.setRefreshingLabel("正在刷新...");
        topLayout.setReleaseLabel("释放可以刷新");

        ILoadingLayout footerLayout = listView.getLoadingLayoutProxy(false,
                true);
        footerLayout.setLastUpdatedLabel("刚刚");
        footerLayout.setPullLabel("上拉可以加载");
        footerLayout.setRefreshingLabel("正在加载...");
        footerLayout.setReleaseLabel("释放加载更多");
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // No new request is sent: after 3000 ms the handler reapplies the cached result and ends
        // the refresh, and pulling up does exactly the same.
        myHandler.sendEmptyMessageDelayed(0, 3000);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        myHandler.sendEmptyMessageDelayed(0, 3000);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This only logs the position; the adapter's own callback below is the one that stores
        // data.
        Log.e(TAG, "onItemClick: dfdfdfdf" + position);
    }

    @Override
    public void onItemClick(int position, List<RankInfo> data) {
        clickedData = data;
    }
}
