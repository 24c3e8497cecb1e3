package com.melbevex.gx.ipioffice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that reports its size changes, so that a screen with adjustResize sees the
 * soft keyboard open (the height shrinks) and close (it grows).
 */
public class MyRelativeLayout extends RelativeLayout {

    public interface OnSizeChangedListener {
        void onSizeChanged2(int w, int h, int oldw, int oldh);
    }

    private OnSizeChangedListener listener;

    public MyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) {
            listener.onSizeChanged2(w, h, oldw, oldh);
        }
    }
}
