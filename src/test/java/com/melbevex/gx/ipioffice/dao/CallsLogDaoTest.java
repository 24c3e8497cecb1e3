package com.melbevex.gx.ipioffice.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.database.AddressBookDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = DataLayerTest.App.class)
public class CallsLogDaoTest {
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
}
