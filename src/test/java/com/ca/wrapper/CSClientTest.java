package com.ca.wrapper;

import static com.ca.wrapper.SdkTestSupport.first;
import static com.ca.wrapper.SdkTestSupport.record;
import static com.ca.wrapper.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import com.ca.Utils.CSEvents;
import com.telvalin.mosipc5auto.MosipC5AutoApp;
import com.telvalin.mosipc5auto.db.DBHandler;
import com.telvalin.mosipc5auto.model.ContactDetails;
import com.telvalin.mosipc5auto.utils.PreferenceProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StandInServer;

/**
 * Job 3: MosipC5AutoApp.sdkRegistration against the stand-in server initialises the SDK and logs
 * in, and the app's next steps run: explicit receivers registered, groups pulled, contacts pushed.
 * A wrong app credential brings the failure code the app handles; reset logs out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MosipC5AutoApp.class)
public class CSClientTest {

    /**
     * Reassigned by startServer before every test, and queried for presence with isOnline and
     * lastSeen.
     */
    StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Stopping first means start() never finds an instance left running by an earlier test.
        StandInServer.stop();
        server = StandInServer.start();
    }

    @After
    public void stopServer() throws Exception {
        StandInServer.stop();
        // Runs after the server is down, so the next test starts without this test's local
        // broadcast state.
        SdkTestSupport.resetLocalBroadcasts();
    }

    /** The account settings LoginAsyncTask stores for alice (extension 1001). */
    static void provision(String appId) {
        PreferenceProvider preferences = MosipC5AutoApp.getPreferenceProvider();
        preferences.setStringValue("chat_app_name", "MosipC5Auto");
        preferences.setStringValue("chat_app_id", appId);
        preferences.setStringValue("imlusername", "1001");
        preferences.setStringValue("imlpassword", "iml-1001");
        preferences.setStringValue("sip_domain", "127.0.0.1");
    }

    /**
     * The number doubles as the contact ID, so the two can never differ in these rows.
     */
    static ContactDetails contact(String name, String number) {
        ContactDetails contact = new ContactDetails();
        contact.setContactName(name);
        contact.setContactNumber(number);
        contact.setContactId(number);
        return contact;
    }

    @Test
    public void sdkRegistrationLogsInAndRunsTheNextSteps() throws Exception {
        // bob has a group with alice in it, and alice's phone knows bob and a non-user
        String groupId;
        // Extension 1002 creates the group and adds 1001 before 1001 has logged in, so the group
        // only appears here if login pulls it from the server.
        try (ServerPeer bob = new ServerPeer("1002", "iml-1002")) {
            groupId = bob.request(new JSONObject().put("op", "creategroup").put("name", "Team").put("desc", "").put("pic", "")).getString("groupid");
            bob.request(new JSONObject().put("op", "addmembers").put("groupid", groupId).put("members", new JSONArray().put("1001")));
        }
        // 1002 exists on the server and 5550001 does not, so only the first should end up cached
        // as an app contact.
        ArrayList<ContactDetails> contacts = new ArrayList<>();
        contacts.add(contact("Bob", "1002"));
        contacts.add(contact("Plumber", "5550001"));
        DBHandler.getInstance(RuntimeEnvironment.getApplication()).replaceAppContacts(contacts);
        provision("mosipc5auto-app-01");

        MosipC5AutoApp.sdkRegistration();
        // groupId is assigned inside the try block, so it is not effectively final, and the lambda
        // needs this copy.
        final String group = groupId;
        // Contacts are pushed and groups are pulled asynchronously, so the wait covers both
        // results before anything is asserted.
        waitFor(() -> CSDataProvider.isAppContactCached("1002@127.0.0.1") && groupCount(group) == 1);

        assertTrue(CSClient.getLoginstatus());
        assertTrue(server.isOnline("1001"));
        assertEquals("1001@127.0.0.1", CSDataProvider.getLoginID());
        assertEquals("com.telvalin.mosipc5auto.chat.receiver.ChatReceiver",
                new CSClient().getRegisteredExplicitEventReceivers().getCSChatReceiverReceiver());
        assertTrue(MosipC5AutoApp.getPreferenceProvider().getBooleanValue("OfflineUsers"));
        // The pulled group must list 1001 exactly once as a member.
        Cursor members = CSDataProvider.getGroupContactsCursorFilteredByGroupIdandNumber(groupId, "1001@127.0.0.1");
        assertEquals(1, members.getCount());
        members.close();
        assertFalse(CSDataProvider.isAppContactCached("5550001@127.0.0.1"));
    }

    static int groupCount(String groupId) {
        Cursor cursor = CSDataProvider.getGroupsCursorByFilter("group_id", groupId);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void wrongAppIdBringsTheWrongCredentialsCode() throws Exception {
        // Recording starts before registration, so a quick response cannot be missed.
        final List<Intent> received = record(CSEvents.CSCLIENT_INITILIZATION_RESPONSE);
        provision("someone-elses-app");

        MosipC5AutoApp.sdkRegistration();
        waitFor(() -> first(received, CSEvents.CSCLIENT_INITILIZATION_RESPONSE) != null);

        Intent response = first(received, CSEvents.CSCLIENT_INITILIZATION_RESPONSE);
        assertEquals("failure", response.getStringExtra("RESULT"));
        // The default of 0 makes a missing code fail differently from a wrong one.
        assertEquals(13, response.getIntExtra("RESULTCODE", 0));
        // The pause gives any late login time to appear before the test asserts that none
        // happened.
        Thread.sleep(300);
        assertFalse(CSClient.getLoginstatus());
        assertFalse(server.isOnline("1001"));
    }

    @Test
    public void resetLogsOut() throws Exception {
        provision("mosipc5auto-app-01");
        MosipC5AutoApp.sdkRegistration();
        waitFor(() -> CSClient.getLoginstatus() && server.isOnline("1001"));

        new CSClient().reset();
        // Logout is asynchronous, so the test waits until the server shows 1001 offline.
        waitFor(() -> !server.isOnline("1001"));

        assertFalse(CSClient.getLoginstatus());
        assertEquals("", CSDataProvider.getLoginID());
        // A last-seen time above zero shows the server recorded the logout instead of simply
        // losing the connection.
        assertTrue(server.lastSeen("1001") > 0);
    }
}
