/*
 * Drives the ContentView gesture pad with synthetic touches and records, in order, which
 * PatternCallback methods fire. openPad builds the pad into a new FrameLayout and lays it out at
 * 300 by 500. draw turns point numbers into cell centres and sends a down, moves and an up. Safety
 * sign 1 with no saved pattern asks for a new pattern twice; sign 2 checks against the saved one.
 */
package com.melbevex.gx.ipioffice.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The gesture-lock pad as NexusActivity builds it in its body FrameLayout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GestureLockTest {

    /**
     * Shared by every callback method; the tests compare its whole contents, so order matters.
     */
    private final List<String> calls = new ArrayList<String>();
    private FrameLayout body;

    /**
     * safetySign picks the pad's mode and localPass is the saved pattern, null when a new one is
     * being set.
     */
    private void openPad(int safetySign, String localPass) {
        body = new FrameLayout(RuntimeEnvironment.getApplication());
        Drawl.PatternCallback callback = new Drawl.PatternCallback() {
            public void onTooShort() { calls.add("tooShort"); }
            public void onFirstDrawn() { calls.add("firstDrawn"); }
            public void onMismatch() { calls.add("mismatch"); }
            public void onMatched(String password) { calls.add("matched " + password); }
            public void onError() { calls.add("error"); }
        };
        // A 300 x 500 screen gives a 300 px pad: point n (1 to 9) is centred in its 100 px cell.
        new ContentView(body.getContext(), 300, 500, safetySign, localPass, callback).setParentView(body);
        // Measuring and laying out give the pad its size, without which the touch coordinates
        // below would hit no point.
        body.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        body.layout(0, 0, 300, 500);
    }

    /** Draws through the points given as numbers 1 to 9, e.g. "1236". */
    private void draw(String points) {
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length(); i++) {
            // Turns '1' to '9' into 0 to 8; for '6', n is 5, giving x = 2 * 100 + 50 = 250 and y =
            // 1 * 100 + 50 = 150.
            int n = points.charAt(i) - '1';
            float x = (n % 3) * 100 + 50;
            float y = (n / 3) * 100 + 50;
            // Only the first point is a down; each later point is a move 10 ms on, and the up
            // comes 5 ms after the last point.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            body.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, action, x, y, 0));
            if (i == points.length() - 1) {
                body.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10 + 5, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    @Test
    public void newPatternIsDrawnTwice() {
        openPad(1, null);
        // Three points are too few, four are enough; "1236" is taken first, "1235" fails to match
        // it, and redrawing "1236" confirms and reports the digits.
        draw("123");
        draw("1236");
        draw("1235");
        draw("1236");
        assertEquals(List.of("tooShort", "firstDrawn", "mismatch", "matched 1236"), calls);
    }

    @Test
    public void otherSignsCheckTheSavedPattern() {
        openPad(2, "14789");
        // With sign 2, a wrong pattern reports error rather than mismatch, even when it is the
        // start of the saved one.
        draw("1478");
        draw("14789");
        assertEquals(List.of("error", "matched 14789"), calls);
    }
}
