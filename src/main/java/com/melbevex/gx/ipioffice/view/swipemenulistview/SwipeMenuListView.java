package com.melbevex.gx.ipioffice.view.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.model.Recent;

/**
 * A ListView whose rows slide left under the finger to show their menu buttons (made for each
 * row by the SwipeMenuCreator). Let go past half the menu's width and the row stays open; a tap
 * on a button goes to the OnMenuItemClickListener with the row's position and the button's
 * index, and the row closes unless the listener returns true. A touch anywhere else only closes
 * an open row. Only one row is open at a time.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /** @return true to keep the row open */
        boolean onMenuItemClick(SwipeMenuView menuView, int position, SwipeMenu menu, int index);
    }

    /** The list of conversations (MsgMainActivity): its first button is pin, or unpin. */
    private static final int TYPE_RECENT = 0;

    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private SwipeRow touchedRow;
    private SwipeRow openRow;
    private float downX;
    private float downY;
    private float startOffset;
    private boolean swiping;
    private boolean closing;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    /**
     * @param type 0 for the conversation list, whose items are Recent: a pinned one (top time
     *             set and not "0") gets its first button titled unpin. Other types keep the
     *             titles as created.
     */
    public void setAdapter(ListAdapter adapter, int type) {
        openRow = null;
        super.setAdapter(new MenuAdapter(adapter, type));
    }

    private SwipeRow rowAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeRow ? (SwipeRow) child : null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            closing = false;
            touchedRow = rowAt(downX, downY);
            if (openRow != null && (touchedRow != openRow || !openRow.isOnMenu(downX - openRow.getLeft()))) {
                openRow.close();
                openRow = null;
                closing = true;
                return true;
            }
            startOffset = touchedRow == null ? 0 : touchedRow.getOffset();
            break;
        case MotionEvent.ACTION_MOVE:
            if (closing) {
                return true;
            }
            float dx = ev.getX() - downX;
            if (!swiping && touchedRow != null && touchedRow.menuView.getMenuWidth() > 0
                    && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                swiping = true;
                // The list and the row stop handling this touch as a press or a scroll.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
            if (swiping) {
                touchedRow.setOffset(startOffset + dx);
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (closing) {
                closing = false;
                return true;
            }
            if (swiping) {
                swiping = false;
                if (touchedRow.getOffset() < -touchedRow.menuView.getMenuWidth() / 2f) {
                    touchedRow.setOffset(-touchedRow.menuView.getMenuWidth());
                    openRow = touchedRow;
                } else {
                    touchedRow.close();
                    if (touchedRow == openRow) {
                        openRow = null;
                    }
                }
                return true;
            }
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** A row: the caller's row view over its menu, which slides in from the right. */
    private static class SwipeRow extends FrameLayout {

        final View content;
        final SwipeMenuView menuView;
        private float offset;

        SwipeRow(Context context, View content, SwipeMenuView menuView) {
            super(context);
            this.content = content;
            this.menuView = menuView;
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
            ViewGroup.LayoutParams params = content.getLayoutParams();
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT,
                    params == null ? LayoutParams.WRAP_CONTENT : params.height));
            setOffset(0);
        }

        float getOffset() {
            return offset;
        }

        /** Moves the row left by -offset pixels, 0 (closed) to the menu's width (open). */
        void setOffset(float offset) {
            this.offset = Math.max(-menuView.getMenuWidth(), Math.min(0, offset));
            content.setTranslationX(this.offset);
            menuView.setTranslationX(menuView.getMenuWidth() + this.offset);
        }

        void close() {
            setOffset(0);
        }

        boolean isOnMenu(float x) {
            return x >= getWidth() + offset;
        }
    }

    /** Wraps the caller's adapter, putting each of its row views into a SwipeRow. */
    private class MenuAdapter implements WrapperListAdapter, SwipeMenuView.OnButtonClickListener {

        private final ListAdapter adapter;
        private final int type;

        MenuAdapter(ListAdapter adapter, int type) {
            this.adapter = adapter;
            this.type = type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : null;
            View content = adapter.getView(position, row == null ? null : row.content, parent);
            if (row == null || row.content != content) {
                SwipeMenu menu = new SwipeMenu();
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row = new SwipeRow(getContext(), content, new SwipeMenuView(getContext(), menu, this));
            }
            if (row == openRow) {
                openRow = null;
            }
            row.close();
            row.menuView.setPosition(position);
            TextView first = row.menuView.getTextView();
            if (type == TYPE_RECENT && first != null) {
                String topTime = ((Recent) adapter.getItem(position)).getTopTime();
                boolean pinned = topTime != null && topTime.trim().length() > 0 && !"0".equals(topTime);
                first.setText(pinned ? getContext().getString(R.string.swipe_menu_unpin)
                        : row.menuView.getMenu().getMenuItems().get(0).getTitle());
            }
            return row;
        }

        @Override
        public void onButtonClick(SwipeMenuView view, int index) {
            boolean keepOpen = menuItemClickListener != null && menuItemClickListener.onMenuItemClick(
                    view, view.getPosition(), view.getMenu(), index);
            if (!keepOpen && openRow != null) {
                openRow.close();
                openRow = null;
            }
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
