package com.ca.wrapper;

import static com.ca.wrapper.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.ca.app.App;
import com.ca.dao.CSExplicitEventReceivers;
import com.telvalin.mosipc5auto.chat.receiver.ChatReceiver;
import com.telvalin.mosipc5auto.chat.ui.ChatAdvancedActivity;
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
        SdkTestSupport.resetLocalBroadcasts();
    }

    static ChatAdvancedActivity openChatWithBob() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatAdvancedActivity.class);
        intent.putExtra("contactNumber", "1002");
        intent.putExtra("contactName", "Bob");
        return Robolectric.buildActivity(ChatAdvancedActivity.class, intent).setup().get();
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
            waitFor(() -> true);
            JSONObject read = bob.readOp("receipt");
            assertEquals("bob-1", read.getString("chatid"));
            assertEquals(5, read.getInt("status"));
        }
    }
}
