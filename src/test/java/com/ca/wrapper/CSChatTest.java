/*
 * Drives ChatAdvancedActivity for user 1001 against a freshly restarted StandInServer, while
 * ServerPeer connections for 1002, 1003 and 1004 send and read message, typing and receipt frames
 * directly. Setup writes the user into the app's preferences, logs in and registers ChatReceiver,
 * so incoming messages also reach the app's receiver while no chat is open. The helpers open the
 * chat with contact 1002, fetch a laid-out conversation row and long-press a view by idling the
 * main looper past the long-press timeout. One test inserts received chat rows straight into
 * CallLogDatabase, and the attachment test also runs an ObjectStore. State that outlives an
 * activity, the static isChatScreenActive flag and the local receivers, is reset after each test.
 */
package com.ca.wrapper;

import static com.ca.wrapper.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.ca.app.App;
import com.ca.dao.CSExplicitEventReceivers;
import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.chat.receiver.ChatReceiver;
import com.telvalin.mosipc5auto.chat.ui.ChatAdvancedActivity;
import com.telvalin.mosipc5auto.chat.ui.LocationActivity;
import com.telvalin.mosipc5auto.chat.ui.ShowCORGMultiSelectActivity;
import com.telvalin.mosipc5auto.chat.utils.ChatConstants;
import com.telvalin.mosipc5auto.utils.PreferenceProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import database.CallLogDatabase;
import stubs.server.ObjectStore;
import stubs.server.StandInServer;

/**
 * Jobs 12 and 13: a one-to-one conversation driven from ChatAdvancedActivity against the stand-in
 * server, with a second user speaking its frames directly.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class CSChatTest {

    @Before
    public void startServer() throws Exception {
        StandInServer.stop();
        StandInServer.start();
        PreferenceProvider preferences = new PreferenceProvider(RuntimeEnvironment.getApplication());
        // Same user number and domain that the peers' to and from fields carry.
        preferences.setStringValue("imlusername", "1001");
        preferences.setStringValue("sip_domain", "127.0.0.1:5060");
        SdkTestSupport.login("1001", "iml-1001");
        // Only the third argument names a class; the frames below arrive as op msg and are handed
        // to ChatReceiver.
        new CSClient().registerExplicitEventReceivers(new CSExplicitEventReceivers("", "", ChatReceiver.class.getName(), "", ""));
    }

    @After
    public void stopServer() throws Exception {
        StandInServer.stop();
        // Static, and no test pauses the chat it opens.
        ChatAdvancedActivity.isChatScreenActive = false;
        SdkTestSupport.resetLocalBroadcasts();
    }

    static ChatAdvancedActivity openChatWithBob() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatAdvancedActivity.class);
        intent.putExtra("contactNumber", "1002");
        intent.putExtra("contactName", "Bob");
        // setup runs create, start and resume, so the chat counts as open once this returns.
        return Robolectric.buildActivity(ChatAdvancedActivity.class, intent).setup().get();
    }

    static View row(ChatAdvancedActivity activity, int position) {
        // Idling 100 ms lets the adapter bind and lay out rows; a row not yet laid out gives a
        // null view holder and a NullPointerException here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity.conversationRecyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.chat_adapter_parent_layout);
    }

    static void longPress(View view) {
        // Down and up share one down time so the view treats them as a single gesture.
        long down = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Waiting the long-press timeout plus 100 ms lets the view's pending long-press callback
        // fire before the up event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        view.onTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void messageWhileNoChatIsOpenIsNotifiedUntilTheChatOpens() throws Exception {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        try (ServerPeer bob = new ServerPeer("1002", "iml-1002"); ServerPeer carol = new ServerPeer("1003", "iml-1003")) {
            bob.send(new JSONObject().put("op", "msg").put("to", "1001@127.0.0.1").put("group", false)
                    .put("chatid", "bob-2").put("chattype", 0).put("messagetype", 1).put("message", "are you there?"));
            // Notifications use the sender's full address as tag and 8 as id, so each contact gets
            // its own and both can be shown together.
            waitFor(() -> shadowOf(notifications).getNotification("1002@127.0.0.1", 8) != null);
            carol.send(new JSONObject().put("op", "msg").put("to", "1001@127.0.0.1").put("group", false)
                    .put("chatid", "carol-1").put("chattype", 0).put("messagetype", 1).put("message", "lunch?"));
            waitFor(() -> shadowOf(notifications).getNotification("1003@127.0.0.1", 8) != null);
            Notification notification = shadowOf(notifications).getNotification("1002@127.0.0.1", 8);
            assertEquals("are you there?", notification.extras.getString(Notification.EXTRA_TEXT));
            // Each contact's notification opens that contact's chat.
            assertEquals("1002@127.0.0.1", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("contactNumber"));
            Notification fromCarol = shadowOf(notifications).getNotification("1003@127.0.0.1", 8);
            assertEquals("1003@127.0.0.1", shadowOf(fromCarol.contentIntent).getSavedIntent().getStringExtra("contactNumber"));

            openChatWithBob();
            // Opening bob's chat removes bob's notification; carol's is not checked here.
            assertNull(shadowOf(notifications).getNotification("1002@127.0.0.1", 8));
        }
    }

    @Test
    public void attachmentsGoThroughTheObjectStoreBothWays() throws Exception {
        ObjectStore store = new ObjectStore();
        store.start(ObjectStore.DEFAULT_PORT);
        try (ServerPeer bob = new ServerPeer("1002", "iml-1002")) {
            final ChatAdvancedActivity activity = openChatWithBob();
            // A device grants only the permissions that the manifest declares.
            activity.locationAttachmentMenu.performClick();
            Application app = RuntimeEnvironment.getApplication();
            List<String> declared = Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
            for (String permission : shadowOf(activity).getLastRequestedPermission().requestedPermissions) {
                // Granting only what the manifest lists keeps the test from passing on a
                // permission the app never declares.
                if (declared.contains(permission)) shadowOf(app).grantPermissions(permission);
            }
            // With permissions granted, the same click now starts LocationActivity for a result.
            activity.locationAttachmentMenu.performClick();
            assertEquals(new ComponentName(app, LocationActivity.class), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent());

            File document = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.pdf");
            Files.write(document.toPath(), "quarterly numbers".getBytes(StandardCharsets.UTF_8));
            // The transfer reports on the main looper, which waitFor runs while bob reads.
            Future<JSONObject> message = Executors.newSingleThreadExecutor().submit(() -> bob.readOp("msg"));
            // The system picker returns a content URI, whose provider knows the file.
            Uri picked = Uri.parse("content://com.android.providers.downloads.documents/document/42");
            RoboCursor row = new RoboCursor();
            row.setColumnNames(Arrays.asList(MediaStore.MediaColumns.DATA));
            row.setResults(new Object[][]{{document.getAbsolutePath()}});
            // Any query on the picked URI now returns one row whose DATA column is the document's
            // absolute path.
            shadowOf(app.getContentResolver()).setCursor(picked, row);
            // Hands the activity the picker's result as if the system picker had returned it.
            activity.onActivityResult(4, Activity.RESULT_OK, new Intent().setData(picked));
            waitFor(message::isDone);
            JSONObject sent = message.get();
            assertEquals(7, sent.getInt("messagetype"));
            // The app prefixes the file name, so only the _report.pdf ending is fixed.
            assertTrue(sent.getString("filekey").endsWith("_report.pdf"));
            assertEquals("quarterly numbers", new String(store.get("chatfiles", sent.getString("filekey")), StandardCharsets.UTF_8));
            waitFor(() -> activity.chatList.size() == 1 && activity.chatList.get(0).getMessageStatus() == 1);

            // Stored before bob's message, so the download finds the object at once.
            store.put("chatfiles", "77_minutes.txt", "agreed".getBytes(StandardCharsets.UTF_8));
            bob.send(new JSONObject().put("op", "msg").put("to", "1001@127.0.0.1").put("group", false)
                    .put("chatid", "bob-doc").put("chattype", 0).put("messagetype", 7).put("message", "")
                    .put("filekey", "77_minutes.txt").put("mimetype", "text/plain").put("filesize", 6));
            // The received file keeps its key as its name, under the Documents folder in app
            // storage.
            final File received = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "MosipC5Auto/Documents/77_minutes.txt");
            waitFor(received::exists);
            assertEquals("agreed", new String(Files.readAllBytes(received.toPath()), StandardCharsets.UTF_8));
        } finally {
            store.stop();
        }
    }

    @Test
    public void selectedMessagesAreForwardedToEveryPickedContact() throws Exception {
        // No peer for bob is opened; the two sends still reach the server and fill chatList.
        try (ServerPeer carol = new ServerPeer("1003", "iml-1003"); ServerPeer dave = new ServerPeer("1004", "iml-1004")) {
            final ChatAdvancedActivity activity = openChatWithBob();
            activity.sendTextMessage("first");
            activity.sendTextMessage("second");
            waitFor(() -> activity.chatList.size() == 2);
            // A long press on a row starts the selection with that row, and a tap adds another.
            longPress(row(activity, 0));
            row(activity, 1).performClick();
            assertEquals("2", activity.selectedCountView.getText().toString());

            activity.messageForwardButton.performClick();
            Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(ShowCORGMultiSelectActivity.class.getName(), picker.getComponent().getClassName());
            assertEquals(ChatConstants.UIACTION_FORWARDCHATMESSAGE, picker.getStringExtra("uiaction"));
            ArrayList<String> picked = new ArrayList<>();
            // Each picked entry is a JSON string with id and type; the activity reads the list
            // from the contactnumbers extra.
            picked.add(new JSONObject().put("id", "1003@127.0.0.1").put("type", "Contact").toString());
            picked.add(new JSONObject().put("id", "1004@127.0.0.1").put("type", "Contact").toString());
            // Delivers the result for this picker intent back to the activity that started it.
            shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("contactnumbers", picked));
            // Each peer reads first then second, so forwarding keeps the original order for each
            // contact.
            for (ServerPeer peer : new ServerPeer[]{carol, dave}) {
                assertEquals("first", peer.readOp("msg").getString("message"));
                assertEquals("second", peer.readOp("msg").getString("message"));
            }
        }
    }

    @Test
    public void textTypingPresenceAndReceiptsBothWays() throws Exception {
        try (ServerPeer bob = new ServerPeer("1002", "iml-1002")) {
            final ChatAdvancedActivity activity = openChatWithBob();
            // The subtitle shows Online only once the server reports bob's presence, which needs
            // his connection open.
            waitFor(() -> activity.subTitleView.getText().toString().equals("Online"));

            activity.messageEditText.setText("hi bob!");
            // Setting text alone sends a typing frame from 1001 before any message.
            assertEquals("1001@127.0.0.1", bob.readOp("typing").getString("from"));
            activity.sendButton.performClick();
            JSONObject sent = bob.readOp("msg");
            assertEquals("hi bob!", sent.getString("message"));
            assertEquals(1, sent.getInt("messagetype"));
            // The send clears the input field once the message leaves.
            assertEquals("", activity.messageEditText.getText().toString());
            waitFor(() -> activity.chatList.size() == 1 && activity.chatList.get(0).getMessageStatus() == 1);

            bob.send(new JSONObject().put("op", "receipt").put("to", "1001@127.0.0.1")
                    .put("chatid", sent.getString("chatid")).put("status", 5));
            waitFor(() -> activity.chatList.get(0).getMessageStatus() == 5);

            bob.send(new JSONObject().put("op", "msg").put("to", "1001@127.0.0.1").put("group", false)
                    .put("chatid", "bob-1").put("chattype", 0).put("messagetype", 1).put("message", "hello alice"));
            // The incoming message is appended after the sent one, at index 1.
            waitFor(() -> activity.chatList.size() == 2);
            assertEquals("hello alice", activity.chatList.get(1).getMessage());
            assertFalse(activity.chatList.get(1).isSender());
            // The app answers the incoming message with two receipts, status 4 then status 5, in
            // that order; only the second one's chatid is checked.
            assertEquals(4, bob.readOp("receipt").getInt("status"));
            JSONObject read = bob.readOp("receipt");
            assertEquals("bob-1", read.getString("chatid"));
            assertEquals(5, read.getInt("status"));
        }
    }

    /**
     * Writes a received row directly into the chat table, with isSender 0 and a file name, so no
     * frame or download is involved.
     */
    static void receivedFile(String chatId, int messageType, String fileName) {
        ContentValues values = new ContentValues();
        values.put("chat_id", chatId);
        values.put("destination_number", "1002@127.0.0.1");
        values.put("message_type", messageType);
        values.put("isSender", 0);
        values.put("status", 5);
        values.put("chatfilename", fileName);
        // In type order, so the rows come image, video, audio.
        values.put("time", 1000L * messageType);
        CallLogDatabase.insertChat(values);
    }

    @Test
    public void receivedFilesAlreadyInAppStorageShowWithoutANewDownload() throws Exception {
        // The files are placed where the app looks for downloaded media, one subfolder per kind,
        // named as in each row's chatfilename.
        File folder = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "MosipC5Auto");
        File image = new File(folder, "Images/71_cat.png");
        image.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A real 40 by 30 PNG, so the row can decode it into a drawable.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        for (String name : new String[]{"Videos/72_clip.mp4", "Audios/73_note.aac"}) {
            File file = new File(folder, name);
            file.getParentFile().mkdirs();
            // The video and audio files hold plain text; these rows only need the files to exist.
            Files.write(file.toPath(), "media".getBytes(StandardCharsets.UTF_8));
        }
        receivedFile("bob-image", 4, "71_cat.png");
        receivedFile("bob-video", 5, "72_clip.mp4");
        receivedFile("bob-audio", 8, "73_note.aac");

        final ChatAdvancedActivity activity = openChatWithBob();
        // No ObjectStore runs in this test, so the rows can only show media already on disk.
        waitFor(() -> activity.chatList.size() == 3);
        waitFor(() -> ((ImageView) row(activity, 0).findViewById(R.id.receiver_media_image_view)).getDrawable() != null);
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.receiver_video_play_icon).getVisibility());
        // A hidden progress layout and a visible play icon show the row treated the video as
        // already downloaded.
        assertEquals(View.GONE, row(activity, 1).findViewById(R.id.receiver_image_progressbar_layout).getVisibility());
        assertEquals(View.VISIBLE, row(activity, 2).findViewById(R.id.receiver_audio_play_pause).getVisibility());
        assertEquals(View.GONE, row(activity, 2).findViewById(R.id.receiver_audio_progress_bar).getVisibility());
    }

    @Test
    public void backDuringAVideoCallClosesTheChatAndStopsItsCallTimer() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatAdvancedActivity.class);
        intent.putExtra("contactNumber", "1002");
        intent.putExtra("contactName", "Bob");
        intent.putExtra("videoCallRunning", true);
        // Only create runs; the activity is never started or resumed.
        ActivityController<ChatAdvancedActivity> controller = Robolectric.buildActivity(ChatAdvancedActivity.class, intent).create();
        ChatAdvancedActivity activity = controller.get();
        // Pressed before the history load has posted the adapter.
        activity.onBackPressed();
        // Back while a video call runs finishes the chat at once.
        assertTrue(activity.isFinishing());
        controller.destroy();
        // Read after destroy; if the timer were still running, three seconds of idle time would
        // change this text.
        String shown = activity.videoCallTimerView.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown, activity.videoCallTimerView.getText().toString());
    }
}
