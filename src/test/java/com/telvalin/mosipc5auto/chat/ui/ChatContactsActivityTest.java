/*
 * Drives ChatContactsActivity with ACTION_SEND intents and checks which intent a click on a
 * contact row starts. The contacts come from DBHandler.replaceAppContacts, and the user's own
 * number comes from the "sip_username" preference. The text test also logs in as 1001, opens
 * ChatAdvancedActivity with the started intent, and reads what a ServerPeer logged in as 1002
 * receives. The image test starts no server, since it stops once a contact is picked.
 */
package com.telvalin.mosipc5auto.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ca.app.App;
import com.ca.wrapper.SdkTestSupport;
import com.ca.wrapper.ServerPeer;
import com.telvalin.mosipc5auto.db.DBHandler;
import com.telvalin.mosipc5auto.model.ContactDetails;
import com.telvalin.mosipc5auto.utils.PreferenceProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import stubs.server.StandInServer;

/**
 * Job 11: text shared into the app picks an app contact and goes on to that contact's chat, which
 * sends it to the contact on the stand-in server; the user's own number is refused. A file share
 * that carries no file only picks the contact.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ChatContactsActivityTest {

    /**
     * Builds an app contact whose id is its number, so every contact in these tests has a distinct
     * id.
     */
    static ContactDetails contact(String name, String number) {
        ContactDetails contact = new ContactDetails();
        contact.setContactName(name);
        contact.setContactNumber(number);
        contact.setContactId(number);
        return contact;
    }

    @After
    public void stopServer() throws Exception {
        StandInServer.stop();
        SdkTestSupport.resetLocalBroadcasts();
    }

    @Test
    public void sharedTextGoesToThePickedContactButNotToOneself() throws Exception {
        // Only this test needs the server, so it is started here rather than in a @Before method;
        // the shared @After stops it either way.
        StandInServer.stop();
        StandInServer.start();
        PreferenceProvider preferences = new PreferenceProvider(RuntimeEnvironment.getApplication());
        preferences.setStringValue("sip_username", "1001");
        preferences.setStringValue("imlusername", "1001");
        preferences.setStringValue("sip_domain", "127.0.0.1:5060");
        SdkTestSupport.login("1001", "iml-1001");
        ArrayList<ContactDetails> contacts = new ArrayList<>();
        // Alice holds the user's own number 1001 and lands at row 0, with Bob at row 1.
        contacts.add(contact("Alice", "1001"));
        contacts.add(contact("Bob", "1002"));
        DBHandler.getInstance(RuntimeEnvironment.getApplication()).replaceAppContacts(contacts);

        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "see you at 5");
        ChatContactsActivity activity = Robolectric.buildActivity(ChatContactsActivity.class, share).setup().get();
        // Idling the main looper lets posted work finish, so the rows exist before
        // findViewHolderForAdapterPosition is called.
        shadowOf(Looper.getMainLooper()).idle();

        activity.contactsRecyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.contactsRecyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatAdvancedActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1002", started.getStringExtra("contactNumber"));
        assertEquals("Bob", started.getStringExtra("contactName"));
        // A text share is passed on as a share of file type "text", and the text itself travels in
        // the "receivedFilePath" extra.
        assertTrue(started.getBooleanExtra("isShareFileAvailable", false));
        assertEquals("text", started.getStringExtra("receivedFileType"));
        assertEquals("see you at 5", started.getStringExtra("receivedFilePath"));
        assertTrue(activity.isFinishing());

        // Bob's peer exists before the chat screen is built, so the message sent during setup
        // reaches a logged-in 1002; try-with-resources closes the peer afterwards.
        try (ServerPeer bob = new ServerPeer("1002", "iml-1002")) {
            Robolectric.buildActivity(ChatAdvancedActivity.class, started).setup();
            assertEquals("see you at 5", bob.readOp("msg").getString("message"));
        }
        // Once the chat screen has used the share, the stored share flag reads false.
        assertFalse(preferences.getBooleanValue("is_file_share_available"));
    }

    @Test
    public void imageShareWithoutAStreamOnlyPicksTheContact() {
        // Only the own number is set; with no login, a click still starts the chat screen.
        new PreferenceProvider(RuntimeEnvironment.getApplication()).setStringValue("sip_username", "1001");
        ArrayList<ContactDetails> contacts = new ArrayList<>();
        contacts.add(contact("Bob", "1002"));
        DBHandler.getInstance(RuntimeEnvironment.getApplication()).replaceAppContacts(contacts);

        // An image type with no EXTRA_STREAM gives no file to pass, so the started intent says no
        // share is available.
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg");
        ChatContactsActivity activity = Robolectric.buildActivity(ChatContactsActivity.class, share).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.contactsRecyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("1002", started.getStringExtra("contactNumber"));
        assertFalse(started.getBooleanExtra("isShareFileAvailable", false));
    }
}
