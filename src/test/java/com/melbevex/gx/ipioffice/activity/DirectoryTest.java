/*
 * Walks the company directory from the contacts tab and nearby screens, and every test logs in
 * with AppDriver.ONE. Rows are clicked through tapRow, which waits until the adapter holds the row
 * and layout has settled, so a click is not made on a list still loading. Screens the test keeps
 * using are taken with d.next. Intents for other apps are read from the application's
 * started-activity queue. Photo and contact details fill in the background, so tests wait on the
 * bitmap cache or the contact DAO before asserting.
 */
package com.melbevex.gx.ipioffice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.AppDriver;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.backup.ProgressTask;
import com.melbevex.gx.ipioffice.sync.PhotoRequest;
import com.melbevex.gx.ipioffice.constants.Constants;
import com.melbevex.gx.ipioffice.model.GrpContact;
import com.melbevex.gx.ipioffice.model.SelectedContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.Enterprise;

/** The company directory as its user drives it from the contacts tab, against the stand-ins' data. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DirectoryTest {

    /**
     * Waits for the row to exist and the list to be laid out, then clicks it. For example, a list
     * with 3 items proceeds once 3 children exist. With 50 items in a 400-pixel list, it proceeds
     * once the last visible child's bottom reaches 400, even though row 30 is not shown.
     */
    static void tapRow(Activity screen, int list, int row) throws InterruptedException {
        ListView view = screen.findViewById(list);
        // its data holds the row and the list is laid out: row shown, or below the rows that fill it, or the list has no height
        AppDriver.idleUntil(() -> view.getAdapter() != null && view.getAdapter().getCount() > row && !view.isLayoutRequested()
                && (view.getChildCount() > row || view.getHeight() == 0 || view.getChildCount() > 0
                && view.getChildAt(view.getChildCount() - 1).getBottom() >= view.getHeight()));
        shadowOf(view).performItemClick(row);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** 研发部, then 移动组: 刘洋's row fetches his details (208) and opens his card. */
    @Test
    public void browseToASubDepartmentAndOpenACard() throws Exception {
        try (AppDriver d = new AppDriver()) {
            GroupMainActivity contacts = d.tab(d.logIn(AppDriver.ONE, "abc123", 0), R.id.rl_tab_contact, GroupMainActivity.class);
            // Row 1 of the top department list is 研发部, and row 0 inside it is 移动组.
            tapRow(contacts, R.id.group_dept_list, 1);
            DeptOrContactActivity dept = d.next(DeptOrContactActivity.class);
            tapRow(dept, R.id.group_dept_list, 0);
            assertEquals("移动组", text(dept, R.id.tv_dept_name3));
            tapRow(dept, R.id.group_contact_list, 0);
            // Tapping the contact row fetches his details, which are stored for contact 10004 with
            // sync status Constants.typeSingle. The card is opened only after that, so it shows
            // the fetched phone.
            AppDriver.idleUntil(() -> d.app.getGrpContactDao().getContactDetail(10004, 5).getSync_status() == Constants.typeSingle);
            assertEquals(Constants.typeSingle, d.app.getGrpContactDao().getContactDetail(10004, 5).getSync_status());
            ((ListView) dept.findViewById(R.id.group_contact_list)).getChildAt(0).findViewById(R.id.item_btn_detail).performClick();
            PhoneDetailActivity card = d.next(PhoneDetailActivity.class);
            assertEquals("刘洋", text(card, R.id.tv_name));
            assertEquals("13800000004", text(card, R.id.tv_phone));
            // The second breadcrumb goes back up a level, and the department list is visible
            // again.
            AppDriver.tap(dept, R.id.tv_dept_name2);
            assertEquals(View.VISIBLE, dept.findViewById(R.id.group_dept_list).getVisibility());
        }
    }

    /** 黄强's card (市场部): his photo from the server (257) full screen, then chat, call, SMS, save to the phone book and forward to him there. */
    @Test
    public void cardActions() throws Exception {
        try (AppDriver d = new AppDriver()) {
            GroupMainActivity contacts = d.tab(d.logIn(AppDriver.ONE, "abc123", 0), R.id.rl_tab_contact, GroupMainActivity.class);
            tapRow(contacts, R.id.group_dept_list, 2);
            DeptOrContactActivity dept = d.next(DeptOrContactActivity.class);
            // Waits until the photo for 10008 is in the bitmap cache, so the card opens with a
            // drawable in place.
            AppDriver.idleUntil(() -> com.melbevex.gx.ipioffice.util.BitmapCache.getInstance().get("10008") != null);
            tapRow(dept, R.id.group_contact_list, 0);
            ((ListView) dept.findViewById(R.id.group_contact_list)).getChildAt(0).findViewById(R.id.item_btn_detail).performClick();
            PhoneDetailActivity card = d.next(PhoneDetailActivity.class);
            assertNotNull(((android.widget.ImageView) card.findViewById(R.id.iv_photo)).getDrawable());
            AppDriver.tap(card, R.id.iv_photo);
            assertNotNull(card.findViewById(R.id.iv_full_screen));
            AppDriver.tap(card, R.id.layout_msg);
            // The chat screen receives the chosen person as a SelectedContact list under
            // Constants.contactList.
            List<SelectedContact> to = shadowOf(d.app).getNextStartedActivity().getParcelableArrayListExtra(Constants.contactList);
            assertEquals(10008, to.get(0).selected_contact_id);
            AppDriver.tap(card, R.id.layout_phone);
            assertEquals("tel:13800000008", shadowOf(d.app).getNextStartedActivity().getDataString());
            AppDriver.tap(card, R.id.layout_sms);
            assertEquals("13800000008", shadowOf(d.app).getNextStartedActivity().getStringExtra("address"));
            // rl_right opens the card's menu. Its centre entry saves him to the phone book, and
            // the top entry forwards his card.
            AppDriver.tap(card, R.id.rl_right);
            AppDriver.tap(card, R.id.tv_center);
            assertEquals("黄强", d.app.getPerDao().getAllContacts().get(0).getContact_name());
            AppDriver.tap(card, R.id.rl_right);
            AppDriver.tap(card, R.id.tv_top);
            ChooseContactActivity chooser = d.next(ChooseContactActivity.class);
            tapRow(chooser, R.id.contact_list, 0);
            AppDriver.tap(chooser, R.id.tv_activity_right);
            Intent share = shadowOf(d.app).getNextStartedActivity();
            assertEquals(SmsActivity.class.getName(), share.getComponent().getClassName());
            // The forwarded text is his name, a space, then his number.
            assertEquals("黄强 13800000008", share.getStringExtra("msg_content"));
        }
    }

    /** The contacts tab leads to the phone book, my groups, frequent contacts, search and the dialer. */
    @Test
    public void contactsTabLeadsToEachPart() throws Exception {
        try (AppDriver d = new AppDriver()) {
            GroupMainActivity contacts = d.tab(d.logIn(AppDriver.ONE, "abc123", 0), R.id.rl_tab_contact, GroupMainActivity.class);
            // Each tap is followed by d.next, which checks the screen it opened. My groups and
            // frequent contacts both open GroupAndContactActivity.
            AppDriver.tap(contacts, R.id.rl_addr_book);
            d.next(NewGroupContactActivity.class);
            AppDriver.tap(contacts, R.id.rl_my_group);
            d.next(GroupAndContactActivity.class);
            AppDriver.tap(contacts, R.id.rl_frequently_contact);
            d.next(GroupAndContactActivity.class);
            AppDriver.tap(contacts, R.id.iv_float_show);
            d.next(PhoneActivity.class);
        }
    }

    /** Logs in and opens the contacts tab's search. */
    static ContactSearchActivity contactSearch(AppDriver d) throws Exception {
        GroupMainActivity contacts = d.tab(d.logIn(AppDriver.ONE, "abc123", 0), R.id.rl_tab_contact, GroupMainActivity.class);
        AppDriver.tap(contacts, R.id.rl_search);
        return d.next(ContactSearchActivity.class);
    }

    /** Pinyin initials find 刘洋; speaking his name finds him too; a name nobody has finds nobody. */
    @Test
    public void searchFindsByInitialsAndVoice() throws Exception {
        try (AppDriver d = new AppDriver()) {
            ContactSearchActivity search = contactSearch(d);
            ListView rows = search.findViewById(R.id.lv_msg_search_list);
            AppDriver.type(search, R.id.et_msg_search_content, "ly");
            // The initials ly match exactly one person, and typing replaces the previous text.
            assertEquals(1, rows.getAdapter().getCount());
            assertEquals("刘洋", ((GrpContact) rows.getAdapter().getItem(0)).getName());
            AppDriver.type(search, R.id.et_msg_search_content, "nobody");
            assertEquals(0, rows.getAdapter().getCount());
            AppDriver.tap(search, R.id.img_ton);
            assertFalse(search.findViewById(R.id.img_ton).isEnabled()); // a second tap starts nothing
            // 600 ms of looper time pass before results are fed to the most recently created
            // recognizer.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
            Bundle heard = new Bundle();
            heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of("陈静")));
            shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
            AppDriver.idleUntil(() -> rows.getAdapter().getCount() > 0);
            assertEquals("陈静", ((GrpContact) rows.getAdapter().getItem(0)).getName());
        }
    }

    /** The search finds each person of enterprise 1001 in the stand-in's data by name. */
    @Test
    public void searchFindsEveryColleague() throws Exception {
        try (AppDriver d = new AppDriver()) {
            ContactSearchActivity search = contactSearch(d);
            ListView rows = search.findViewById(R.id.lv_msg_search_list);
            // Only row 0 is checked, so each person's full name must bring that person first.
            for (Enterprise.Contact person : d.standIns.enterprise.enterprises.get(0).contacts) {
                AppDriver.type(search, R.id.et_msg_search_content, person.name);
                assertEquals(person.name, ((GrpContact) rows.getAdapter().getItem(0)).getName());
            }
        }
    }

    /** Start chat on the messages tab: 张伟 chosen in 总经办 and 孙丽 found by her initials open a chat with both. */
    @Test
    public void chooseTwoContactsAndStartAChat() throws Exception {
        try (AppDriver d = new AppDriver()) {
            ChooseContactActivity choose = SafetyTest.startChat(d, d.logIn(AppDriver.ONE, "abc123", 0));
            AppDriver.tap(choose, R.id.ll_ent_name_layout);
            tapRow(choose, R.id.dept_list, 0);
            tapRow(choose, R.id.grp_contact_list, 0);
            // The initials sl pick 孙丽 in the same chooser, alongside the person already ticked.
            AppDriver.type(choose, R.id.choose_contact_search, "sl");
            tapRow(choose, R.id.grp_contact_list, 0);
            AppDriver.tap(choose, R.id.tv_activity_right);
            // peek, not get, leaves the intent queued, so d.next below can still take the chat
            // screen.
            Intent chat = shadowOf(d.app).peekNextStartedActivity();
            List<SelectedContact> chosen = chat.getParcelableArrayListExtra(Constants.contactList);
            assertEquals(2, chosen.size());
            // Comparing the sum, 10001 + 10012 = 20013, accepts the two ids in either order.
            assertEquals(10001 + 10012, chosen.get(0).selected_contact_id + chosen.get(1).selected_contact_id);
            d.next(MsgChatActivity.class);
        }
    }

    /** Start chat on the messages tab: ticking 总经办's box chooses the department and opens a chat with it. */
    @Test
    public void tickADepartmentAndStartAChat() throws Exception {
        try (AppDriver d = new AppDriver()) {
            ChooseContactActivity choose = SafetyTest.startChat(d, d.logIn(AppDriver.ONE, "abc123", 0));
            AppDriver.tap(choose, R.id.ll_ent_name_layout);
            ListView depts = choose.findViewById(R.id.dept_list);
            AppDriver.idleUntil(() -> depts.getChildCount() > 0);
            depts.getChildAt(0).findViewById(R.id.chbSelect).performClick();
            AppDriver.tap(choose, R.id.tv_activity_right);
            List<SelectedContact> chosen = shadowOf(d.app).peekNextStartedActivity().getParcelableArrayListExtra(Constants.contactList);
            assertEquals(1, chosen.size());
            // Ticking the box chooses the department itself, with id 2, rather than its people.
            assertEquals(2, chosen.get(0).selected_dept_id);
            d.next(MsgChatActivity.class);
        }
    }

    /** My info: a picture from the album, cropped, is uploaded (249) and the server gives it back (257). */
    @Test
    public void changeMyPhoto() throws Exception {
        try (AppDriver d = new AppDriver()) {
            PersonMainActivity me = d.tab(d.logIn(AppDriver.ONE, "abc123", 0), R.id.rl_tab_me, PersonMainActivity.class);
            AppDriver.tap(me, R.id.myinfo_layout);
            MyInfoActivity info = d.next(MyInfoActivity.class);
            AppDriver.tap(info, R.id.rl_my_info);
            ShadowDialog.getLatestDialog().findViewById(R.id.photo).performClick();
            // The first request is the album pick; answering it with a content URI makes the
            // screen ask for a crop next.
            Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://media/external/images/media/7")));
            Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
            Bitmap cropped = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            cropped.eraseColor(0xff336699);
            // The crop returns a 100 by 100 bitmap in the data extra, which is what gets uploaded.
            shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
            // The photo for 10002 appears in the DAO once the upload has gone through.
            AppDriver.idleUntil(() -> d.app.getGrpContactDao().getPhotoById(10002) != null);
            ProgressTask fromServer = new ProgressTask();
            // A separate PhotoRequest downloads the photo into the ProgressTask, so the check
            // reads the server's copy rather than the local one.
            new PhotoRequest(d.app, null).queuePhotoDownload(10002, fromServer);
            AppDriver.idleUntil(() -> fromServer.getData() != null);
            byte[] photo = (byte[]) fromServer.getData();
            // A width of 100 after decoding shows the cropped image came back from the server.
            assertEquals(100, android.graphics.BitmapFactory.decodeByteArray(photo, 0, photo.length).getWidth());
        }
    }
}
