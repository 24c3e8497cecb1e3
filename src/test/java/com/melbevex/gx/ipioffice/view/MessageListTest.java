/*
 * Tests the activity_msg_main layout: a RefreshableView whose first child is the pull header,
 * around a SwipeMenuListView. setUp sets the layout into a Robolectric activity. layout drains the
 * main looper and then lays the window out at 320 by 480. touch sends events that share the last
 * down time. The first test pulls short and then far to check the header threshold, refresh on a
 * worker thread, and finishRefreshing from another thread. The second swipes rows open, taps their
 * buttons and checks the reported position, index and pin label.
 */
package com.melbevex.gx.ipioffice.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.model.Recent;
import com.melbevex.gx.ipioffice.view.swipemenulistview.SwipeMenu;
import com.melbevex.gx.ipioffice.view.swipemenulistview.SwipeMenuCreator;
import com.melbevex.gx.ipioffice.view.swipemenulistview.SwipeMenuItem;
import com.melbevex.gx.ipioffice.view.swipemenulistview.SwipeMenuListView;
import com.melbevex.gx.ipioffice.view.swipemenulistview.SwipeMenuView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The conversation list of activity_msg_main: pull-to-refresh around a swipe-menu list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageListTest {

    private Activity activity;
    private RefreshableView refreshView;
    private ListView listView;
    /**
     * Set on every ACTION_DOWN and reused by the following moves and up, so they form one gesture
     * as real events do.
     */
    private long downTime;
    /**
     * Set only by the swipe test, whose click listener fills it.
     */
    private List<String> clicks;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.activity_msg_main);
        refreshView = activity.findViewById(R.id.refreshableView);
        listView = activity.findViewById(R.id.listView);
    }

    private void layout() {
        // Runs posted work, such as the header being moved back, before measuring, so the asserted
        // positions reflect it.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 320, 480);
    }

    private void touch(View view, int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis();
        }
        // Each event carries the current uptime as its event time.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /**
     * Presses at y 20 and moves in four equal steps; a distance of 100 moves through y 45, 70, 95
     * and 120 before the up.
     */
    private void pull(float distance) {
        touch(refreshView, MotionEvent.ACTION_DOWN, 160, 20);
        for (int step = 1; step <= 4; step++) {
            touch(refreshView, MotionEvent.ACTION_MOVE, 160, 20 + distance * step / 4);
        }
        touch(refreshView, MotionEvent.ACTION_UP, 160, 20 + distance);
    }

    @Test
    public void pullPastTheHeaderRefreshesOnAWorkerThread() throws Exception {
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[] { "a", "b", "c" }));
        final CountDownLatch refreshed = new CountDownLatch(1);
        // A one-element array lets the anonymous listener hand back the thread it ran on.
        final Thread[] thread = new Thread[1];
        refreshView.setOnRefreshListener(new RefreshableView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                thread[0] = Thread.currentThread();
                refreshed.countDown();
            }
        }, R.id.refreshableView);
        layout();
        // The header is the refresh view's first child and starts hidden above the top.
        View header = refreshView.getChildAt(0);

        // The header is 60 px and follows the finger at half speed: 100 px shows half of it.
        pull(100);
        // A 100 px pull moves the header 50 px, short of its 60 px height, so on release it hides
        // again and no refresh runs.
        layout();
        assertEquals(1, refreshed.getCount());
        assertTrue(header.getBottom() <= 0);

        // A 200 px pull moves it 100 px, past 60, so the header settles at the top and a refresh
        // starts.
        pull(200);
        layout();
        assertEquals(0, header.getTop());
        // onRefresh runs on another thread, so the test waits on the latch, for at most 5 seconds.
        assertTrue(refreshed.await(5, TimeUnit.SECONDS));
        assertNotSame(Looper.getMainLooper().getThread(), thread[0]);

        // finishRefreshing, called from another thread, hides the header on the main thread.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                refreshView.finishRefreshing();
            }
        });
        // join makes sure finishRefreshing has returned before layout runs the hide it posted to
        // the main thread.
        worker.start();
        worker.join();
        layout();
        assertTrue(header.getBottom() <= 0);
    }

    /**
     * Builds a Recent with only a name and a topTime set, as adapter data for the rows.
     */
    private static Recent recent(String name, String topTime) {
        Recent recent = new Recent();
        recent.setName(name);
        recent.setTopTime(topTime);
        return recent;
    }

    /** The screen x of a row's first menu button (pin or unpin). */
    private static int firstButtonX(View row) {
        int[] location = new int[2];
        ((SwipeMenuView) ((ViewGroup) row).getChildAt(0)).getTextView().getLocationOnScreen(location);
        return location[0];
    }

    @Test
    public void swipeShowsTheRowMenuAndATapReportsRowAndButton() {
        SwipeMenuListView list = (SwipeMenuListView) listView;
        // As MsgMainActivity: pin and delete, 90 px each, behind the 320 px wide rows.
        list.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                for (String title : new String[] { "置顶", "删除" }) {
                    SwipeMenuItem item = new SwipeMenuItem(activity);
                    item.setWidth(90);
                    item.setTitle(title);
                    menu.addMenuItem(item);
                }
            }
        });
        clicks = new ArrayList<String>();
        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(SwipeMenuView menuView, int position, SwipeMenu menu, int index) {
                // The label is the text of the row's first button, whatever index was tapped.
                clicks.add(position + " " + index + " " + menuView.getTextView().getText());
                return false;
            }
        });
        List<Recent> recents = new ArrayList<Recent>();
        recents.add(recent("a", "0"));
        recents.add(recent("b", "1700000000000"));
        recents.add(recent("c", null));
        // The rows show each Recent's toString; only their topTime matters to the menu.
        list.setAdapter(new ArrayAdapter<Recent>(activity, android.R.layout.simple_list_item_1, recents), 0);
        layout();
        // Row b, whose topTime is not "0", shows unpin on its first button.
        View pinned = list.getChildAt(1);
        // While closed, the menu lies at or past the right edge at x 320.
        assertTrue(firstButtonX(pinned) >= 320);

        // The buttons then start at 320 - 180 = 140, so a tap at x 180 falls in the first button,
        // 140 to 230, giving index 0.
        swipeLeftAndTap(list, pinned, 180);
        // Open, the row's two buttons fill its right 180 px, from x 140.
        assertEquals(List.of("140 1 0 取消置顶"), clicks);
        layout();
        // The tap closes the menu again.
        assertTrue(firstButtonX(pinned) >= 320);

        // Row a has topTime "0", so its label reads pin; x 300 lies in the second button, 230 to
        // 320, giving index 1.
        swipeLeftAndTap(list, list.getChildAt(0), 300);
        assertEquals("140 0 1 置顶", clicks.get(1));
    }

    /** Swipes the row open, then taps it at tapX; the last click gets the menu's x in front. */
    private void swipeLeftAndTap(ListView list, View row, float tapX) {
        // Taps and swipes at the row's vertical centre.
        float y = row.getTop() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, 300, y);
        // Moves through x 260, 220, 180, 140 and 100, 200 px to the left in all, more than the 180
        // px menu.
        for (int x = 260; x >= 100; x -= 40) {
            touch(list, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(list, MotionEvent.ACTION_UP, 100, y);
        layout();
        // The first button's x is taken after opening and before the tap closes the menu.
        String shownAt = firstButtonX(row) + " ";
        touch(list, MotionEvent.ACTION_DOWN, tapX, y);
        touch(list, MotionEvent.ACTION_UP, tapX, y);
        // Runs any click handling posted to the main thread before the list of clicks is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Puts the open menu's x in front of the newest click; a swipe that records no click makes
        // the index -1 and throws.
        clicks.set(clicks.size() - 1, shownAt + clicks.get(clicks.size() - 1));
    }
}
