package com.melbevex.gx.ipioffice.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.AppDriver;
import com.melbevex.gx.ipioffice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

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

    /** Starts a chat the way the messages tab does: its "+" menu's new chat opens the chooser. */
    static ChooseContactActivity startChat(AppDriver d, MsgMainActivity tab) throws Exception {
        AppDriver.tap(tab, R.id.img_add);
        shadowOf(d.app).getLatestPopupWindow().getContentView().findViewById(R.id.rl_start_chat).performClick();
        return d.next(ChooseContactActivity.class);
    }

    /** The gesture screen the app started: a wrong pattern keeps it (when asked), the right one lets through. */
    private static NexusActivity unlock(AppDriver d, boolean tryWrong) throws Exception {
        NexusActivity gate = d.next(NexusActivity.class);
        if (tryWrong) {
            draw(gate, "1236");
            assertFalse(gate.isFinishing());
            assertEquals("密码错误，请重试", ((TextView) gate.findViewById(R.id.tv_safety)).getText().toString());
        }
        draw(gate, "14789");
        assertTrue(gate.isFinishing());
        return gate;
    }

    /** The screen is covered (by the pattern screen, or the home screen when the user leaves) and shown again after some minutes. */
    private static void cover(Activity screen, int minutes) {
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        instrumentation.callActivityOnPause(screen);
        instrumentation.callActivityOnStop(screen);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(minutes));
        instrumentation.callActivityOnRestart(screen);
        instrumentation.callActivityOnStart(screen);
        instrumentation.callActivityOnResume(screen);
        shadowOf(getMainLooper()).idle();
    }

    /** BaseActivity's clock (System.currentTimeMillis) is then Robolectric's, which the test moves. */
    @Test
    @Config(instrumentedPackages = "com.melbevex.gx.ipioffice.base")
    public void aLockedPartAsksForThePatternAndOnlyTheRightOneOpensIt() throws Exception {
        try (AppDriver d = new AppDriver()) {
            MsgMainActivity tab = d.logIn(AppDriver.ONE, "abc123", 0);
            PersonMainActivity me = d.tab(tab, R.id.rl_tab_me, PersonMainActivity.class);
            AppDriver.tap(me, R.id.safety_layout);
            AppDriver.tap(d.next(SafetyMainActivity.class), R.id.ll_safety_privacy_space);
            SafetyManagerActivity manager = d.next(SafetyManagerActivity.class);

            // switch the privacy space on: the pattern is drawn twice, two different drawings are refused; every part is locked
            AppDriver.tap(manager, R.id.cb_open_private_home);
            NexusActivity nexus = d.next(NexusActivity.class);
            draw(nexus, "1236");
            draw(nexus, "1235");
            assertEquals("手势密码与上一次不一致", ((TextView) nexus.findViewById(R.id.tv_safety)).getText().toString());
            draw(nexus, "1236");
            assertTrue(nexus.isFinishing());
            shadowOf(manager).receiveResult(nexus.getIntent(), shadowOf(nexus).getResultCode(), null);
            assertEquals(View.VISIBLE, manager.findViewById(R.id.ll_is_open).getVisibility());
            assertTrue(((CheckBox) manager.findViewById(R.id.cb_privacy_space_group)).isChecked());

            // change it; a new chat from the messages tab asks first in the directory's chooser, then in the chat, which
            // the right pattern opens: shown again, it does not ask again
            AppDriver.tap(manager, R.id.ll_privacy_space_reset_pass);
            NexusActivity reset = d.next(NexusActivity.class);
            draw(reset, "14789");
            draw(reset, "14789");
            assertTrue(reset.isFinishing());
            ChooseContactActivity chooser = startChat(d, tab);
            unlock(d, false);
            GroupsTest.choose(chooser, 0, 0);
            MsgChatActivity chat = d.next(MsgChatActivity.class);
            unlock(d, true);
            cover(chat, 0);
            assertEquals(null, shadowOf(d.app).peekNextStartedActivity());
            // its members (messages too) ask again; leaving the pattern screen closes them
            AppDriver.tap(chat, R.id.chat_member);
            ChatMembersActivity members = d.next(ChatMembersActivity.class);
            AppDriver.tap(d.next(NexusActivity.class), R.id.rl_left);
            cover(members, 0);
            assertTrue(members.isFinishing());
            AppDriver.tap(chat, R.id.rl_back_btn);
            d.leave(chat);

            // the directory unlocked: its chooser asks nothing, after 9 minutes away twice neither, after 11 it asks
            AppDriver.tap(manager, R.id.cb_privacy_space_group);
            chooser = startChat(d, tab);
            cover(chooser, 9);
            cover(chooser, 9);
            assertEquals(null, shadowOf(d.app).peekNextStartedActivity());
            cover(chooser, 11);
            assertTrue(unlock(d, false).getIntent().getBooleanExtra("safety_run", false));
            cover(chooser, 0);

            // back on a tab after 11 minutes the app asks; the work tab, still locked, opens only with its pattern
            cover(tab, 11);
            assertTrue(unlock(d, false).getIntent().getBooleanExtra("safety_run", false));
            AppDriver.tap(tab, R.id.rl_tab_work);
            NexusActivity work = unlock(d, true);
            MainActivity main = (MainActivity) shadowOf((View) tab.findViewById(R.id.rl_tab_work)).getOnClickListener();
            shadowOf(main).receiveResult(work.getIntent(), shadowOf(work).getResultCode(), null);
            d.next(WorkActivity.class);

            // cleared, nothing asks
            AppDriver.tap(manager, R.id.cb_open_private_home);
            cover(chooser, 11);
            assertEquals(null, shadowOf(d.app).peekNextStartedActivity());
        }
    }
}
