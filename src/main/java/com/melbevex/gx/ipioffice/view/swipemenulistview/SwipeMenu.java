package com.melbevex.gx.ipioffice.view.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons that a swipe to the left shows beside one row, from left to right in the order
 * they are added; a button's index is its place in that order.
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
