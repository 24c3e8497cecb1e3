/*
 * Draws an inline text image using the current frame of an EmoticonAnimation. It reserves the
 * frame's width and height above the baseline, and aligns the frame to the line bottom or the
 * baseline.
 */
package com.melbevex.gx.ipioffice.emoticon;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

public class EmoticonSpan extends DynamicDrawableSpan {
    private Drawable animation;
    private boolean animated;

    public void setAnimated(boolean enabled) {
        animated = enabled;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        // Puts the frame's bottom on the line bottom, e.g. bottom 40 and a 24-pixel-tall frame
        // give top 16; baseline alignment then lifts it by the font descent.
        top = bottom - drawable.getBounds().bottom;
        if (mVerticalAlignment == ALIGN_BASELINE)
            top -= paint.getFontMetricsInt().descent;
        canvas.translate(x, top);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public Drawable getDrawable() {
        // Both draw and getSize go through this cast, so the held drawable must be an
        // EmoticonAnimation.
        return ((EmoticonAnimation) animation).currentFrame();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            // Reports the frame as rising wholly above the baseline: a 24-pixel frame sets ascent
            // and top to -24 and descent and bottom to 0; the width returned is the bounds' right
            // edge.
            fm.ascent = -rect.bottom;
            fm.descent = 0;
            fm.top = fm.ascent;
            fm.bottom = 0;
        }
        return rect.right;
    }
}
