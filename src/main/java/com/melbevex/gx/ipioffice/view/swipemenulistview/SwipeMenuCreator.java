package com.melbevex.gx.ipioffice.view.swipemenulistview;

/**
 * Fills the swipe menu of one row of a SwipeMenuListView; it is called for each new row.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
