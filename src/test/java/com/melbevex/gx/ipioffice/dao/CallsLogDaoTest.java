/*
 * Tests CallsLogDao against the phone's providers: own-number marks kept for the logged-in
 * account, empty results when no provider answers, contacts split by account, and call-log entries
 * grouped by number. Before each test, reflection clears AddressBookDbHelper's static fields and
 * MainApplication.contactId is set to 7, so marks written in one test do not reach the next. Tests
 * that need provider data first call PhoneProvider.register and then insert rows through the
 * ContentResolver, which is where the DAO reads them.
 */
package com.melbevex.gx.ipioffice.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.database.AddressBookDbHelper;
import com.melbevex.gx.ipioffice.model.CallsLog;
import com.melbevex.gx.ipioffice.model.PerContact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.PhoneProvider;

@RunWith(RobolectricTestRunner.class)
@Config(application = DataLayerTest.App.class)
public class CallsLogDaoTest {
    private Context context;

    @Before
    public void freshInstall() throws Exception {
        // Nulling both static fields makes the next DAO build its helper against this test's
        // application, so it cannot reuse one bound to an earlier test.
        for (String name : new String[]{"instance", "appContext"}) {
            Field field = AddressBookDbHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Marks are stored for the account in contactId; the first test switches to 8 and back to
        // show that.
        MainApplication.contactId = 7;
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void ownNumberMarkIsAddedReadAndRemovedForTheLoggedInAccount() {
        // as PhoneCallLogDetail records a mark the marking service accepted, and PhoneAdapter reads it
        CallsLogDao dao = new CallsLogDao(context);
        // A number with no mark reads as 0.
        assertEquals(0, dao.getMarkType("02112345678"));
        dao.addMyMark("02112345678");
        assertEquals(1, dao.getMarkType("02112345678"));
        assertEquals(0, dao.getMarkType("02187654321"));
        // A new DAO created while contactId is 8 does not see account 7's mark on the same number.
        MainApplication.contactId = 8;
        assertEquals(0, new CallsLogDao(context).getMarkType("02112345678"));
        // The account is restored before removeMyMark so the removal hits the row that account 7
        // added.
        MainApplication.contactId = 7;
        dao.removeMyMark("02112345678");
        assertEquals(0, dao.getMarkType("02112345678"));
    }

    @Test
    public void providersThatAnswerNullHoldNoRows() {
        // Robolectric registers no contacts or call-log provider: every query answers null
        CallsLogDao dao = new CallsLogDao(context);
        // isDataLoaded turns true once loadData has run, even though the providers give nothing.
        assertFalse(dao.isDataLoaded());
        dao.loadData();
        assertTrue(dao.isDataLoaded());
        assertTrue(dao.getAllContacts().isEmpty());
        assertTrue(dao.getPersonList().isEmpty());
        assertTrue(dao.getCallLogs().isEmpty());
        assertNull(dao.getPerContact(1));
        assertNull(dao.getContact(1));
        assertFalse(dao.containsRawContact(1));
        // A number with no match comes back as a contact with id 0, not as null.
        assertEquals(0, dao.findContactByNumber("10086").getContact_id());
        assertTrue(dao.getPhonesByRawId(1).isEmpty());
        assertEquals(0, new StarredContactDao(context).getStarredCount());
    }

    /** A contact of the phone's provider, in the account given (the SIM card's is "SIM"), with its numbers. */
    private void contact(String account, String name, String... numbers) {
        // Inserts the raw contact first so its id can be parsed from the returned URI. Then it
        // adds one data row for the name and one for each number, all linked by RAW_CONTACT_ID
        // with DATA1 holding the value. The test expects the second raw contact inserted to get id
        // 2.
        ContentResolver resolver = context.getContentResolver();
        ContentValues raw = new ContentValues();
        raw.put(ContactsContract.RawContacts.ACCOUNT_NAME, account);
        long id = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, raw));
        List<String[]> rows = new ArrayList<String[]>();
        rows.add(new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name});
        for (String number : numbers) {
            rows.add(new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, number});
        }
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
            values.put(ContactsContract.Data.MIMETYPE, row[0]);
            values.put(ContactsContract.Data.DATA1, row[1]);
            resolver.insert(ContactsContract.Data.CONTENT_URI, values);
        }
    }

    @Test
    public void phoneBookListsSplitTheSimCardsContactsAndKeepEachContactsNumbers() {
        // The provider is registered before any insert so the rows have somewhere to go.
        PhoneProvider.register();
        contact("Phone", "张三", "13800000001", "01012345678");
        contact("SIM", "李四", "13900000002");
        // as SplashActivity preloads them and the contact screens read groups -1 and -2
        CallsLogDao dao = new CallsLogDao(context);
        dao.loadData();
        List<PerContact> phone = dao.getAllContacts();
        // Only the "Phone" account's contact is in getAllContacts, with ctype 1. The "SIM" contact
        // appears in getPersonList with ctype 2.
        assertEquals(1, phone.size());
        // A contact's numbers are kept in the order they were inserted.
        assertEquals(Arrays.asList("13800000001", "01012345678"), phone.get(0).getPhones());
        assertEquals(1, phone.get(0).getCtype());
        List<PerContact> sim = dao.getPersonList();
        assertEquals("李四", sim.get(0).getContact_name());
        assertEquals(2, sim.get(0).getCtype());
        assertEquals(2, sim.get(0).getRawContactId());
        // The lookup uses dashes and spaces but still finds the stored "01012345678", so the
        // number is reduced to its digits before comparing.
        assertEquals("张三", dao.findContactByNumber("010-1234 5678").getContact_name());
    }

    @Test
    public void callLogHoldsOneEntryANumberWithItsLatestCallAndCount() {
        PhoneProvider.register();
        // Three calls, two of them to 10086; the later one, at date 3000, is the missed call.
        Object[][] calls = {{1000L, "10086", CallLog.Calls.INCOMING_TYPE, 30L}, {2000L, "13800000001", CallLog.Calls.OUTGOING_TYPE, 65L},
                {3000L, "10086", CallLog.Calls.MISSED_TYPE, 0L}};
        for (Object[] call : calls) {
            ContentValues values = new ContentValues();
            values.put(CallLog.Calls.DATE, (Long) call[0]);
            values.put(CallLog.Calls.NUMBER, (String) call[1]);
            values.put(CallLog.Calls.TYPE, (Integer) call[2]);
            values.put(CallLog.Calls.DURATION, (Long) call[3]);
            context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
        }
        // as PhoneActivity lists the calls
        List<CallsLog> logs = new CallsLogDao(context).getCallLogs();
        // The three calls fold into two entries. The first entry is 10086 with a count of 2 and
        // the type of its newest call, so the list runs newest first.
        assertEquals(2, logs.size());
        assertEquals("10086", logs.get(0).number);
        assertEquals(2, logs.get(0).count);
        assertEquals(CallLog.Calls.MISSED_TYPE, logs.get(0).type);
        // The time field holds the call's duration, 65, not its date.
        assertEquals(65L, logs.get(1).time);
    }
}
