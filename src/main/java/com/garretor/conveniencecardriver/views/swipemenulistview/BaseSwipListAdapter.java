package com.garretor.conveniencecardriver.views.swipemenulistview;

import android.widget.BaseAdapter;

/**
 * Base Adapter for SwipeMenuListView. Please use this adapter when you want to
 * use different menu layout.
 * 
 */
public abstract class BaseSwipListAdapter extends BaseAdapter {

    /**
     * Defaults to true, so every row can swipe; override this to turn swiping off for chosen
     * positions.
     */
    public boolean getSwipeEnableByPosition(int position) {
        return true;
    }

}
