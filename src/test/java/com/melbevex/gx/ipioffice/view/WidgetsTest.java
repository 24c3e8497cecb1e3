/*
 * Exercises three widgets the way their screens use them. WordMenuView reports the letter under a
 * moving finger. NineGridImageView binds members through an ImageLoader, reuses children and
 * places them in a grid. ZoomImageView fits a picture, zooms on a double tap, resets, and treats a
 * lone tap as a click. The helpers lay a view out at an exact size and send touches with explicit
 * down and event times, so that taps can be timed.
 */
package com.melbevex.gx.ipioffice.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The index bar, the group picture and the zooming picture, as their screens use them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetsTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /**
     * Both times are explicit so that the gap between two taps decides whether they count as a
     * double tap.
     */
    private static void touch(View view, long downTime, long time, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, x, y, 0));
    }

    @Test
    public void letterBarReportsEachNewLetterUnderTheFinger() {
        WordMenuView bar = new WordMenuView(activity, null);
        final List<String> letters = new ArrayList<String>();
        bar.setOnTouchingLetterChangedListener(new WordMenuView.OnTouchingLetterChangedListener() {
            @Override
            public void onLetterTouched(String letter) {
                letters.add(letter);
            }
        });
        // 27 rows of 10 px: A to Z, then #.
        layout(bar, 20, 270);
        long t = SystemClock.uptimeMillis();
        touch(bar, t, t, MotionEvent.ACTION_DOWN, 10, 5);
        touch(bar, t, t + 10, MotionEvent.ACTION_MOVE, 10, 9);
        touch(bar, t, t + 20, MotionEvent.ACTION_MOVE, 10, 255);
        touch(bar, t, t + 30, MotionEvent.ACTION_MOVE, 10, 300);
        touch(bar, t, t + 40, MotionEvent.ACTION_UP, 10, 300);
        assertEquals(Arrays.asList("A", "Z", "#"), letters);
    }

    @Test
    public void groupPictureShowsUpToNineMembersThroughItsImageLoader() {
        // As MsgAdapter fills a conversation row.
        View row = LayoutInflater.from(activity).inflate(R.layout.msg_item, null);
        @SuppressWarnings("unchecked")
        NineGridImageView<Long> grid = (NineGridImageView<Long>) row.findViewById(R.id.img_nine);
        final List<Long> bound = new ArrayList<Long>();
        // bindImage is called once for each shown image; the tag records which id a view was bound
        // to.
        grid.setAdapter(new ImageLoader<Long>() {
            @Override
            public void bindImage(Context context, ImageView imageView, Long id) {
                bound.add(id);
                imageView.setTag(id);
            }
        });
        // Of ten ids only the first nine are bound, and there is one child per bound image.
        grid.setImagesData(Arrays.asList(1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L, 9L, 10L));
        assertEquals(Arrays.asList(1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L, 9L), bound);
        assertEquals(9, grid.getChildCount());

        // A recycled row shows three members: one centred on top, two below, in 2 columns.
        View first = grid.getChildAt(0);
        // Three ids trim the children to three, and the first view is rebound to id 11 rather than
        // replaced.
        grid.setImagesData(Arrays.asList(11L, 12L, 13L));
        // The asserted positions fit 30 px cells with a 2 px gap: (62 - 30) / 2 = 16 centres the
        // top cell, and the second row starts at 30 + 2 = 32.
        layout(grid, 62, 62);
        assertEquals(3, grid.getChildCount());
        assertSame(first, grid.getChildAt(0));
        assertEquals(11L, first.getTag());
        assertEquals(16, first.getLeft());
        assertEquals(0, grid.getChildAt(1).getLeft());
        assertEquals(32, grid.getChildAt(2).getLeft());
        assertEquals(32, grid.getChildAt(2).getTop());
    }

    private static float scaleOf(ImageView view) {
        float[] values = new float[9];
        // The scale is read from a copy of the image matrix; index MSCALE_X holds the horizontal
        // scale.
        new Matrix(view.getImageMatrix()).getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void pictureZoomsOnDoubleTapAndResetFitsItAgain() {
        // A page of the full-screen picture viewer.
        View page = LayoutInflater.from(activity).inflate(R.layout.view_full_screen_img, null);
        ZoomImageView picture = (ZoomImageView) page.findViewById(R.id.img_picture);
        final int[] clicks = { 0 };
        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks[0]++;
            }
        });
        // A 100 by 50 bitmap in a 200 by 300 page is limited by width: 200 / 100 = 2 against 300 /
        // 50 = 6, so the fit scale is 2.
        picture.setImageBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        layout(page, 200, 300);
        // Fitted: 100 px wide into 200 px.
        assertEquals(2f, scaleOf(picture), 0.01f);

        long t = SystemClock.uptimeMillis();
        // Two taps 100 ms apart at the centre, each up 20 ms after its down, form a double tap
        // that doubles the scale from 2 to 4.
        for (long tap : new long[] { t, t + 100 }) {
            touch(picture, tap, tap, MotionEvent.ACTION_DOWN, 100, 150);
            touch(picture, tap, tap + 20, MotionEvent.ACTION_UP, 100, 150);
        }
        assertEquals(4f, scaleOf(picture), 0.01f);

        // reset returns the picture to its fitted scale.
        picture.reset();
        assertEquals(2f, scaleOf(picture), 0.01f);

        // A single tap is a click, once the time for a second tap has passed.
        long single = SystemClock.uptimeMillis() + 1000;
        touch(picture, single, single, MotionEvent.ACTION_DOWN, 100, 150);
        touch(picture, single, single + 20, MotionEvent.ACTION_UP, 100, 150);
        // Advancing the clock 1000 ms lets the delayed single-tap check run; the count of exactly
        // 1 also shows that the double tap caused no click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, clicks[0]);
    }
}
