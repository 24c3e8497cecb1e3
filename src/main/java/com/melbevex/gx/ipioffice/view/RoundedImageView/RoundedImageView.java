/*
 * Clips the ImageView's normal drawing to a circle centred in the view, then strokes the ring
 * outside that clip. The clip path is rebuilt from the current width and height on each draw, so a
 * size change needs no extra handling.
 */
package com.melbevex.gx.ipioffice.view.RoundedImageView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A round avatar: the image is clipped to the largest circle that fits the view, with a thin
 * border ring (1 dp unless setBorderWidth changes it; 0 draws none).
 */
public class RoundedImageView extends ImageView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private float borderWidth;

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default border is one dp in pixels, for example 3 px on a screen of density 3.
        borderWidth = getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
    }

    public void setBorderWidth(float width) {
        borderWidth = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // For a 100 by 80 view: cx 50, cy 40, radius 40.
        float radius = Math.min(cx, cy);
        clip.reset();
        clip.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        // Restoring first keeps the ring from being cut by the picture's clip.
        canvas.restore();
        if (borderWidth > 0) {
            borderPaint.setStrokeWidth(borderWidth);
            // The ring is drawn half a stroke inside the radius, so the whole stroke stays inside
            // the circle. With radius 40 and width 3, the path is at 38.5 and the stroke covers 37
            // to 40.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2, borderPaint);
        }
    }
}
