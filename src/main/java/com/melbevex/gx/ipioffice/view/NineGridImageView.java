package com.melbevex.gx.ipioffice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melbevex.gx.ipioffice.adapter.ImageLoader;

import java.util.List;

/**
 * A square group picture made of up to nine member pictures: one fills it, two to four stand in
 * two columns, five to nine in three. When the last row is short it is the top row, centred. The
 * pictures come from the ImageLoader given by setAdapter, which makes and fills each ImageView.
 */
public class NineGridImageView<T> extends ViewGroup {

    private static final int MAX = 9;

    private final int gap;
    private ImageLoader<T> adapter;
    private int count;

    public NineGridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (2 * getResources().getDisplayMetrics().density);
    }

    public void setAdapter(ImageLoader<T> adapter) {
        this.adapter = adapter;
    }

    /** Shows the first nine items; the ImageViews of an earlier call are reused. */
    public void setImagesData(List<T> items) {
        if (adapter == null) {
            return;
        }
        count = items == null ? 0 : Math.min(items.size(), MAX);
        while (getChildCount() > count) {
            removeViewAt(getChildCount() - 1);
        }
        for (int i = 0; i < count; i++) {
            ImageView imageView;
            if (i < getChildCount()) {
                imageView = (ImageView) getChildAt(i);
            } else {
                imageView = adapter.createImageView(getContext());
                addView(imageView);
            }
            adapter.bindImage(getContext(), imageView, items.get(i));
        }
        requestLayout();
    }

    private int columns() {
        return count == 1 ? 1 : count <= 4 ? 2 : 3;
    }

    private int cellSize(int side) {
        int columns = columns();
        return (side - gap * (columns - 1)) / columns;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : width;
        int cellSpec = MeasureSpec.makeMeasureSpec(cellSize(Math.min(width, height)), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (count == 0) {
            return;
        }
        int side = Math.min(r - l, b - t);
        int columns = columns();
        int cell = cellSize(side);
        int rows = (count + columns - 1) / columns;
        int shortRow = count % columns;
        int top = ((b - t) - (rows * cell + (rows - 1) * gap)) / 2;
        int index = 0;
        for (int row = 0; row < rows; row++) {
            int inRow = (row == 0 && shortRow != 0) ? shortRow : columns;
            int left = ((r - l) - (inRow * cell + (inRow - 1) * gap)) / 2;
            for (int col = 0; col < inRow; col++) {
                View child = getChildAt(index++);
                int x = left + col * (cell + gap);
                int y = top + row * (cell + gap);
                child.layout(x, y, x + cell, y + cell);
            }
        }
    }
}
