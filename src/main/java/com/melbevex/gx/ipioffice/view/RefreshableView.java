package com.melbevex.gx.ipioffice.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;

/**
 * Pull-down-to-refresh around a list. A header sits hidden above the content; dragging down while
 * the list is at its top pulls it into view at half the finger's speed. Let go once the header is
 * fully shown and the listener's onRefresh runs on a worker thread while the header says it is
 * refreshing; let go sooner and the header hides again. finishRefreshing, from any thread, hides
 * the header and allows the next pull.
 */
public class RefreshableView extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /** Told of every touch that starts on this view, before the view or its list handle it. */
    public interface TouchCallback {
        void onTouched();
    }

    private final TextView header;
    private final int headerHeight;
    private final int touchSlop;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnRefreshListener refreshListener;
    private TouchCallback touchCallback;
    private float downY;
    private boolean pulling;
    private boolean refreshing;

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setTextColor(Color.GRAY);
        header.setText(R.string.refresh_pull);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        params.topMargin = -headerHeight;
        addView(header, params);
    }

    /**
     * @param id the id of this view in its layout, which tells the callers' lists apart; one
     *           view has one listener, so the id needs no further use here
     */
    public void setOnRefreshListener(OnRefreshListener listener, int id) {
        this.refreshListener = listener;
    }

    public void setOnTouchListener(TouchCallback callback) {
        this.touchCallback = callback;
    }

    public void finishRefreshing() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshing = false;
                header.setText(R.string.refresh_pull);
                setHeaderTop(-headerHeight);
            }
        });
    }

    private void setHeaderTop(int top) {
        LayoutParams params = (LayoutParams) header.getLayoutParams();
        params.topMargin = top;
        header.setLayoutParams(params);
    }

    /** Whether the content below the header shows its first row at the top. */
    private boolean contentAtTop() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == header) {
                continue;
            }
            boolean canScrollUp = child instanceof AbsListView
                    ? ((AbsListView) child).canScrollList(-1) : child.canScrollVertically(-1);
            if (canScrollUp) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && touchCallback != null) {
            touchCallback.onTouched();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getY();
            pulling = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (!refreshing && ev.getY() - downY > touchSlop && contentAtTop()) {
                pulling = true;
            }
            break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getY();
            return true;
        case MotionEvent.ACTION_MOVE:
            if (!refreshing && ev.getY() - downY > touchSlop && contentAtTop()) {
                pulling = true;
            }
            if (pulling) {
                int shown = (int) Math.max(0, (ev.getY() - downY) / 2);
                setHeaderTop(Math.min(shown, headerHeight) - headerHeight);
                header.setText(shown >= headerHeight ? R.string.refresh_release : R.string.refresh_pull);
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (pulling) {
                pulling = false;
                boolean past = ((LayoutParams) header.getLayoutParams()).topMargin >= 0;
                if (past && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    startRefreshing();
                } else {
                    setHeaderTop(-headerHeight);
                }
            }
            return true;
        }
        return true;
    }

    private void startRefreshing() {
        refreshing = true;
        header.setText(R.string.refreshing);
        setHeaderTop(0);
        final OnRefreshListener listener = refreshListener;
        if (listener == null) {
            finishRefreshing();
            return;
        }
        new Thread("refresh") {
            @Override
            public void run() {
                listener.onRefresh();
            }
        }.start();
    }
}
