package com.garretor.conveniencecardriver.views.swipemenulistview;

/**
 * Used to create a menu for each item.
 */
public interface SwipeMenuCreator {
	/**
	 * Called once per menu; add its items here.
	 */
	public void create(SwipeMenu menu);
}
