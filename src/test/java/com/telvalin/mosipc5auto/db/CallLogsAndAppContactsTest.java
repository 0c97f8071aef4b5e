/*
 * Checks DBHandler's call log grouping and app contact lookup through the same helpers the app
 * uses. Calls are inserted with MethodHelper.insertCallLogs against a DeviceContactsProvider row,
 * then read back as groups and as per-number details, and deleted by number and in full. App
 * contacts are replaced with a formatted number and looked up through ContactMethodHelper in
 * several formats. The static provider rows and local broadcasts are cleared after each test.
 */
package com.telvalin.mosipc5auto.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.ContactsContract;

import com.ca.wrapper.SdkTestSupport;
import com.telvalin.mosipc5auto.MosipC5AutoApp;
import com.telvalin.mosipc5auto.model.CallLogDetails;
import com.telvalin.mosipc5auto.model.ContactDetails;
import com.telvalin.mosipc5auto.utils.Constants;
import com.telvalin.mosipc5auto.utils.ContactMethodHelper;
import com.telvalin.mosipc5auto.utils.DeviceContactsProvider;
import com.telvalin.mosipc5auto.utils.MethodHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * DBHandler's rules: calls logged through MethodHelper.insertCallLogs come back one entry per
 * number with its count and latest call, newest number first, named from the device contacts;
 * deleting a number's logs leaves the others. App contacts are found by number whatever its
 * format.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MosipC5AutoApp.class)
public class CallLogsAndAppContactsTest {

    @After
    public void clearContacts() throws Exception {
        // The provider rows are static, so clearing them keeps Bob out of other tests.
        DeviceContactsProvider.rows.clear();
        SdkTestSupport.resetLocalBroadcasts();
    }

    @Test
    public void callLogsAreGroupedByNumberWithCountAndLatestCall() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(DeviceContactsProvider.class, ContactsContract.AUTHORITY);
        // Only 1002 has a device name; 1003 stays unnamed.
        DeviceContactsProvider.add("7", "Bob", "1002", 2);

        // Arguments, as the assertions read them back, are duration, timestamp, number, call type
        // and media type. Number 1002 gets calls at 1000, 9000 and 3000, and 1003 gets one call at
        // 5000.
        MethodHelper.insertCallLogs(app, "01:10", 1000L, "1002", 1, Constants.MEDIA_TYPE_AUDIO);
        MethodHelper.insertCallLogs(app, "00:00", 5000L, "1003", 3, Constants.MEDIA_TYPE_VIDEO);
        MethodHelper.insertCallLogs(app, "00:42", 9000L, "1002", 2, Constants.MEDIA_TYPE_VIDEO);
        MethodHelper.insertCallLogs(app, "00:05", 3000L, "1002", 1, Constants.MEDIA_TYPE_AUDIO);

        // Each insert tells the call log screens to reload.
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is checked; its action is the package name followed by the
        // constant.
        assertEquals(app.getPackageName() + Constants.CALL_LOG_UPDATE_CALLBACK_ACTION, broadcasts.get(broadcasts.size() - 1).getAction());

        DBHandler dbHandler = DBHandler.getInstance(app);
        ArrayList<CallLogDetails> groups = dbHandler.getAllCallLogsByGroup(app);
        // The four rows collapse into two groups. Because 1002's latest time, 9000, beats 1003's
        // 5000, 1002 comes first.
        assertEquals(2, groups.size());
        CallLogDetails bob = groups.get(0);
        assertEquals("1002", bob.getContactNumber());
        assertEquals("Bob", bob.getContactName());
        assertEquals(3, bob.getCount());
        // Type, media type and duration all come from the 9000 call, the latest one, not from the
        // first one inserted.
        assertEquals(9000L, bob.getTimeStamp());
        assertEquals(2, bob.getCallType());
        assertEquals(Constants.MEDIA_TYPE_VIDEO, bob.getMediaType());
        assertEquals("00:42", bob.getDuration());
        assertEquals("app", bob.getLogtype());
        CallLogDetails unknown = groups.get(1);
        assertEquals("1003", unknown.getContactNumber());
        // With no device contact, the name is the empty string, not null.
        assertEquals("", unknown.getContactName());
        assertEquals(1, unknown.getCount());
        assertEquals(3, unknown.getCallType());

        ArrayList<CallLogDetails> details = dbHandler.getCallLogDetailsOnGivenNumber("1002");
        // Per-number details have one row per call, newest first: 9000, then 3000, then 1000.
        assertEquals(3, details.size());
        assertEquals(9000L, details.get(0).getTimeStamp());
        assertEquals(1000L, details.get(2).getTimeStamp());

        dbHandler.deleteCallLog("1002");
        groups = dbHandler.getAllCallLogsByGroup(app);
        // Deleting 1002 removes all three of its rows and leaves 1003's.
        assertEquals(1, groups.size());
        assertEquals("1003", groups.get(0).getContactNumber());
        dbHandler.deleteAllCallLogs();
        assertEquals(0, dbHandler.getAllCallLogsByGroup(app).size());
    }

    @Test
    public void appContactsAreFoundByNumberInAnyFormat() {
        ArrayList<ContactDetails> contacts = new ArrayList<>();
        ContactDetails bob = new ContactDetails();
        bob.setContactName("Bob");
        bob.setContactNumber("+1 (555) 010-2030");
        contacts.add(bob);
        DBHandler.getInstance(RuntimeEnvironment.getApplication()).replaceAppContacts(contacts);

        // A lookup with the plus and digits only matches the stored number, and so does one with
        // other separators; changing the last digit does not match.
        assertTrue(ContactMethodHelper.isAppContact("+15550102030"));
        assertTrue(ContactMethodHelper.isAppContact("+1 555-010-2030"));
        assertFalse(ContactMethodHelper.isAppContact("5550102031"));
        // The stored number comes back as "+15550102030": the plus stays and every separator is
        // gone.
        assertEquals("+15550102030", ContactMethodHelper.getAppContacts().get(0).getContactNumber());

        // A refresh replaces the list.
        DBHandler.getInstance(RuntimeEnvironment.getApplication()).replaceAppContacts(new ArrayList<ContactDetails>());
        assertFalse(ContactMethodHelper.isAppContact("+15550102030"));
    }
}
