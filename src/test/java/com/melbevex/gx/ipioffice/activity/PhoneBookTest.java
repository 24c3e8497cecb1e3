/*
 * Robolectric tests of the personal phone book reached from the me tab. Each test opens an
 * AppDriver and, where needed, fills the device contacts provider with phoneContact before calling
 * phoneBook. The tests then drive the book's add menu, its long-press row menu, the merge screen
 * and the group screens. names and adapter read the book's content from the PerContactsAdapter
 * behind the list's header wrapper. Dialogs, popups and started screens are reached through
 * Robolectric shadows, and result passes a finished screen's result back by hand.
 */
package com.melbevex.gx.ipioffice.activity;

import static com.melbevex.gx.ipioffice.AppDriver.tap;
import static com.melbevex.gx.ipioffice.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.AppDriver;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.PerContactsAdapter;
import com.melbevex.gx.ipioffice.model.Group;
import com.melbevex.gx.ipioffice.model.PerContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The phone book, reached from the me tab: contacts, their groups, merging duplicates. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PhoneBookTest {

    /** The me tab's phone book, after the start path. */
    private static PersonContactActivity phoneBook(AppDriver d) throws Exception {
        // Logs in, switches to the me tab and taps its phone book entry. The tab helper returns
        // the me tab's activity.
        PersonMainActivity me = d.tab(d.logIn(AppDriver.ONE, "abc123", 0), R.id.rl_tab_me, PersonMainActivity.class);
        tap(me, R.id.contact_person_layout);
        PersonContactActivity book = d.next(PersonContactActivity.class);
        // The book counts as ready once the list has no header view left. adapter below still
        // unwraps a HeaderViewListAdapter, so the list keeps that wrapper after the header is
        // gone.
        AppDriver.idleUntil(() -> ((ListView) book.findViewById(R.id.activity_contact_list)).getHeaderViewsCount() == 0);
        return book;
    }

    /** Taps an entry of the phone book's add menu (the title bar's right button). */
    private static void addMenu(PersonContactActivity book, int entry) {
        tap(book, R.id.rl_right);
        // The menu is the application's newest popup window, so the entry is looked up right after
        // rl_right opens it.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(entry).performClick();
    }

    /** Taps a row of the list in the dialog shown last. */
    private static void dialogRow(int row) {
        // Looks in the newest dialog's listview, so it has to run right after that dialog opens.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        shadowOf(list).performItemClick(row);
    }

    private static PerContactsAdapter adapter(PersonContactActivity book) {
        ListView list = book.findViewById(R.id.activity_contact_list);
        // Unwraps the header wrapper. Positions in the wrapped adapter do not count header rows.
        return (PerContactsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static List<String> names(PersonContactActivity book) {
        PerContactsAdapter adapter = adapter(book);
        List<String> names = new ArrayList<>();
        // Reads names from the adapter, so the result follows the current filter and includes rows
        // not drawn on screen.
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((PerContact) adapter.getItem(i)).getContact_name());
        }
        return names;
    }

    /** Long-presses the phone book's row and taps the menu entry. */
    private static void rowMenu(PersonContactActivity book, int row, int entry) {
        ListView list = book.findViewById(R.id.activity_contact_list);
        // Calls the long-click listener directly with a null view and the row as id, so only the
        // position reaches the app. The dialog this opens is then the newest one.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
    }

    /** A contact the phone already holds. */
    static void phoneContact(String name, String number) {
        // Inserts straight into the contacts provider rather than through the app, so the app
        // finds the contact as one already on the phone.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // An empty raw contact comes first. Its id, parsed from the returned Uri, ties the data
        // rows below to it.
        long raw = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
        // Each contact gets two data rows, each held in DATA1: the name under the structured-name
        // MIME type and the number under the phone MIME type.
        for (String[] row : new String[][]{{StructuredName.CONTENT_ITEM_TYPE, name}, {Phone.CONTENT_ITEM_TYPE, number}}) {
            ContentValues values = new ContentValues();
            values.put(Data.RAW_CONTACT_ID, raw);
            values.put(Data.MIMETYPE, row[0]);
            values.put(Data.DATA1, row[1]);
            resolver.insert(Data.CONTENT_URI, values);
        }
    }

    /** Hands the finished screen's result to the screen that started it, as Android does. */
    private static void result(Activity caller, Activity started) {
        // Delivers the started screen's result to the caller with the started screen's intent,
        // result code and result intent, since the shadow does not route results between
        // activities here.
        shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    @Test
    public void contactWithTwoNumbersIsListedUnderItsLetterFoundEditedAndDeleted() throws Exception {
        try (AppDriver d = new AppDriver()) {
            PersonContactActivity book = phoneBook(d);
            addMenu(book, R.id.rl_add_contact);
            CreatePersonContactActivity create = d.next(CreatePersonContactActivity.class);
            // Saving with both fields empty must give contact_empty_tips. With only a number it
            // gives name_empty_tips, so the empty check comes before the name check.
            tap(create, R.id.tv_activity_right);
            assertEquals(create.getString(R.string.contact_empty_tips), ShadowToast.getTextOfLatestToast());
            type(create, R.id.add_new_contact_phone_edittext, "13900000009");
            tap(create, R.id.btn_add_more_info);
            // Row 0 of the more-info dialog is expected to add a phone field to vg_add_phone, and
            // its first child takes the second number.
            dialogRow(0);
            View row = ((ViewGroup) create.findViewById(R.id.vg_add_phone)).getChildAt(0);
            ((TextView) row.findViewById(R.id.et_item_message)).setText("010-88886666");
            tap(create, R.id.tv_activity_right);
            assertEquals(create.getString(R.string.name_empty_tips), ShadowToast.getTextOfLatestToast());
            type(create, R.id.add_new_contact_edittext, "张伟");
            tap(create, R.id.tv_activity_right);
            // A valid save finishes the form. The book then refreshes, which the next wait polls
            // for.
            assertTrue(create.isFinishing());
            AppDriver.idleUntil(() -> names(book).contains("张伟"));
            assertEquals(List.of("张伟"), names(book));
            PerContactsAdapter adapter = adapter(book);
            // The index maps a section letter to the first position under it: Z, from the pinyin
            // of 张, points at row 0.
            assertEquals(Integer.valueOf(0), adapter.alphaIndexer.get("Z"));
            // Both numbers are kept in entry order, with the main field first.
            assertEquals(List.of("13900000009", "010-88886666"), ((PerContact) adapter.getItem(0)).getPhones());

            // The pinyin zhang finds the contact and another hanzi finds none. The box is cleared
            // afterwards, so the row menu acts on the full list.
            type(book, R.id.activiy_contact_search_edit, "zhang");
            assertEquals(List.of("张伟"), names(book));
            type(book, R.id.activiy_contact_search_edit, "李");
            assertEquals(List.of(), names(book));
            type(book, R.id.activiy_contact_search_edit, "");

            // Edit from the row menu opens the same form, prefilled with the contact's current
            // name.
            rowMenu(book, 0, R.id.p_c_l_c_edit);
            CreatePersonContactActivity edit = d.next(CreatePersonContactActivity.class);
            assertEquals("张伟", ((TextView) edit.findViewById(R.id.add_new_contact_edittext)).getText().toString());
            type(edit, R.id.add_new_contact_edittext, "王伟");
            tap(edit, R.id.tv_activity_right);
            AppDriver.idleUntil(() -> names(book).contains("王伟"));
            assertEquals(List.of("王伟"), names(book));
            // The adapter fetched before the edit is read again. The test therefore expects the
            // list to keep that adapter and rebuild its index: W, for 王, now points at row 0.
            assertEquals(Integer.valueOf(0), adapter.alphaIndexer.get("W"));

            rowMenu(book, 0, R.id.p_c_l_c_delete);
            // Delete from the row menu needs the confirm button of the dialog it opens.
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
            AppDriver.idleUntil(() -> names(book).isEmpty());
            assertEquals(List.of(), names(book));
        }
    }

    /** 陈 finds 陈静, a name nobody has finds nobody, and the cleared box draws every contact again. */
    @Test
    public void clearedSearchDrawsEveryContact() throws Exception {
        try (AppDriver d = new AppDriver()) {
            phoneContact("陈静", "13500000001");
            phoneContact("李娜", "13500000002");
            PersonContactActivity book = phoneBook(d);
            type(book, R.id.activiy_contact_search_edit, "陈");
            assertEquals(List.of("陈静"), names(book));
            type(book, R.id.activiy_contact_search_edit, "nobody");
            assertEquals(List.of(), names(book));
            type(book, R.id.activiy_contact_search_edit, "");
            shadowOf(getMainLooper()).idle();
            // After the box is cleared and the looper idled, both contacts return in letter order,
            // C before L.
            assertEquals(List.of("陈静", "李娜"), names(book));
            // Checks the drawn row as well as the adapter, so the redraw after clearing is
            // covered.
            View row = ((ListView) book.findViewById(R.id.activity_contact_list)).getChildAt(0);
            assertEquals("陈静", ((TextView) row.findViewById(R.id.contact_name)).getText().toString());
        }
    }

    /** The mic beside the search box: the iFlytek stand-in hears 李娜 and the list shows her. */
    @Test
    public void spokenNameFindsTheContact() throws Exception {
        try (AppDriver d = new AppDriver()) {
            phoneContact("陈静", "13500000001");
            phoneContact("李娜", "13500000002");
            PersonContactActivity book = phoneBook(d);
            // Tapping img_ton starts voice input. The latest SpeechRecognizer is the one it
            // created.
            tap(book, R.id.img_ton);
            Bundle heard = new Bundle();
            heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of("李娜")));
            shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
            // The heard text is written into the search box, which then filters the list as typing
            // would.
            assertEquals("李娜", ((TextView) book.findViewById(R.id.activiy_contact_search_edit)).getText().toString());
            assertEquals(List.of("李娜"), names(book));
        }
    }

    @Test
    public void duplicatesAreMergedIntoOneContactWithEveryNumber() throws Exception {
        try (AppDriver d = new AppDriver()) {
            // In insertion order the second 李娜 comes last, after 赵六.
            phoneContact("李娜", "13700000001");
            phoneContact("赵六", "13700000003");
            phoneContact("李娜", "13700000002");
            PersonContactActivity book = phoneBook(d);
            addMenu(book, R.id.rl_merge_contact);
            MergeContactActivity merge = d.next(MergeContactActivity.class);
            // The merge screen shows 2 rows while only 李娜 has a twin. 赵六 adds none.
            assertEquals(2, ((ListView) merge.findViewById(R.id.merge_contact_lstView)).getAdapter().getCount());
            tap(merge, R.id.tv_activity_right);
            AppDriver.idleUntil(merge::isFinishing);
            AppDriver.idleUntil(() -> names(book).size() == 2);
            assertEquals(List.of("李娜", "赵六"), names(book));
            // The merged contact sorts first and keeps both numbers in insertion order.
            assertEquals(List.of("13700000001", "13700000002"), ((PerContact) adapter(book).getItem(0)).getPhones());
        }
    }

    /** The same name three times, the middle one with a trailing space: one group, merged once. */
    @Test
    public void nameWithATrailingSpaceMergesWithItsTwins() throws Exception {
        try (AppDriver d = new AppDriver()) {
            phoneContact("李娜", "13700000001");
            // The trailing space is expected to be ignored when names are compared, so all three
            // end up in one group.
            phoneContact("李娜 ", "13700000002");
            phoneContact("李娜", "13700000003");
            PersonContactActivity book = phoneBook(d);
            addMenu(book, R.id.rl_merge_contact);
            MergeContactActivity merge = d.next(MergeContactActivity.class);
            tap(merge, R.id.tv_activity_right);
            AppDriver.idleUntil(merge::isFinishing);
            assertTrue(merge.isFinishing());
            AppDriver.idleUntil(() -> names(book).size() == 1);
            // All three numbers survive the merge in insertion order, the spaced name's number in
            // the middle.
            assertEquals(List.of("13700000001", "13700000002", "13700000003"), ((PerContact) adapter(book).getItem(0)).getPhones());
        }
    }

    /** A phone-book contact's card, opened from the merge screen, saves to the phone book. */
    @Test
    public void personalCardSavesToThePhoneBook() throws Exception {
        try (AppDriver d = new AppDriver()) {
            phoneContact("李娜", "13700000001");
            phoneContact("李娜", "13700000002");
            PersonContactActivity book = phoneBook(d);
            addMenu(book, R.id.rl_merge_contact);
            MergeContactActivity merge = d.next(MergeContactActivity.class);
            // Row 0 of the merge list opens that contact's card.
            shadowOf((ListView) merge.findViewById(R.id.merge_contact_lstView)).performItemClick(0);
            PhoneDetailActivity card = d.next(PhoneDetailActivity.class);
            // rl_right, then tv_center, is the card's path to saving. The success toast is the
            // only check.
            tap(card, R.id.rl_right);
            tap(card, R.id.tv_center);
            assertEquals("保存联系人到本地成功！", ShadowToast.getTextOfLatestToast());
        }
    }

    /** 收藏 in a contact's menu puts the contact in the 收藏 group. */
    @Test
    public void collectedContactIsInTheFavourites() throws Exception {
        try (AppDriver d = new AppDriver()) {
            phoneContact("孙八", "13600000002");
            PersonContactActivity book = phoneBook(d);
            // Collect is chosen from the row menu before the group screen opens, so the group's
            // member count already includes the contact.
            rowMenu(book, 0, R.id.p_c_l_c_collect);
            addMenu(book, R.id.rl_group);
            ListView list = d.next(PersonGroupActivity.class).findViewById(R.id.lv_person_group);
            int row = 0;
            // Walks the rows to the group whose id is -3, the one this test expects the collect
            // entry to fill. The loop has no upper bound, so that group must be listed.
            while (((Group) list.getItemAtPosition(row)).getId() != -3) {
                row++;
            }
            shadowOf(list).performItemClick(row);
            PersonGroupDetailActivity members = d.next(PersonGroupDetailActivity.class);
            // The collected contact is expected to be that group's only member.
            assertEquals(1, ((ListView) members.findViewById(R.id.group_contact_list)).getCount());
        }
    }

    @Test
    public void groupIsCreatedGivenAContactRenamedAndDeleted() throws Exception {
        try (AppDriver d = new AppDriver()) {
            phoneContact("钱七", "13600000001");
            PersonContactActivity book = phoneBook(d);
            addMenu(book, R.id.rl_group);
            PersonGroupActivity groups = d.next(PersonGroupActivity.class);
            // rl_right on the group screen opens the name dialog, and tv_yes saves the typed name.
            tap(groups, R.id.rl_right);
            Dialog name = ShadowDialog.getLatestDialog();
            ((TextView) name.findViewById(R.id.et_name)).setText("同学");
            name.findViewById(R.id.tv_yes).performClick();
            ListView list = groups.findViewById(R.id.lv_person_group);
            // A new group is expected at the end of the list, so its row is the last index.
            int row = list.getCount() - 1;
            assertEquals("同学", ((Group) list.getItemAtPosition(row)).getName());

            rowMenu(book, 0, R.id.p_c_l_c_move);
            ShiftContactDialogActivity shift = d.next(ShiftContactDialogActivity.class);
            // Picking the shift dialog's first entry is expected to put the contact in the new
            // group and close the dialog.
            shadowOf((ListView) shift.findViewById(R.id.listView)).performItemClick(0);
            assertTrue(shift.isFinishing());
            shadowOf(list).performItemClick(row);
            PersonGroupDetailActivity members = d.next(PersonGroupDetailActivity.class);
            assertEquals(1, ((ListView) members.findViewById(R.id.group_contact_list)).getCount());

            // Entry 1 of the group manager renames and entry 3 deletes. The rename runs first so
            // the group still exists for it.
            for (int entry : new int[]{1, 3}) {
                list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
                GroupManagerDialogActivity manage = d.next(GroupManagerDialogActivity.class);
                shadowOf((ListView) manage.findViewById(R.id.listView)).performItemClick(entry);
                // The manager's choice reaches the group screen only through this hand-delivered
                // result, which then opens the rename or delete dialog.
                result(groups, manage);
                if (entry == 1) {
                    name = ShadowDialog.getLatestDialog();
                    ((TextView) name.findViewById(R.id.et_name)).setText("老同学");
                    name.findViewById(R.id.tv_yes).performClick();
                    // The renamed group keeps its row.
                    assertEquals("老同学", ((Group) list.getItemAtPosition(row)).getName());
                } else {
                    ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
                    // After the delete the count equals the old last index, one fewer than before.
                    assertEquals(row, list.getCount());
                }
            }
            // Deleting the group leaves its contact in the book.
            assertEquals(List.of("钱七"), names(book));
        }
    }
}
