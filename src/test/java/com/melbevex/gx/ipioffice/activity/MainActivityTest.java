package com.melbevex.gx.ipioffice.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.util.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.melbevex.gx.ipioffice.sync.StandInSyncTest;

/** The main screen: its tab bar leads to each tab, and HttpUtil's wait for a token always ends. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInSyncTest.App.class)
public class MainActivityTest {

    @Test
    public void tabBarBringsEachTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("isQuickLogin", true)).setup().get();
        Intent first = shadowOf(main).getNextStartedActivity();
        assertEquals(MsgMainActivity.class.getName(), first.getComponent().getClassName());
        MsgMainActivity messages = Robolectric.buildActivity(MsgMainActivity.class, first).setup().get();
        assertTrue(messages.findViewById(R.id.rl_tab_msg).isSelected());
        Class<?>[] tabs = { GroupMainActivity.class, WorkActivity.class, PersonMainActivity.class };
        int[] ids = { R.id.rl_tab_contact, R.id.rl_tab_work, R.id.rl_tab_me };
        for (int i = 0; i < ids.length; i++) {
            messages.findViewById(ids[i]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(tabs[i].getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void tokenWaitEndsWithoutConnection() {
        HttpUtil.loginDone = false;
        HttpUtil.loginSuccess = true;
        MainActivity.requestToken();
        assertTrue(HttpUtil.loginDone);
        assertFalse(HttpUtil.loginSuccess);
    }
}
