package com.garretor.conveniencecardriver.views.swipemenulistview;

/**
 * 侧滑菜单（只被 SwipeMenuCreator 引用）。
 */
public class SwipeMenu {

}
