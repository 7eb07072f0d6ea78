/*
 * Hosts the driver's main screen, a bottom bar of three tabs. Two tabs swap fragments inside the
 * contentRoot container, while the processing tab opens ProcessingActivity instead of showing a
 * fragment. onCreate binds the views, wires the listeners, and shows the listen-order tab first
 * through setCurrentFragment(0). Each fragment is built once, the first time its tab is chosen,
 * and after that it is only hidden or shown, so switching tabs keeps the fragment instances. To
 * exit, the back key must be pressed a second time within two seconds, and timeSpace records the
 * first press.
 */
package com.garretor.conveniencecardriver.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garretor.conveniencecardriver.R;
import com.garretor.conveniencecardriver.fragment.ListenOrderFragment;
import com.garretor.conveniencecardriver.fragment.MineFragment;
import com.garretor.conveniencecardriver.utils.AppManager;

public class MainActivity extends BaseActivity implements OnClickListener,OnTouchListener{

	private FrameLayout listenOrder;
	private ImageView listenOrderIv;
	private TextView listenOrderTv;
	private FrameLayout processing;
	private FrameLayout mine;
	private ImageView mineIv;
	private TextView mineTv;
	private TextView processingTv;
	private FragmentManager fm;
	/**
	 * Created lazily by setCurrentFragment and kept for the activity's life. Null means that tab
	 * has never been opened, which hideAllFragment checks before hiding.
	 */
	private Fragment mineFragment,listenOrderFragment;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
	 * the first press always shows the toast.
	 */
	private long timeSpace;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initViews();
		initEvent();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls return the newest intent, not
		// the one the activity was first created with.
		setIntent(intent);
	}
	
	private void initEvent() {
		listenOrder.setOnClickListener(this);
		processing.setOnClickListener(this);
		mine.setOnClickListener(this);
		// The processing tab also gets a touch listener that tints its label while pressed.
		// onTouch returns false, so the click listener still fires and opens ProcessingActivity.
		processing.setOnTouchListener(this);
	}

	private void initViews() {
		processingTv = (TextView) this.findViewById(R.id.processingTv);
		listenOrder = (FrameLayout) this.findViewById(R.id.listenOrder);
		listenOrderIv = (ImageView) this.findViewById(R.id.listenOrderIv);
		listenOrderTv = (TextView) this.findViewById(R.id.listenOrderTv);
		processing = (FrameLayout) this.findViewById(R.id.processing);
		mine = (FrameLayout) this.findViewById(R.id.mine);
		mineIv = (ImageView) this.findViewById(R.id.mineIv);
		mineTv = (TextView) this.findViewById(R.id.mineTv);
		fm = this.getSupportFragmentManager();
		setCurrentFragment(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.listenOrder:
			setCurrentFragment(0);
			break;
		case R.id.processing:
			Intent intent=new Intent();
			intent.setClass(MainActivity.this, ProcessingActivity.class);
			startActivity(intent);
			break;
		case R.id.mine:
			setCurrentFragment(1);
			break;
		}

	}

	/**
	 * Runs one transaction per switch. Every existing fragment is hidden first, then the chosen
	 * one is added on first use or shown, so only that tab's fragment is visible after commit.
	 * Index 0 is listen order and 1 is mine.
	 */
	private void setCurrentFragment(int index) {
		FragmentTransaction transaction = fm.beginTransaction();
		hideAllFragment(transaction);

		switch (index) {
		case 0:
			setCurrentTabBackground(0);
			if (listenOrderFragment == null) {
				listenOrderFragment = new ListenOrderFragment();
				transaction.add(R.id.contentRoot, listenOrderFragment);
			} else {
				transaction.show(listenOrderFragment);
			}
			break;
		case 1:
			setCurrentTabBackground(1);
			if (mineFragment == null) {
				mineFragment = new MineFragment();
				transaction.add(R.id.contentRoot, mineFragment);
			} else {
				transaction.show(mineFragment);
			}
			break;
		case 2:
			startActivity(new Intent(this,ProcessingActivity.class));
			break;
		}
		transaction.commit();

	}

	/**
	 * Resets both icon tabs to their normal icon, white background and black text, then highlights
	 * only the chosen one with its pressed icon, bg_yun and actionBarColor. A flag other than 0 or
	 * 1 leaves both tabs reset.
	 */
	private void setCurrentTabBackground(int flag) {
		resetAllTabBackground();
		switch (flag) {
		case 0:
			listenOrderIv.setImageDrawable(getResources().getDrawable(R.drawable.icon_listen_order_pressed));
			listenOrderIv.setBackgroundResource(R.drawable.bg_yun);
			listenOrderTv.setTextColor(getResources().getColor(R.color.actionBarColor));
			break;
		case 1:
			mineIv.setImageDrawable(getResources().getDrawable(R.drawable.icon_mine_pressed));
			mineIv.setBackgroundResource(R.drawable.bg_yun);
			mineTv.setTextColor(getResources().getColor(R.color.actionBarColor));
			break;
		}
	}

	/**
	 * 隐藏所有Fragment
	 */
	private void hideAllFragment(FragmentTransaction transaction) {
		if (null != listenOrderFragment)
			transaction.hide(listenOrderFragment);
		if (null != mineFragment)
			transaction.hide(mineFragment);
	}

	/**
	 * 重置所有textView的选中状态
	 */
	private void resetAllTabBackground() {
		listenOrderIv.setImageDrawable(getResources().getDrawable(R.drawable.icon_listen_order_normal));
		listenOrderIv.setBackgroundColor(Color.WHITE);
		listenOrderTv.setTextColor(android.graphics.Color.BLACK);
		
		mineIv.setImageDrawable(getResources().getDrawable(R.drawable.icon_mine_normal));
		mineIv.setBackgroundColor(Color.WHITE);
		mineTv.setTextColor(android.graphics.Color.BLACK);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Example: a press at t=10000 ms with timeSpace 0 gives a difference of 10000, so the
			// toast shows and timeSpace becomes 10000. A second press at 11500 gives 1500 and goes
			// to AppManager's AppExit.
			if (System.currentTimeMillis() - timeSpace > 2000) {
				timeSpace = System.currentTimeMillis();
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			} else {
				AppManager.getAppManager().AppExit(this);
			}
			// Back is consumed in both branches, so the default back handling never runs.
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}

	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A press tints the processing label with actionBarColor and release sets it back to
		// black.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (v.getId() == R.id.processing) {
				processingTv.setTextColor(getResources().getColor(R.color.actionBarColor));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (v.getId() == R.id.processing) {
				processingTv.setTextColor(getResources().getColor(R.color.black));
			}
			break;
		}
		return false;
	}
}
