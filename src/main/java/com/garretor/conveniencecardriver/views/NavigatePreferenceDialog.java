/*
 * A dialog listing the route-plan preferences in the static dates table, sized to 80% of the
 * screen width and 60% of its height minus 80 pixels, centered. Tapping a row passes this dialog
 * and that row's code to the NavigatePreferenceListener; cancel only dismisses. The listener is
 * called without a null check, so setNavigateListenr must run before a row can be tapped.
 */
package com.garretor.conveniencecardriver.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garretor.conveniencecardriver.R;
import com.garretor.conveniencecardriver.listeners.NavigatePreferenceListener;

public class NavigatePreferenceDialog extends Dialog {

	private Button cancel;
	private ListView listView;
	private Context context;
	private NavigatePreferenceListener listener;

	public NavigatePreferenceDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	public void setNavigateListenr(NavigatePreferenceListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Pairs a string resource id shown as the row text with the preference code handed to the
	 * listener.
	 */
	private static class NavigatePreferenceDateInfo {
		public final int title;
		public final int code;
		public NavigatePreferenceDateInfo(int title, int code)
		{
			this.title = title;
			this.code = code;
		}
	}
	// route plan preference codes passed to the listener
	private static final NavigatePreferenceDateInfo[] dates = new NavigatePreferenceDateInfo[]{
		new NavigatePreferenceDateInfo(R.string.ROUTE_PLAN_MOD_AVOID_TAFFICJAM ,  16),
		new NavigatePreferenceDateInfo(R.string.ROUTE_PLAN_MOD_MIN_DIST        ,  4),
		new NavigatePreferenceDateInfo(R.string.ROUTE_PLAN_MOD_MIN_TIME        ,  2),
		new NavigatePreferenceDateInfo(R.string.ROUTE_PLAN_MOD_MIN_TOLL        ,  8),
		new NavigatePreferenceDateInfo(R.string.ROUTE_PLAN_MOD_RECOMMEND       ,  1),
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_navigatepreference);
		
		cancel = (Button) findViewById(R.id.cancel);
		listView = (ListView) findViewById(R.id.listView);

		// The adapter and the click handler both index dates by position, so array order is list
		// order; tapping the third row sends code 2.
		listView.setAdapter(new NavigatePreferenceAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				listener.ChoiceNavigatePreference(NavigatePreferenceDialog.this, dates[position].code);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = context.getResources().getDisplayMetrics();
		lp.width = (int) (d.widthPixels * 0.8);
		// For a 1080×1920 screen this gives 864 by 1072 pixels (1152 minus 80).
		lp.height= (int) (d.heightPixels * 0.6 - 80);
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setAttributes(lp);
	}

	private class NavigatePreferenceAdapter extends BaseAdapter {

		public NavigatePreferenceAdapter() {
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call; convertView is not reused.
			View view = View.inflate(getContext(), R.layout.dialog_navigate_preference_item,
					null);
			TextView title = (TextView) view
					.findViewById(R.id.navigate_preference_item);
			title.setText(dates[position].title);
			return view;
		}

		@Override
		public int getCount() {
			return dates.length;
		}

		@Override
		public Object getItem(int position) {
			return dates[position];
		}

		@Override
		public long getItemId(int position) {
			// The item id is simply the row position.
			return position;
		}

	}
}
