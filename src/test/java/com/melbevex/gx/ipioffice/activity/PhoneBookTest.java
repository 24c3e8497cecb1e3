package com.melbevex.gx.ipioffice.activity;

import static com.melbevex.gx.ipioffice.AppDriver.tap;
import static com.melbevex.gx.ipioffice.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.AppDriver;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.PerContactsAdapter;
import com.melbevex.gx.ipioffice.model.PerContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The phone book, reached from the me tab: contacts, their groups, merging duplicates. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PhoneBookTest {

    /** The me tab's phone book, after the start path. */
    private static PersonContactActivity phoneBook(AppDriver d) throws Exception {
        PersonMainActivity me = d.tab(d.logIn(AppDriver.ONE, "abc123", 0), R.id.rl_tab_me, PersonMainActivity.class);
        tap(me, R.id.contact_person_layout);
        PersonContactActivity book = d.next(PersonContactActivity.class);
        AppDriver.idleUntil(() -> ((ListView) book.findViewById(R.id.activity_contact_list)).getHeaderViewsCount() == 0);
        return book;
    }

    /** Taps an entry of the phone book's add menu (the title bar's right button). */
    private static void addMenu(PersonContactActivity book, int entry) {
        tap(book, R.id.rl_right);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(entry).performClick();
    }

    /** Taps a row of the list in the dialog shown last. */
    private static void dialogRow(int row) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        shadowOf(list).performItemClick(row);
    }

    private static PerContactsAdapter adapter(PersonContactActivity book) {
        ListView list = book.findViewById(R.id.activity_contact_list);
        return (PerContactsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static List<String> names(PersonContactActivity book) {
        PerContactsAdapter adapter = adapter(book);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((PerContact) adapter.getItem(i)).getContact_name());
        }
        return names;
    }

    /** Long-presses the phone book's row and taps the menu entry. */
    private static void rowMenu(PersonContactActivity book, int row, int entry) {
        ListView list = book.findViewById(R.id.activity_contact_list);
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
    }

    @Test
    public void contactWithTwoNumbersIsListedUnderItsLetterFoundEditedAndDeleted() throws Exception {
        try (AppDriver d = new AppDriver()) {
            PersonContactActivity book = phoneBook(d);
            addMenu(book, R.id.rl_add_contact);
            CreatePersonContactActivity create = d.next(CreatePersonContactActivity.class);
            tap(create, R.id.tv_activity_right);
            assertEquals(create.getString(R.string.contact_empty_tips), ShadowToast.getTextOfLatestToast());
            type(create, R.id.add_new_contact_phone_edittext, "13900000009");
            tap(create, R.id.btn_add_more_info);
            dialogRow(0);
            View row = ((ViewGroup) create.findViewById(R.id.vg_add_phone)).getChildAt(0);
            ((TextView) row.findViewById(R.id.et_item_message)).setText("010-88886666");
            tap(create, R.id.tv_activity_right);
            assertEquals(create.getString(R.string.name_empty_tips), ShadowToast.getTextOfLatestToast());
            type(create, R.id.add_new_contact_edittext, "张伟");
            tap(create, R.id.tv_activity_right);
            assertTrue(create.isFinishing());
            AppDriver.idleUntil(() -> names(book).contains("张伟"));
            assertEquals(List.of("张伟"), names(book));
            PerContactsAdapter adapter = adapter(book);
            assertEquals(Integer.valueOf(0), adapter.alphaIndexer.get("Z"));
            assertEquals(List.of("13900000009", "010-88886666"), ((PerContact) adapter.getItem(0)).getPhones());

            type(book, R.id.activiy_contact_search_edit, "zhang");
            assertEquals(List.of("张伟"), names(book));
            type(book, R.id.activiy_contact_search_edit, "李");
            assertEquals(List.of(), names(book));
            type(book, R.id.activiy_contact_search_edit, "");

            rowMenu(book, 0, R.id.p_c_l_c_edit);
            CreatePersonContactActivity edit = d.next(CreatePersonContactActivity.class);
            assertEquals("张伟", ((TextView) edit.findViewById(R.id.add_new_contact_edittext)).getText().toString());
            type(edit, R.id.add_new_contact_edittext, "王伟");
            tap(edit, R.id.tv_activity_right);
            AppDriver.idleUntil(() -> names(book).contains("王伟"));
            assertEquals(List.of("王伟"), names(book));
            assertEquals(Integer.valueOf(0), adapter.alphaIndexer.get("W"));

            rowMenu(book, 0, R.id.p_c_l_c_delete);
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
            AppDriver.idleUntil(() -> names(book).isEmpty());
            assertEquals(List.of(), names(book));
        }
    }
}
