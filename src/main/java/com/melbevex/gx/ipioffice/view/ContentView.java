package com.melbevex.gx.ipioffice.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The 3 by 3 gesture-lock pad: nine round points in a square as wide as the screen (or as high,
 * if that is less), numbered 1 to 9 row by row. setParentView puts it and its Drawl, which takes
 * the strokes and draws the lines on top, into the host layout.
 */
public class ContentView extends ViewGroup {

    static final int COLOR_NORMAL = Color.rgb(0xB0, 0xB8, 0xC4);
    static final int COLOR_SELECTED = Color.rgb(0x2B, 0x8C, 0xE8);
    static final int COLOR_ERROR = Color.rgb(0xE8, 0x3B, 0x3B);

    private final int side;
    private final int dot;
    private final float[][] centers = new float[9][2];
    private final Drawl drawl;

    /**
     * @param safetySign 1 and 3 set a new pattern (drawn twice); any other sign checks against
     *                   localPass
     * @param localPass  the saved pattern, null when there is none
     */
    public ContentView(Context context, int screenW, int screenH, int safetySign, String localPass,
                       Drawl.PatternCallback callback) {
        super(context);
        side = Math.min(screenW, screenH);
        int cell = side / 3;
        dot = cell / 3;
        for (int i = 0; i < 9; i++) {
            centers[i][0] = (i % 3) * cell + cell / 2f;
            centers[i][1] = (i / 3) * cell + cell / 2f;
            View point = new View(context);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(COLOR_NORMAL);
            point.setBackground(shape);
            addView(point);
        }
        drawl = new Drawl(context, this, centers, cell / 3f, safetySign, localPass, callback);
    }

    public void setParentView(ViewGroup parent) {
        parent.addView(this, new LayoutParams(side, side));
        parent.addView(drawl, new LayoutParams(side, side));
    }

    /** Colours the chosen points (0 to 8) as selected, or as wrong, and the rest as normal. */
    void showPoints(List<Integer> chosen, boolean wrong) {
        for (int i = 0; i < 9; i++) {
            int color = !chosen.contains(i) ? COLOR_NORMAL : wrong ? COLOR_ERROR : COLOR_SELECTED;
            ((GradientDrawable) getChildAt(i).getBackground()).setColor(color);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int spec = MeasureSpec.makeMeasureSpec(dot, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(spec, spec);
        }
        setMeasuredDimension(side, side);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < 9; i++) {
            int x = (int) (centers[i][0] - dot / 2f);
            int y = (int) (centers[i][1] - dot / 2f);
            getChildAt(i).layout(x, y, x + dot, y + dot);
        }
    }
}
