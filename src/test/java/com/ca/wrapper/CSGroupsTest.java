/*
 * Logs in as 1001 through SdkTestSupport, records the broadcasts each step produces, calls
 * CSGroups, then waits for the matching response. Each step is then checked in three places: the
 * group rows stored locally, read through CSDataProvider; the server's member list; and a second
 * member connected as a ServerPeer, which either sees the pushed events or makes the changes
 * itself. Each test waits for a response before it makes the next request.
 */
package com.ca.wrapper;

import static com.ca.wrapper.SdkTestSupport.first;
import static com.ca.wrapper.SdkTestSupport.record;
import static com.ca.wrapper.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import com.ca.Utils.CSEvents;
import com.ca.Utils.CSExplicitEvents;
import com.ca.app.App;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import stubs.server.StandInServer;

/**
 * Job 15, SDK side: CSGroups requests reach the stand-in server and come back as CSGROUPS_* events
 * and stored group rows; changes made by other members arrive the same way.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class CSGroupsTest {

    /**
     * Replaced by startServer before every test, and used to read the server's member lists.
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

    /**
     * Reads the cursor's current row only, so the caller must position the cursor first.
     */
    static String column(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    /**
     * Returns null when no row matches, so a missing group fails as an assertion instead of a
     * cursor error.
     */
    static String groupValue(String groupId, String column) {
        Cursor cursor = CSDataProvider.getGroupsCursorByFilter("group_id", groupId);
        String value = cursor.moveToFirst() ? column(cursor, column) : null;
        cursor.close();
        return value;
    }

    @Test
    public void createAddMemberAndExitReachTheServerAndComeBack() throws Exception {
        SdkTestSupport.login("1001", "iml-1001");
        // Recording starts before the first request, so no response can arrive unrecorded.
        final List<Intent> received = record(CSEvents.CSGROUPS_CREATEGROUP_RESPONSE,
                CSEvents.CSGROUPS_ADDMEMBERS_TOGROUP_RESPONSE, CSEvents.CSGROUPS_EXITGROUP_RESPONSE);
        CSGroups groups = new CSGroups();
        // 1002 is connected before the group exists, so it is online to receive the pushed "added"
        // event.
        try (ServerPeer bob = new ServerPeer("1002", "iml-1002")) {
            groups.createGroup("Team", "Testers", null);
            waitFor(() -> first(received, CSEvents.CSGROUPS_CREATEGROUP_RESPONSE) != null);
            Intent created = first(received, CSEvents.CSGROUPS_CREATEGROUP_RESPONSE);
            assertEquals("success", created.getStringExtra("RESULT"));
            // The group ID exists only in the response extra, and the rest of the test keys every
            // lookup on it.
            final String groupId = created.getStringExtra("groupid");
            assertEquals("Team", groupValue(groupId, "group_name"));
            assertEquals("Testers", groupValue(groupId, "group_dec"));

            // One member is given with its domain and the other as a bare number.
            groups.addMembersToGroup(groupId, Arrays.asList("1002@127.0.0.1", "5550001"));
            waitFor(() -> first(received, CSEvents.CSGROUPS_ADDMEMBERS_TOGROUP_RESPONSE) != null);
            assertEquals("success", first(received, CSEvents.CSGROUPS_ADDMEMBERS_TOGROUP_RESPONSE).getStringExtra("RESULT"));
            Cursor members = CSDataProvider.getGroupContactsCursorByFilter("group_id", groupId, false);
            assertEquals(2, members.getCount());
            members.close();
            // The creator's own member row carries the Admin role.
            Cursor self = CSDataProvider.getGroupContactsCursorFilteredByGroupIdandNumber(groupId, "1001@127.0.0.1");
            self.moveToFirst();
            assertEquals("Admin", column(self, "grouprole"));
            self.close();
            // Blocks until 1002's connection delivers a groupevent, which must name this group.
            JSONObject added = bob.readOp("groupevent");
            assertEquals("added", added.getString("event"));
            assertEquals(groupId, added.getString("groupid"));

            groups.exitFromGroup(groupId);
            waitFor(() -> first(received, CSEvents.CSGROUPS_EXITGROUP_RESPONSE) != null);
            assertEquals("success", first(received, CSEvents.CSGROUPS_EXITGROUP_RESPONSE).getStringExtra("RESULT"));
            // After the exit, the group row stays stored locally but is marked inactive with "0".
            assertEquals("0", groupValue(groupId, "group_is_active"));
            // The server keeps only 1002 as a member, so 1001 is gone and 5550001 is not listed.
            assertEquals(Arrays.<Object>asList("1002@127.0.0.1"), server.groupMembers(groupId));
        }
    }

    @Test
    public void changesByOtherMembersArriveAndOnlyAdminsMayEdit() throws Exception {
        SdkTestSupport.login("1001", "iml-1001");
        // Group changes made by others arrive as the explicit group notification, so that action
        // is recorded along with the two response events.
        final List<Intent> received = record(CSExplicitEvents.CSGroupNotificationReceiver,
                CSEvents.CSGROUPS_UPDATEGROUPINFO_RESPONSE, CSEvents.CSGROUPS_DELETEDFROMGROUP);
        try (ServerPeer bob = new ServerPeer("1002", "iml-1002")) {
            // 1002 owns this group, so 1001 joins only as an ordinary member.
            final String groupId = bob.request(new JSONObject().put("op", "creategroup").put("name", "Bob's").put("desc", "").put("pic", "")).getString("groupid");
            bob.request(new JSONObject().put("op", "addmembers").put("groupid", groupId).put("members", new JSONArray().put("1001@127.0.0.1")));
            waitFor(() -> first(received, CSExplicitEvents.CSGroupNotificationReceiver) != null);
            assertEquals("added", first(received, CSExplicitEvents.CSGroupNotificationReceiver).getStringExtra("event"));
            assertEquals("Bob's", groupValue(groupId, "group_name"));

            // 1001 is not an admin, so the update must fail, and the name stored locally must stay
            // "Bob's".
            new CSGroups().updateGroupInfo("Mine now", "", "", groupId);
            waitFor(() -> first(received, CSEvents.CSGROUPS_UPDATEGROUPINFO_RESPONSE) != null);
            assertEquals("failure", first(received, CSEvents.CSGROUPS_UPDATEGROUPINFO_RESPONSE).getStringExtra("RESULT"));
            assertEquals("Bob's", groupValue(groupId, "group_name"));

            // 1002 removes 1001 by bare number. The removal reaches this device as a
            // DELETEDFROMGROUP event that names the group.
            bob.request(new JSONObject().put("op", "deletemember").put("groupid", groupId).put("member", "1001"));
            waitFor(() -> first(received, CSEvents.CSGROUPS_DELETEDFROMGROUP) != null);
            assertEquals(groupId, first(received, CSEvents.CSGROUPS_DELETEDFROMGROUP).getStringExtra("groupid"));
            assertEquals("0", groupValue(groupId, "group_is_active"));
            // One member is left on the server, the owner 1002.
            assertTrue(server.groupMembers(groupId).size() == 1);
        }
    }
}
