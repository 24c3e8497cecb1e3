package com.melbevex.gx.ipioffice.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.AppDriver;
import com.melbevex.gx.ipioffice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.OtherPhone;

/** Reminders and the gesture lock, set from the me tab. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SafetyTest {

    @Test
    public void withMessageSoundAndPopUpOffANewMessageNotifiesWithoutSoundOrLockScreenList() throws Exception {
        try (AppDriver d = new AppDriver()) {
            PersonMainActivity me = d.tab(d.logIn(AppDriver.ONE, "abc123", 0), R.id.rl_tab_me, PersonMainActivity.class);
            AppDriver.tap(me, R.id.set_layout);
            AppDriver.tap(d.next(SetMainActivity.class), R.id.linear_set_group_remind);
            RemindSetActivity remind = d.next(RemindSetActivity.class);
            AppDriver.tap(remind, R.id.layout_remind);
            AppDriver.tap(d.next(SoundRemindActivity.class), R.id.layout_remind_msg);
            AppDriver.tap(remind, R.id.layout_remind_tanping);
            AppDriver.tap(d.next(TanpRemindActivity.class), R.id.layout_remind_msg_tanping);
            AppDriver.tap(remind, R.id.layout_adapter);
            d.next(WebActivity.class);

            MessagesTest.toBackground(d);
            shadowOf(d.app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
            OtherPhone.connect(d.standIns, 1001, 10001).sendJson(MessagesTest.chat(10001, "静音测试"));
            NotificationManager notifications = d.app.getSystemService(NotificationManager.class);
            AppDriver.idleUntil(() -> shadowOf(notifications).getNotification(999) != null);
            Notification n = shadowOf(notifications).getNotification(999);
            assertNotNull(n);
            assertEquals(0, n.defaults & Notification.DEFAULT_SOUND);
            assertEquals(null, shadowOf(d.app).peekNextStartedActivity());
        }
    }

    /** Draws through the pad's points given as numbers 1 to 9 on the gesture screen. */
    private static void draw(NexusActivity nexus, String points) {
        View pad = ((ViewGroup) nexus.findViewById(R.id.body_layout)).getChildAt(1);
        float cell = pad.getLayoutParams().width / 3f;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length(); i++) {
            int n = points.charAt(i) - '1';
            float x = (n % 3) * cell + cell / 2, y = (n / 3) * cell + cell / 2;
            pad.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == points.length() - 1) {
                pad.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10 + 5, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    /** Opens a chat the way the messages tab does and gives the gesture screen that stands before it. */
    private static NexusActivity startChat(AppDriver d, MsgMainActivity tab) throws Exception {
        AppDriver.tap(tab, R.id.img_add);
        shadowOf(d.app).getLatestPopupWindow().getContentView().findViewById(R.id.rl_start_chat).performClick();
        d.next(ChooseContactActivity.class);
        return d.next(NexusActivity.class);
    }

    @Test
    public void aLockedPartAsksForThePatternAndOnlyTheRightOneOpensIt() throws Exception {
        try (AppDriver d = new AppDriver()) {
            MsgMainActivity tab = d.logIn(AppDriver.ONE, "abc123", 0);
            PersonMainActivity me = d.tab(tab, R.id.rl_tab_me, PersonMainActivity.class);
            AppDriver.tap(me, R.id.safety_layout);
            AppDriver.tap(d.next(SafetyMainActivity.class), R.id.ll_safety_privacy_space);
            SafetyManagerActivity manager = d.next(SafetyManagerActivity.class);

            // switch the privacy space on: the pattern is drawn twice, two different drawings are refused
            AppDriver.tap(manager, R.id.cb_open_private_home);
            NexusActivity nexus = d.next(NexusActivity.class);
            draw(nexus, "1236");
            draw(nexus, "1235");
            assertEquals("手势密码与上一次不一致", ((TextView) nexus.findViewById(R.id.tv_safety)).getText().toString());
            draw(nexus, "1236");
            assertTrue(nexus.isFinishing());
            shadowOf(manager).receiveResult(nexus.getIntent(), shadowOf(nexus).getResultCode(), null);
            assertEquals(View.VISIBLE, manager.findViewById(R.id.ll_is_open).getVisibility());

            // change it, then lock the directory: starting a chat from the messages tab asks for the pattern
            AppDriver.tap(manager, R.id.ll_privacy_space_reset_pass);
            NexusActivity reset = d.next(NexusActivity.class);
            draw(reset, "14789");
            draw(reset, "14789");
            assertTrue(reset.isFinishing());
            AppDriver.tap(manager, R.id.cb_privacy_space_group);
            NexusActivity gate = startChat(d, tab);
            draw(gate, "1236");
            assertFalse(gate.isFinishing());
            assertEquals("密码错误，请重试", ((TextView) gate.findViewById(R.id.tv_safety)).getText().toString());
            draw(gate, "14789");
            assertTrue(gate.isFinishing());

            // cleared, nothing asks
            AppDriver.tap(manager, R.id.cb_open_private_home);
            AppDriver.tap(tab, R.id.img_add);
            shadowOf(d.app).getLatestPopupWindow().getContentView().findViewById(R.id.rl_start_chat).performClick();
            d.next(ChooseContactActivity.class);
            shadowOf(getMainLooper()).idle();
            assertEquals(null, shadowOf(d.app).peekNextStartedActivity());
        }
    }
}
