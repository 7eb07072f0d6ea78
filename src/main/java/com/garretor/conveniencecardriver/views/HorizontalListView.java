/*
 * Places every adapter item side by side in one horizontal LinearLayout held by the scroll view. A
 * child is reused only when the adapter accepts it as convertView for the same index. setAdapter
 * moves the observer to the new adapter and builds from an empty container. Any later data change
 * calls fillViews to update the children in place.
 */
package com.garretor.conveniencecardriver.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向列表：适配器的每一项横向排成一行，可左右滑动；数据变化（notifyDataSetChanged）时重新填充。
 */
public class HorizontalListView extends HorizontalScrollView {

    private LinearLayout mContainer;
    private ListAdapter mAdapter;

    /**
     * A change and an invalidation both rebuild the row in the same way.
     */
    private DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering first keeps a replaced adapter from rebuilding this view later.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        // Clearing first keeps views made by the old adapter from being handed to the new one as
        // convertView.
        mContainer.removeAllViews();
        fillViews();
    }

    // 按适配器重新生成各项，已有的子视图作为 convertView 复用
    private void fillViews() {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = i < mContainer.getChildCount() ? mContainer.getChildAt(i) : null;
            View child = mAdapter.getView(i, old, mContainer);
            // A different view replaces the old child at the same index, so child order always
            // matches adapter positions.
            if (child != old) {
                if (old != null) {
                    mContainer.removeViewAt(i);
                }
                mContainer.addView(child, i);
            }
        }
        // Drops leftovers when the count shrank. For example, 5 children with count 3 removes
        // index 3 twice.
        while (mContainer.getChildCount() > count) {
            mContainer.removeViewAt(count);
        }
    }
}
