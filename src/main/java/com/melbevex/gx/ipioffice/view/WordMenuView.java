/*
 * Draws 27 labels in equal bands down the view and maps a touch's y to one band. The touched field
 * holds the highlighted band; the listener is called only when that band changes, so sliding
 * within one letter reports it once. While a finger is down, the bar gets a translucent dark
 * background, which is cleared on up or cancel.
 */
package com.melbevex.gx.ipioffice.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A to Z index bar beside the contact list. Touching or sliding over it reports each letter
 * the finger reaches; "#" (names that start with no letter) is last.
 */
public class WordMenuView extends View {

    public interface OnTouchingLetterChangedListener {
        void onLetterTouched(String letter);
    }

    private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    /**
     * -1 means no finger is down. Because no band index equals -1, the first touch of a gesture
     * always reports its letter.
     */
    private int touched = -1;

    public WordMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For example, a height of 540 gives 20 px per letter.
        float cell = getHeight() / (float) LETTERS.length;
        // The text takes 80% of the smaller of band height and view width, so letters fit in both
        // directions.
        paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == touched ? Color.rgb(0x2B, 0x8C, 0xE8) : Color.DKGRAY);
            // Each baseline sits 0.8 of the way down its band; with 20 px bands, "C" (index 2) is
            // drawn at y 56.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * (i + 0.8f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touched = -1;
            setBackgroundColor(Color.TRANSPARENT);
        } else {
            // A y of 45 on a height of 540 gives 45 / 540 * 27 = 2.25, truncated to 2, which is
            // "C".
            int index = (int) (event.getY() / getHeight() * LETTERS.length);
            // A held finger can slide above or below the bar, giving a negative or too large
            // index, so it is clamped to the first or last letter.
            index = Math.max(0, Math.min(LETTERS.length - 1, index));
            setBackgroundColor(Color.argb(0x40, 0, 0, 0));
            if (index != touched) {
                touched = index;
                if (listener != null) {
                    listener.onLetterTouched(LETTERS[index]);
                }
            }
        }
        invalidate();
        // Returning true keeps the move and up events of this gesture coming to this view.
        return true;
    }
}
