package com.melbevex.gx.ipioffice.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.database.AddressBookDbHelper;
import com.melbevex.gx.ipioffice.model.CallsLog;
import com.melbevex.gx.ipioffice.model.PerContact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = DataLayerTest.App.class)
public class CallsLogDaoTest {
    /** A provider answering every query with its rows, in the columns asked for. */
    public static class RowsProvider extends ContentProvider {
        static final Map<String, List<Object[]>> rows = new HashMap<String, List<Object[]>>();
        static final Map<String, List<String>> columns = new HashMap<String, List<String>>();

        static void answer(String authority, String[] names, Object[]... values) {
            columns.put(authority, Arrays.asList(names));
            rows.put(authority, Arrays.asList(values));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows.get(uri.getAuthority())) {
                List<Object> values = new ArrayList<Object>();
                for (String name : projection) {
                    values.add(row[columns.get(uri.getAuthority()).indexOf(name)]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Context context;

    @Before
    public void freshInstall() throws Exception {
        for (String name : new String[]{"instance", "appContext"}) {
            Field field = AddressBookDbHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        MainApplication.contactId = 7;
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void ownNumberMarkIsAddedReadAndRemovedForTheLoggedInAccount() {
        // as PhoneCallLogDetail records a mark the marking service accepted, and PhoneAdapter reads it
        CallsLogDao dao = new CallsLogDao(context);
        assertEquals(0, dao.getMarkType("02112345678"));
        dao.addMyMark("02112345678");
        assertEquals(1, dao.getMarkType("02112345678"));
        assertEquals(0, dao.getMarkType("02187654321"));
        MainApplication.contactId = 8;
        assertEquals(0, new CallsLogDao(context).getMarkType("02112345678"));
        MainApplication.contactId = 7;
        dao.removeMyMark("02112345678");
        assertEquals(0, dao.getMarkType("02112345678"));
    }

    @Test
    public void providersThatAnswerNullHoldNoRows() {
        // Robolectric registers no contacts or call-log provider: every query answers null
        CallsLogDao dao = new CallsLogDao(context);
        assertFalse(dao.isDataLoaded());
        dao.loadData();
        assertTrue(dao.isDataLoaded());
        assertTrue(dao.getAllContacts().isEmpty());
        assertTrue(dao.getPersonList().isEmpty());
        assertTrue(dao.getCallLogs().isEmpty());
        assertNull(dao.getPerContact(1));
        assertNull(dao.getContact(1));
        assertFalse(dao.containsRawContact(1));
        assertEquals(0, dao.findContactByNumber("10086").getContact_id());
        assertTrue(dao.getPhonesByRawId(1).isEmpty());
        assertEquals(0, new StarredContactDao(context).getStarredCount());
    }

    @Test
    public void phoneBookListsSplitTheSimCardsContactsAndKeepEachContactsNumbers() {
        Robolectric.setupContentProvider(RowsProvider.class, ContactsContract.AUTHORITY);
        RowsProvider.answer(ContactsContract.AUTHORITY, new String[]{"contact_id", "raw_contact_id", "display_name",
                        "data1", "photo_id", "sort_key", "account_name"},
                new Object[]{1, 11, "张三", "13800000001", 0, "zhang san", "Phone"},
                new Object[]{1, 11, "张三", "01012345678", 0, "zhang san", "Phone"},
                new Object[]{2, 21, "李四", "13900000002", 5, "li si", "SIM"});
        // as SplashActivity preloads them and the contact screens read groups -1 and -2
        CallsLogDao dao = new CallsLogDao(context);
        dao.loadData();
        List<PerContact> phone = dao.getAllContacts();
        assertEquals(1, phone.size());
        assertEquals(Arrays.asList("13800000001", "01012345678"), phone.get(0).getPhones());
        assertEquals(1, phone.get(0).getCtype());
        List<PerContact> sim = dao.getPersonList();
        assertEquals("李四", sim.get(0).getContact_name());
        assertEquals(2, sim.get(0).getCtype());
        assertEquals(21, sim.get(0).getRawContactId());
    }

    @Test
    public void callLogHoldsOneEntryANumberWithItsLatestCallAndCount() {
        Robolectric.setupContentProvider(RowsProvider.class, CallLog.AUTHORITY);
        RowsProvider.answer(CallLog.AUTHORITY, new String[]{"_id", "name", "type", "date", "number", "duration"},
                new Object[]{3, null, CallLog.Calls.MISSED_TYPE, 3000L, "10086", 0L},
                new Object[]{2, "张三", CallLog.Calls.OUTGOING_TYPE, 2000L, "13800000001", 65L},
                new Object[]{1, null, CallLog.Calls.INCOMING_TYPE, 1000L, "10086", 30L});
        // as PhoneActivity lists the calls
        List<CallsLog> logs = new CallsLogDao(context).getCallLogs();
        assertEquals(2, logs.size());
        assertEquals("10086", logs.get(0).number);
        assertEquals(2, logs.get(0).count);
        assertEquals(CallLog.Calls.MISSED_TYPE, logs.get(0).type);
        assertEquals(65L, logs.get(1).time);
    }
}
