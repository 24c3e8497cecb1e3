/*
 * Inflates each listed layout in a Robolectric activity and checks that the view with the listed
 * id has exactly the class that screen code casts it to. A changed XML tag or a moved class then
 * fails here, with the layout name in the message, instead of as a cast error when the screen
 * opens. Lookups go through resource names, so the table needs only strings.
 */
package com.melbevex.gx.ipioffice.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomViewLayoutsTest {

    /** Layout, id, the class the code casts the view to (under ...ipioffice.view). */
    private static final String[][] VIEWS = {
            { "activity_msg_main", "listView", "swipemenulistview.SwipeMenuListView" },
            { "activity_account_manage", "lv_login_ent", "swipemenulistview.SwipeMenuListView" },
            { "msg_chat_new_activity", "refreshableView", "RefreshableView" },
            { "msg_chat_main", "refreshableView", "RefreshableView" },
            { "msg_chat_main", "chat_editmessage", "MyEditText" },
            { "msg_chat_main", "emoji_indicator", "CirclePageIndicator" },
            { "activity_gzlist_send", "rl_main", "MyRelativeLayout" },
            { "activity_yun_file", "vp_yunfile", "MyViewPager" },
            { "activity_contact", "v_words", "WordMenuView" },
            { "item_send_video_left", "round_progressbar", "RoundProgressBar" },
            { "part_group_members_item", "iv_member_header", "RoundedImageView.RoundedImageView" },
            { "dialog_share", "img_nine", "NineGridImageView" },
            { "view_full_screen_img", "img_picture", "ZoomImageView" },
    };

    @Test
    public void eachCustomViewInflatesFromTheLayoutsThatNameIt() {
        // setup drives the activity to the resumed state, giving a themed context that the custom
        // views can inflate with.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String pkg = activity.getPackageName();
        for (String[] entry : VIEWS) {
            // getIdentifier resolves names at run time and returns 0 for an unknown name, so a
            // misspelt entry fails at the inflate call.
            int layout = activity.getResources().getIdentifier(entry[0], "layout", pkg);
            // A parent is passed so that the root's layout params apply, while attachToRoot is
            // false so nothing is added to it.
            View root = LayoutInflater.from(activity).inflate(layout, new FrameLayout(activity), false);
            View view = root.findViewById(activity.getResources().getIdentifier(entry[1], "id", pkg));
            // getName must match exactly, so a subclass of the expected view also fails; the
            // layout name is the assertion message.
            assertEquals(entry[0], "com.melbevex.gx.ipioffice.view." + entry[2], view.getClass().getName());
        }
    }
}
