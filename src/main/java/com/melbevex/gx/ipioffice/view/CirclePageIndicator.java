/*
 * Draws one dot per adapter page and repaints when the pager reports a newly selected page.
 * setViewPager must be called first; until then getCount is 0 and only padding is measured and
 * nothing drawn. Each dot gets a slot four radii wide, and the row is centred.
 */
package com.melbevex.gx.ipioffice.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, one per page, the current one filled dark. It listens to the
 * pager itself, so the pager must not get another OnPageChangeListener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private int current;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 3 dp radius in pixels, e.g. 6 px at density 2.
        radius = 3 * getResources().getDisplayMetrics().density;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // ViewPager keeps a single listener through this setter, so this replaces any set earlier.
        viewPager.setOnPageChangeListener(this);
        current = viewPager.getCurrentItem();
        // The page count may have changed the needed width, so layout runs again.
        requestLayout();
        invalidate();
    }

    private int getCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, 5 pages at radius 6 need 5 × 24 = 120 px plus padding; the height is one 24
        // px slot.
        int width = (int) (getCount() * radius * 4) + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 4) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        // The dots are 4 radii apart and centred in the view.
        float x = (getWidth() - (count - 1) * radius * 4) / 2;
        float y = getHeight() / 2f;
        // With width 120 and 5 dots, x starts at (120 − 4 × 24) / 2 = 12, giving centres 12, 36,
        // 60, 84 and 108.
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(x + i * radius * 4, y, radius, paint);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only a settled selection moves the filled dot; scroll progress is ignored, so the dot
        // jumps rather than slides.
        current = position;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
