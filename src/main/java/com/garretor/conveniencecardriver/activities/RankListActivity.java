/*
 * Shows a ranking screen with three tabs on a ViewPager. initView builds the tab titles, getData
 * creates one RankListFragment for each index from 0 to 2, and the adapter pairs each fragment
 * with the title at the same position. The tab layout is bound to the pager, so tapping a tab and
 * swiping stay in step. The back label and the system back button both close the screen.
 */
package com.garretor.conveniencecardriver.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.garretor.conveniencecardriver.R;
import com.garretor.conveniencecardriver.adapter.FragmentViewpagerAdapter;
import com.garretor.conveniencecardriver.adapter.RankListAdapter;
import com.garretor.conveniencecardriver.fragment.RankListFragment;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜
 * 
 */
public class RankListActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = RankListActivity.class.getSimpleName();

	/**
	 * UI控件
	 */
	private TextView orderListBack;
	private RankListAdapter adapter;
	private PullToRefreshListView ranklist_listview;
	private TextView tv_now_month;
	private TextView tv_now_day;
	private TabLayout mTab;
	private ViewPager mViewPager;
	private FragmentViewpagerAdapter adapterfragment;
	private RankListFragment ranklistfragment;
	private List<Fragment> mData = new ArrayList<>();

	/**
	 * Message code 0 ends the pull-to-refresh animation on the list, and any other code is
	 * ignored.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 此处可以更新UI

			switch (msg.what) {
			// 刷新完成
			case 0:

				ranklist_listview.onRefreshComplete();
				break;

			default:

				break;
			}
		}
	};

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranklist);

		initView();
	};

	private void initView() {
		orderListBack = (TextView) findViewById(R.id.orderListBack);
		orderListBack.setOnClickListener(this);
		setTextViewTypeface(orderListBack);
		mTab = (TabLayout) findViewById(R.id.rTabLayout);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		mTab.setTabMode(TabLayout.MODE_FIXED);
		ArrayList<String> title = new ArrayList<>();
		title.add("上月");
		title.add("当月");
		title.add("当日");
		// Titles and fragments are matched by list position, so the three titles (last month, this
		// month, today) must stay in the same order as the indices 0, 1 and 2 given to
		// RankListFragment.
		adapterfragment = new FragmentViewpagerAdapter(getSupportFragmentManager(),getData(),title);
		mViewPager.setAdapter(adapterfragment);
		// With a limit of 3 and only three pages, every page stays alive once created, so
		// switching tabs does not rebuild a fragment.
		mViewPager.setOffscreenPageLimit(3);
		mTab.setupWithViewPager(mViewPager);
	}

	/**
	 * Adds to the mData field rather than to a fresh list, so each call adds three more fragments;
	 * initView calls it once, giving exactly three.
	 */
	private List<Fragment> getData() {
		for (int i = 0; i < 3; i++) {
			ranklistfragment = new RankListFragment(i);
			mData.add(ranklistfragment);
		}
		return mData;
	}

	/**
	 * 配置PullToRefreshListView的刷新效果
	 * 
	 * @param listView
	 */
	private void configPullToRefreshListView(PullToRefreshListView listView) {
		listView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		// The arguments (true, false) select only the start-side loading layout, so the labels set
		// below apply to it and not to the end-side layout.
		ILoadingLayout topLayout = listView.getLoadingLayoutProxy(true, false);
		topLayout.setLastUpdatedLabel("刚刚");
		topLayout.setPullLabel("下拉可以刷新");
		topLayout.setRefreshingLabel("正在刷新...");
		topLayout.setReleaseLabel("释放可以刷新");

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.orderListBack:
			finish();
			break;
		}

	}

}
