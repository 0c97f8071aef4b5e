/*
 * Robolectric tests that drive this app's group-chat screens against a StandInServer started fresh
 * for each test, with user 1001 logged in through the SDK and other users (1002, 1003) connected
 * as ServerPeer sockets that create groups, post messages and send receipts. Setup must run in
 * order: server start, preferences, login, then receiver registration, so that server pushes reach
 * ChatReceiver and CSGroupNotificationReceiver. Assertions read three places: posted notifications
 * and started activities through Robolectric shadows, rows in the SDK's local tables through
 * CSDataProvider cursors, and the server's own member list. Teardown stops the server and drops
 * the LocalBroadcastManager instance so the next test starts with no leftover receivers.
 */
package com.ca.wrapper;

import static com.ca.wrapper.SdkTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ca.app.App;
import com.ca.dao.CSChatContact;
import com.ca.dao.CSExplicitEventReceivers;
import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.broadcasts.CSGroupNotificationReceiver;
import com.telvalin.mosipc5auto.chat.receiver.ChatReceiver;
import com.telvalin.mosipc5auto.ui.GroupChatAdvancedActivity;
import com.telvalin.mosipc5auto.ui.GroupMessageInfoActivity;
import com.telvalin.mosipc5auto.ui.ManageGroupActivity;
import com.telvalin.mosipc5auto.ui.adapters.GroupChatAdvancedAdapter;
import com.telvalin.mosipc5auto.utils.PreferenceProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import stubs.server.ObjectStore;
import stubs.server.StandInServer;

/**
 * Jobs 14 and 15, screen side: a group made by another user (bob, speaking the server's frames
 * directly) reaches this user (1001) through CSGroupNotificationReceiver, is chatted in from
 * GroupChatAdvancedActivity and managed from ManageGroupActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class GroupChatScreensTest {

    StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Stopping before starting means the test gets a newly started server even if an earlier
        // test class left one running.
        StandInServer.stop();
        server = StandInServer.start();
        // The user and domain go into the app's preferences before login, so app code that reads
        // them during this test sees user 1001.
        PreferenceProvider preferences = new PreferenceProvider(RuntimeEnvironment.getApplication());
        preferences.setStringValue("imlusername", "1001");
        preferences.setStringValue("sip_domain", "127.0.0.1:5060");
        SdkTestSupport.login("1001", "iml-1001");
        // Names ChatReceiver and CSGroupNotificationReceiver as the explicit receivers and leaves
        // the other three slots empty; the notification test depends on the group receiver being
        // set here.
        new CSClient().registerExplicitEventReceivers(new CSExplicitEventReceivers("", "",
                ChatReceiver.class.getName(), CSGroupNotificationReceiver.class.getName(), ""));
    }

    @After
    public void stopServer() throws Exception {
        StandInServer.stop();
        // Without this reset, receivers registered by SdkTestSupport.record in this test would
        // still be attached to the shared instance in the next test.
        SdkTestSupport.resetLocalBroadcasts();
    }

    /** Bob creates a group, adds 1001 and, when asked, makes 1001 an admin; returns its id. */
    static String bobsGroupWithMe(ServerPeer bob, boolean meAdmin) throws Exception {
        // The creategroup reply frame carries the new group's id, which every later frame and
        // local lookup uses.
        final String groupId = bob.request(new JSONObject().put("op", "creategroup").put("name", "Team")
                .put("desc", "Testers").put("pic", "")).getString("groupid");
        bob.request(new JSONObject().put("op", "addmembers").put("groupid", groupId)
                .put("members", new JSONArray().put("1001@127.0.0.1")));
        if (meAdmin) {
            // Promotion is a separate frame after membership, so 1001 is first added with a
            // non-admin role.
            bob.request(new JSONObject().put("op", "addadmins").put("groupid", groupId)
                    .put("admins", new JSONArray().put("1001@127.0.0.1")));
        }
        // Waits until 1001's member row has reached the local database and its role matches the
        // request: with meAdmin false any non-null role other than "Admin" ends the wait; with
        // meAdmin true an earlier non-admin role keeps it waiting until the promotion arrives and
        // the role reads "Admin".
        waitFor(() -> "Admin".equals(role(groupId)) == meAdmin && role(groupId) != null);
        return groupId;
    }

    static String role(String groupId) {
        Cursor cursor = CSDataProvider.getGroupContactsCursorFilteredByGroupIdandNumber(groupId, "1001@127.0.0.1");
        // Returns null while the local tables have no member row for 1001 in this group; the
        // cursor is closed before returning either way.
        String role = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow("grouprole")) : null;
        cursor.close();
        return role;
    }

    static String groupValue(String groupId, String column) {
        Cursor cursor = CSDataProvider.getGroupsCursorByFilter("group_id", groupId);
        // Looks the group up by its group_id column and returns null when the group is not stored
        // locally yet.
        String value = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(column)) : null;
        cursor.close();
        return value;
    }

    @Test
    public void addedToGroupNotifiesAndOpensTheManageScreen() throws Exception {
        // Try-with-resources closes bob's socket even when an assertion fails.
        try (ServerPeer bob = new ServerPeer("1002", "iml-1002")) {
            final String groupId = bobsGroupWithMe(bob, false);
            final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // The receiver posts the notification with the group id as its tag and 8 as its id, so
            // the lookup waits until exactly that pair exists.
            waitFor(() -> shadowOf(manager).getNotification(groupId, 8) != null);
            Notification notification = shadowOf(manager).getNotification(groupId, 8);
            assertEquals("Team", shadowOf(notification).getContentTitle().toString());
            // The saved intent is the one the notification's PendingIntent would launch, so
            // tapping it opens ManageGroupActivity for this group.
            Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(ManageGroupActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(groupId, opened.getStringExtra("grpid"));
        }
    }

    @Test
    public void groupChatSendsReceivesAndOpensMessageInfo() throws Exception {
        // Carol is needed as a second member so the sent message collects receipts from two users.
        try (ServerPeer bob = new ServerPeer("1002", "iml-1002"); ServerPeer carol = new ServerPeer("1003", "iml-1003")) {
            String groupId = bobsGroupWithMe(bob, false);
            // After this the group holds bob, 1001 and 1003; 1001 is not waited on for this
            // change.
            bob.request(new JSONObject().put("op", "addmembers").put("groupid", groupId)
                    .put("members", new JSONArray().put("1003@127.0.0.1")));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupChatAdvancedActivity.class);
            intent.putExtra("Sender", groupId);
            intent.putExtra("IS_GROUP", true);
            intent.putExtra("grpname", "Team");
            // setup() runs create, start and resume, so the screen is showing and loading the
            // group's chat.
            final GroupChatAdvancedActivity activity = Robolectric.buildActivity(GroupChatAdvancedActivity.class, intent).setup().get();
            final RecyclerView list = activity.findViewById(R.id.chat_layout);

            ((EditText) activity.findViewById(R.id.chat_edittext)).setText("hi team");
            activity.findViewById(R.id.chat_send).performClick();
            // readOp skips any other frames bob receives, such as group events, until the first
            // msg frame.
            JSONObject sent = bob.readOp("msg");
            assertEquals("hi team", sent.getString("message"));
            assertEquals(groupId, sent.getString("to"));
            assertTrue(sent.getBoolean("group"));
            // The own message appears in the list once it has been stored locally.
            waitFor(() -> list.getAdapter().getItemCount() == 1);

            // A group message from bob: addressed to the group id with group set to true, so it
            // lands in this chat.
            bob.send(new JSONObject().put("op", "msg").put("to", groupId).put("group", true)
                    .put("chatid", "bob-g1").put("chattype", 1).put("messagetype", 1).put("message", "hello all"));
            waitFor(() -> list.getAdapter().getItemCount() == 2);

            // Long-pressing the own message selects it and offers its delivery details.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            // RecyclerView creates no child views until it is measured and laid out; child 0 is
            // then the own message.
            list.layout(0, 0, 1080, 1920);
            list.getChildAt(0).performLongClick();
            View info = activity.findViewById(R.id.chatinfo);
            assertEquals(View.VISIBLE, info.getVisibility());
            info.performClick();
            // Clicking the info option starts GroupMessageInfoActivity carrying the same chatid
            // the server received.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(GroupMessageInfoActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(sent.getString("chatid"), started.getStringExtra("chatid"));

            // Forwarding to nobody leaves selection mode and closes the progress dialog.
            activity.onActivityResult(8, Activity.RESULT_OK, new Intent().putExtra("chatid", "chatid")
                    .putStringArrayListExtra("contactnumbers", new ArrayList<String>()));
            assertEquals(View.GONE, activity.findViewById(R.id.chatoptions).getVisibility());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            // The members' receipts reach the sender and the info screen lists each with its state.
            final String chatId = carol.readOp("msg").getString("chatid");
            // The chatid comes from carol's copy of the message; bob's receipt has status 4 and
            // carol's status 5, which the info screen shows below as Delivered and Read.
            bob.send(new JSONObject().put("op", "receipt").put("to", "1001@127.0.0.1").put("chatid", chatId).put("status", 4));
            carol.send(new JSONObject().put("op", "receipt").put("to", "1001@127.0.0.1").put("chatid", chatId).put("status", 5));
            // Waits until both receipts are stored as two rows for this chat in the group
            // message-info table.
            waitFor(() -> {
                Cursor cursor = CSDataProvider.getGroupChatMessageInfoCursorByFilter("chat_id", chatId);
                int count = cursor.getCount();
                cursor.close();
                return count == 2;
            });
            // The info screen is built from the very intent the chat screen started, so it reads
            // this message's chatid.
            ListView rows = Robolectric.buildActivity(GroupMessageInfoActivity.class, started).setup().get().findViewById(R.id.message_info_list);
            assertEquals(2, rows.getAdapter().getCount());
            // Both receipts may carry the same time, so the rows are read in either order.
            Map<Object, String> states = new HashMap<>();
            for (int i = 0; i < 2; i++) {
                Map<?, ?> row = (Map<?, ?>) rows.getAdapter().getItem(i);
                // Only the first space-separated word of each status is kept, so "Read" followed
                // by any further text is compared as "Read"; the map is keyed by member name.
                states.put(row.get("name"), row.get("status").toString().split(" ")[0]);
            }
            assertEquals("Delivered", states.get("1002"));
            assertEquals("Read", states.get("1003"));

            // Contact cards, sent and received, keep showing name and number when a search
            // matches them.
            new CSChat().sendContact(groupId, new CSChatContact("Dave", Collections.singletonList("1004"), new ArrayList<String>()), true, "", "", "", false);
            // Bob's contact card travels as message type 6 with the card itself as a JSON string
            // in the message field.
            bob.send(new JSONObject().put("op", "msg").put("to", groupId).put("group", true).put("chatid", "bob-g2").put("chattype", 1).put("messagetype", 6)
                    .put("message", new JSONObject().put("name", "Dana").put("numbers", new JSONArray().put("1005")).put("labels", new JSONArray()).toString()));
            // Four items: the two text messages, the card 1001 sent and the card bob sent.
            waitFor(() -> list.getAdapter().getItemCount() == 4);
            ((EditText) activity.findViewById(R.id.edittextsearchchat)).setText("da");
            // Setting the search text changes what the rows show, so the list is laid out again
            // before the cards at positions 2 and 3 are read back.
            list.layout(0, 0, 1080, 1920);
            // The card text is name and number on separate lines; trim drops surrounding
            // whitespace.
            assertEquals("Dave\n1004", ((TextView) list.getChildAt(2).findViewById(R.id.chat_send_text)).getText().toString().trim());
            assertEquals("Dana\n1005", ((TextView) list.getChildAt(3).findViewById(R.id.chat_receive_text)).getText().toString().trim());
        }
    }

    @Test
    public void groupFilesReachTheMembersWithoutStoragePermission() throws Exception {
        ObjectStore store = new ObjectStore();
        // The object store receives the uploaded files so their bytes can be compared; it is
        // stopped in the finally block.
        store.start(ObjectStore.DEFAULT_PORT);
        try (ServerPeer bob = new ServerPeer("1002", "iml-1002")) {
            String groupId = bobsGroupWithMe(bob, false);
            // The test relies on storage permission being denied, so file sending must work
            // without it.
            assertEquals(PackageManager.PERMISSION_DENIED, RuntimeEnvironment.getApplication()
                    .checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupChatAdvancedActivity.class);
            intent.putExtra("Sender", groupId);
            intent.putExtra("IS_GROUP", true);
            GroupChatAdvancedActivity activity = Robolectric.buildActivity(GroupChatAdvancedActivity.class, intent).setup().get();
            // The document sits in the app's own external files folder and the image in its cache
            // folder, both readable without storage permission.
            File document = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "plan.pdf");
            File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "team.jpg");
            Files.write(document.toPath(), "the plan".getBytes(StandardCharsets.UTF_8));
            Files.write(image.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});

            // FileProvider keeps the folders of the first test that used it; this test's differ.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            // sCache is a private static map, so it is reached by reflection and get(null) reads
            // the static value.
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
            // Documents come back from DocumentsActivity as a path (code 4), images from the gallery as a uri (code 2).
            for (Intent result : new Intent[]{new Intent().putExtra("DocumentsURL", document.getPath()), new Intent().setData(Uri.fromFile(image))}) {
                // Only the image result carries a data uri; the document result carries its path
                // as an extra.
                File original = result.getData() == null ? document : image;
                // The transfer reports on the main looper, which waitFor runs while bob reads.
                Future<JSONObject> message = Executors.newSingleThreadExecutor().submit(() -> bob.readOp("msg"));
                activity.onActivityResult(original == document ? 4 : 2, Activity.RESULT_OK, result);
                waitFor(message::isDone);
                // The bytes stored under the key named in bob's msg frame must equal the file on
                // disk.
                assertArrayEquals(Files.readAllBytes(original.toPath()), store.get("chatfiles", message.get().getString("filekey")));
            }

            // A voice note the player cannot prepare: play gives the audio focus back and the row
            // returns to the play button.
            File note = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.mp3");
            // Three arbitrary bytes, so the media player cannot prepare the file.
            Files.write(note.toPath(), new byte[]{1, 2, 3});
            Future<JSONObject> sent = Executors.newSingleThreadExecutor().submit(() -> bob.readOp("msg"));
            // Request code 6 delivers the note's uri to the chat screen, which uploads it and
            // sends bob a msg frame.
            activity.onActivityResult(6, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(note)));
            waitFor(sent::isDone);
            RecyclerView list = activity.findViewById(R.id.chat_layout);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            // Child 2 is the voice note, after the document and image rows.
            list.getChildAt(2).findViewById(R.id.audioplaybutton).performClick();
            AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            // The adapter's own focus listener must be the last one abandoned, showing that focus
            // was given back after the failed prepare.
            assertEquals(((GroupChatAdvancedAdapter) list.getAdapter()).audioFocusListener, shadowOf(audio).getLastAbandonedAudioFocusListener());
            // Laying out again rebinds the row after the play attempt, so its button state is
            // current.
            list.layout(0, 0, 1080, 1920);
            assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.audioplaybutton).getVisibility());
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the store running.
            store.stop();
        }
    }

    @Test
    public void manageScreenListsMembersClosesPostingAndExits() throws Exception {
        try (ServerPeer bob = new ServerPeer("1002", "iml-1002")) {
            // 1001 is made an admin here, as the posting and exit controls below are used by 1001.
            final String groupId = bobsGroupWithMe(bob, true);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManageGroupActivity.class);
            intent.putExtra("grpid", groupId);
            final ManageGroupActivity activity = Robolectric.buildActivity(ManageGroupActivity.class, intent).setup().get();
            ListView members = activity.findViewById(R.id.manage_group_members_list);
            // Two members: bob and 1001.
            assertEquals(2, members.getAdapter().getCount());

            activity.findViewById(R.id.manage_group_allow_post).performClick();
            // The click ends once the local groups row shows group_type "3".
            waitFor(() -> "3".equals(groupValue(groupId, "group_type")));

            activity.findViewById(R.id.manage_group_exit).performClick();
            // Exit asks for confirmation first; nothing changes until the positive button is
            // pressed.
            AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertNotNull(confirm);
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Leaving marks the local group inactive, and the screen then hides its exit button.
            waitFor(() -> "0".equals(groupValue(groupId, "group_is_active")));
            waitFor(() -> activity.findViewById(R.id.manage_group_exit).getVisibility() == View.GONE);
            // Only bob remains in the server's member list after 1001 leaves.
            assertEquals(1, server.groupMembers(groupId).size());
        }
    }
}
