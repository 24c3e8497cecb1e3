/*
 * A touch overlay that records which of the pad's nine centres the finger comes within hitRadius
 * of. It recolours the pad through showPoints and draws lines between those points, plus a line to
 * the finger while it is down. On lift, finish builds the digit string, picks the callback and
 * schedules the clear runnable, which resets the colours and lines. A new ACTION_DOWN cancels a
 * pending clear.
 */
package com.melbevex.gx.ipioffice.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes the strokes over a ContentView's points and draws the lines between the points passed.
 * When the finger lifts, the pattern (the point numbers 1 to 9 in the order passed, e.g. "1235")
 * goes to the PatternCallback: fewer than 4 points is too short. For a new pattern (signs 1 and
 * 3) the first drawing is kept and the next one must equal it; otherwise the pattern must equal
 * the saved one. The lines stay shown for half a second.
 */
public class Drawl extends View {

    public interface PatternCallback {
        void onTooShort();

        void onFirstDrawn();

        void onMismatch();

        void onMatched(String password);

        void onError();
    }

    private static final int MIN_POINTS = 4;
    private static final long SHOW_MS = 500;

    private final ContentView pad;
    private final float[][] centers;
    private final float hitRadius;
    private final int safetySign;
    private final String localPass;
    private final PatternCallback callback;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Indices 0 to 8 in the order passed; pass never adds one twice.
     */
    private final List<Integer> chosen = new ArrayList<Integer>();
    /**
     * Set by the first long-enough drawing in new-pattern mode and never reset here, so every
     * later drawing is compared against it.
     */
    private String firstPassword;
    /**
     * Chooses the error colour for both the lines and the pad points until clear runs.
     */
    private boolean wrong;
    private float fingerX;
    private float fingerY;
    private boolean drawing;

    /**
     * Runs 500 ms after a finished drawing, or at once on a new touch or a cancel.
     */
    private final Runnable clear = new Runnable() {
        @Override
        public void run() {
            chosen.clear();
            wrong = false;
            pad.showPoints(chosen, false);
            invalidate();
        }
    };

    Drawl(Context context, ContentView pad, float[][] centers, float hitRadius, int safetySign,
          String localPass, PatternCallback callback) {
        super(context);
        this.pad = pad;
        this.centers = centers;
        this.hitRadius = hitRadius;
        this.safetySign = safetySign;
        this.localPass = localPass;
        this.callback = callback;
        paint.setStyle(Paint.Style.STROKE);
        // The line is 4 dp wide in pixels.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // Drops a pending clear so it can't wipe the new stroke partway through.
            removeCallbacks(clear);
            clear.run();
            drawing = true;
            // Checking on down lets a stroke that starts on a point select it.
            pass(fingerX, fingerY);
            break;
        case MotionEvent.ACTION_MOVE:
            pass(fingerX, fingerY);
            break;
        case MotionEvent.ACTION_UP:
            drawing = false;
            finish();
            break;
        case MotionEvent.ACTION_CANCEL:
            drawing = false;
            clear.run();
            break;
        }
        // Redrawing on every event keeps the line to the finger following it.
        invalidate();
        // Claiming the down event is what brings the following move and up events here.
        return true;
    }

    private void pass(float x, float y) {
        for (int i = 0; i < centers.length; i++) {
            float dx = x - centers[i][0];
            float dy = y - centers[i][1];
            // Compares squared distances to avoid a square root. With hitRadius a third of the
            // point spacing, one position can hit at most one point.
            if (!chosen.contains(i) && dx * dx + dy * dy <= hitRadius * hitRadius) {
                chosen.add(i);
                pad.showPoints(chosen, false);
            }
        }
    }

    private void finish() {
        // A lift that touched no point reports nothing and schedules no clear.
        if (chosen.isEmpty()) {
            return;
        }
        StringBuilder password = new StringBuilder();
        for (int index : chosen) {
            // The digits are indices plus one: chosen [0,1,2,4] gives "1235".
            password.append(index + 1);
        }
        String pwd = password.toString();
        // Assumed wrong; only the first-drawing and matching paths clear it.
        wrong = true;
        // Too short is checked before the mode, so a short first drawing does not become
        // firstPassword.
        if (chosen.size() < MIN_POINTS) {
            callback.onTooShort();
        } else if (safetySign == 1 || safetySign == 3) {
            if (firstPassword == null) {
                firstPassword = pwd;
                wrong = false;
                callback.onFirstDrawn();
            } else if (firstPassword.equals(pwd)) {
                wrong = false;
                callback.onMatched(pwd);
            } else {
                // firstPassword is kept, so the next drawing is again compared with the first.
                callback.onMismatch();
            }
        } else if (pwd.equals(localPass)) {
            wrong = false;
            callback.onMatched(pwd);
        } else {
            callback.onError();
        }
        pad.showPoints(chosen, wrong);
        // The result colours stay visible for SHOW_MS before clear resets them.
        postDelayed(clear, SHOW_MS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (chosen.isEmpty()) {
            return;
        }
        paint.setColor(wrong ? ContentView.COLOR_ERROR : ContentView.COLOR_SELECTED);
        // Draws one segment per consecutive pair, so a single point draws no line.
        for (int i = 1; i < chosen.size(); i++) {
            float[] from = centers[chosen.get(i - 1)];
            float[] to = centers[chosen.get(i)];
            canvas.drawLine(from[0], from[1], to[0], to[1], paint);
        }
        // The line to the finger shows only while the finger is down.
        if (drawing) {
            float[] last = centers[chosen.get(chosen.size() - 1)];
            canvas.drawLine(last[0], last[1], fingerX, fingerY, paint);
        }
    }
}
