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
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.net.Uri;

import com.ca.app.App;
import com.ca.dao.CSExplicitEventReceivers;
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
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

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
        preferences.setStringValue("imlusername", "1001");
        preferences.setStringValue("sip_domain", "127.0.0.1:5060");
        SdkTestSupport.login("1001", "iml-1001");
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
        return Robolectric.buildActivity(ChatAdvancedActivity.class, intent).setup().get();
    }

    @Test
    public void messageWhileNoChatIsOpenIsNotifiedUntilTheChatOpens() throws Exception {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        try (ServerPeer bob = new ServerPeer("1002", "iml-1002")) {
            bob.send(new JSONObject().put("op", "msg").put("to", "1001@127.0.0.1").put("group", false)
                    .put("chatid", "bob-2").put("chattype", 0).put("messagetype", 1).put("message", "are you there?"));
            waitFor(() -> shadowOf(notifications).getNotification("1002@127.0.0.1", 8) != null);
            Notification notification = shadowOf(notifications).getNotification("1002@127.0.0.1", 8);
            assertEquals("are you there?", notification.extras.getString(Notification.EXTRA_TEXT));

            openChatWithBob();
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
                if (declared.contains(permission)) shadowOf(app).grantPermissions(permission);
            }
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
            shadowOf(app.getContentResolver()).setCursor(picked, row);
            activity.onActivityResult(4, Activity.RESULT_OK, new Intent().setData(picked));
            waitFor(message::isDone);
            JSONObject sent = message.get();
            assertEquals(7, sent.getInt("messagetype"));
            assertTrue(sent.getString("filekey").endsWith("_report.pdf"));
            assertEquals("quarterly numbers", new String(store.get("chatfiles", sent.getString("filekey")), StandardCharsets.UTF_8));
            waitFor(() -> activity.chatList.size() == 1 && activity.chatList.get(0).getMessageStatus() == 1);

            store.put("chatfiles", "77_minutes.txt", "agreed".getBytes(StandardCharsets.UTF_8));
            bob.send(new JSONObject().put("op", "msg").put("to", "1001@127.0.0.1").put("group", false)
                    .put("chatid", "bob-doc").put("chattype", 0).put("messagetype", 7).put("message", "")
                    .put("filekey", "77_minutes.txt").put("mimetype", "text/plain").put("filesize", 6));
            final File received = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "MosipC5Auto/Documents/77_minutes.txt");
            waitFor(received::exists);
            assertEquals("agreed", new String(Files.readAllBytes(received.toPath()), StandardCharsets.UTF_8));
        } finally {
            store.stop();
        }
    }

    @Test
    public void selectedMessagesAreForwardedToEveryPickedContact() throws Exception {
        try (ServerPeer carol = new ServerPeer("1003", "iml-1003"); ServerPeer dave = new ServerPeer("1004", "iml-1004")) {
            final ChatAdvancedActivity activity = openChatWithBob();
            activity.sendTextMessage("first");
            activity.sendTextMessage("second");
            waitFor(() -> activity.chatList.size() == 2);
            activity.adapter.mIsChatSelectionEnabled = true;
            activity.adapter.toggleChatSelection(activity.chatList.get(0));
            activity.adapter.toggleChatSelection(activity.chatList.get(1));

            activity.messageForwardButton.performClick();
            Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(ShowCORGMultiSelectActivity.class.getName(), picker.getComponent().getClassName());
            assertEquals(ChatConstants.UIACTION_FORWARDCHATMESSAGE, picker.getStringExtra("uiaction"));
            ArrayList<String> picked = new ArrayList<>();
            picked.add(new JSONObject().put("id", "1003@127.0.0.1").put("type", "Contact").toString());
            picked.add(new JSONObject().put("id", "1004@127.0.0.1").put("type", "Contact").toString());
            shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("contactnumbers", picked));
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
            waitFor(() -> activity.subTitleView.getText().toString().equals("Online"));

            activity.messageEditText.setText("hi bob!");
            assertEquals("1001@127.0.0.1", bob.readOp("typing").getString("from"));
            activity.sendButton.performClick();
            JSONObject sent = bob.readOp("msg");
            assertEquals("hi bob!", sent.getString("message"));
            assertEquals(1, sent.getInt("messagetype"));
            assertEquals("", activity.messageEditText.getText().toString());
            waitFor(() -> activity.chatList.size() == 1 && activity.chatList.get(0).getMessageStatus() == 1);

            bob.send(new JSONObject().put("op", "receipt").put("to", "1001@127.0.0.1")
                    .put("chatid", sent.getString("chatid")).put("status", 5));
            waitFor(() -> activity.chatList.get(0).getMessageStatus() == 5);

            bob.send(new JSONObject().put("op", "msg").put("to", "1001@127.0.0.1").put("group", false)
                    .put("chatid", "bob-1").put("chattype", 0).put("messagetype", 1).put("message", "hello alice"));
            waitFor(() -> activity.chatList.size() == 2);
            assertEquals("hello alice", activity.chatList.get(1).getMessage());
            assertFalse(activity.chatList.get(1).isSender());
            assertEquals(4, bob.readOp("receipt").getInt("status"));
            JSONObject read = bob.readOp("receipt");
            assertEquals("bob-1", read.getString("chatid"));
            assertEquals(5, read.getInt("status"));
        }
    }
}
