package com.melbevex.gx.ipioffice.view.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Pinch and double-tap zoom with dragging for an ImageView. The picture first fits the view,
 * centred; it can be zoomed up to three times and dragged no further than its edges. A double tap
 * zooms to twice at the tap, or back to fitting when already zoomed. A single tap is the view's
 * click. While the picture is not zoomed, or is dragged against its side edge, a parent (such as
 * a ViewPager) may take the drag.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF bounds = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });
        gestureDetector = new GestureDetector(imageView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                        drag(dx, dy);
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        if (getScale() < DOUBLE_TAP_SCALE) {
                            zoomBy(DOUBLE_TAP_SCALE / getScale(), e.getX(), e.getY());
                        } else {
                            reset();
                        }
                        return true;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        return PhotoViewAttacher.this.imageView.performClick();
                    }
                });
        update();
    }

    /** Fits the current picture to the view again, unzoomed; called when the picture changes. */
    public void update() {
        Drawable drawable = imageView.getDrawable();
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && viewWidth > 0 && viewHeight > 0) {
            baseMatrix.setRectToRect(
                    new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        reset();
    }

    /** Takes the zoom back to fitting the view. */
    public void reset() {
        zoomMatrix.reset();
        apply();
    }

    /** Lets go of the view: touches and layout changes no longer reach this attacher. */
    public void cleanup() {
        imageView.setOnTouchListener(null);
        imageView.removeOnLayoutChangeListener(this);
    }

    /** How far the picture is zoomed beyond fitting, 1 when it fits. */
    private float getScale() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        zoomMatrix.postScale(target / scale, target / scale, focusX, focusY);
        apply();
    }

    private void drag(float dx, float dy) {
        float before = mappedBounds().left;
        zoomMatrix.postTranslate(-dx, -dy);
        apply();
        ViewParent parent = imageView.getParent();
        // A sideways drag that moved nothing (unzoomed, or at the picture's edge) is the
        // parent's, which may then turn the page.
        if (parent != null && Math.abs(dx) > Math.abs(dy) && mappedBounds().left == before) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    private RectF mappedBounds() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            bounds.setEmpty();
        } else {
            bounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(zoomMatrix);
            drawMatrix.mapRect(bounds);
        }
        return bounds;
    }

    /** Keeps the picture over the view (centred along a side where it is smaller), then shows it. */
    private void apply() {
        RectF rect = mappedBounds();
        float viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        float viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        zoomMatrix.postTranslate(shift(rect.left, rect.right, viewWidth), shift(rect.top, rect.bottom, viewHeight));
        mappedBounds();
        imageView.setImageMatrix(drawMatrix);
    }

    private static float shift(float start, float end, float size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ViewParent parent = v.getParent();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && parent != null) {
            // Zoomed, the picture keeps its drags; drag() hands them back at an edge.
            parent.requestDisallowInterceptTouchEvent(getScale() > 1f);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }
}
