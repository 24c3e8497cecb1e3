/*
 * Lays out one row's menu as a horizontal strip of TextView buttons, one per SwipeMenuItem in list
 * order. Each button takes its item's width and the full row height, and the widths are added up.
 * A click on a button hands this view and that button's index to the listener given at
 * construction. The menu is fixed at construction, while position is only stored here for callers
 * to set and read.
 */
package com.melbevex.gx.ipioffice.view.swipemenulistview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The buttons of one row's SwipeMenu side by side, each a TextView as wide as its item.
 */
public class SwipeMenuView extends LinearLayout {

    interface OnButtonClickListener {
        void onButtonClick(SwipeMenuView view, int index);
    }

    private final SwipeMenu menu;
    private final int menuWidth;
    private int position;

    SwipeMenuView(Context context, SwipeMenu menu, final OnButtonClickListener listener) {
        super(context);
        this.menu = menu;
        setOrientation(HORIZONTAL);
        int width = 0;
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            TextView button = new TextView(context);
            button.setGravity(Gravity.CENTER);
            button.setBackground(item.getBackground());
            button.setText(item.getTitle());
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            button.setTextColor(item.getTitleColor());
            // Each click listener needs its own final copy of i to capture.
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onButtonClick(SwipeMenuView.this, index);
                }
            });
            addView(button, new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            // For example, items 90 and 120 wide give a menuWidth of 210.
            width += item.getWidth();
        }
        menuWidth = width;
    }

    /** The first button, whose title a caller may read to decide what it does. */
    public TextView getTextView() {
        // Returns null when the menu has no items.
        return (TextView) getChildAt(0);
    }

    SwipeMenu getMenu() {
        return menu;
    }

    int getMenuWidth() {
        return menuWidth;
    }

    int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }
}
