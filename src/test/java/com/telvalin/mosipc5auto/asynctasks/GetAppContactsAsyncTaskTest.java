/*
 * Checks that logging in through MosipC5AutoApp.sdkRegistration turns the rows of
 * DeviceContactsProvider into stored app contacts. The test seeds three device contacts and an
 * account in PreferenceProvider, and counts "LoadAppContacts" broadcasts with a receiver. It waits
 * for the first broadcast before reading DBHandler, ContactMethodHelper and the refresh time. Each
 * test gets a freshly started StandInServer, and afterwards the static provider rows and local
 * broadcasts are reset so nothing carries into the next test.
 */
package com.telvalin.mosipc5auto.asynctasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.ContactsContract;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ca.wrapper.SdkTestSupport;
import com.telvalin.mosipc5auto.MosipC5AutoApp;
import com.telvalin.mosipc5auto.db.DBHandler;
import com.telvalin.mosipc5auto.model.ContactDetails;
import com.telvalin.mosipc5auto.utils.ContactMethodHelper;
import com.telvalin.mosipc5auto.utils.DeviceContactsProvider;
import com.telvalin.mosipc5auto.utils.PreferenceProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.StandInServer;

/**
 * Job: app contacts from the server. After the SDK logs in with no stored app contacts,
 * MosipC5AutoApp runs GetAppContactsAsyncTask: the device contacts go to the stand-in server,
 * the ones it knows as app users are stored in DBHandler under their device names, the refresh
 * time is kept and "LoadAppContacts" makes the screens reload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MosipC5AutoApp.class)
public class GetAppContactsAsyncTaskTest {

    @Before
    public void startServer() throws Exception {
        // Stopping first replaces any server a previous test left running, so start() begins with
        // a fresh one.
        StandInServer.stop();
        StandInServer.start();
    }

    @After
    public void stopServer() throws Exception {
        StandInServer.stop();
        // The provider rows are static, so they outlive the test unless cleared here.
        DeviceContactsProvider.rows.clear();
        SdkTestSupport.resetLocalBroadcasts();
    }

    @Test
    public void loginFetchesTheDeviceContactsThatUseTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registering the provider under ContactsContract.AUTHORITY makes contact queries through
        // the content resolver read DeviceContactsProvider's rows.
        Robolectric.setupContentProvider(DeviceContactsProvider.class, ContactsContract.AUTHORITY);
        // Arguments are id, name, number and type, as the assertions below read them back. Bob
        // (1002) and Carol ("10 03") are expected back as app users; the plumber's number is not.
        DeviceContactsProvider.add("7", "Bob Builder", "1002", 2);
        DeviceContactsProvider.add("8", "Plumber", "555-0001", 2);
        DeviceContactsProvider.add("9", "Carol", "10 03", 1);

        // The account alice (1001) as provisioning stores it
        PreferenceProvider preferences = new PreferenceProvider(app);
        preferences.setStringValue("chat_app_name", "MosipC5Auto");
        preferences.setStringValue("chat_app_id", "mosipc5auto-app-01");
        preferences.setStringValue("imlusername", "1001");
        preferences.setStringValue("imlpassword", "iml-1001");
        preferences.setStringValue("sip_username", "1001");
        preferences.setStringValue("sip_domain", "127.0.0.1");

        // An AtomicInteger gives the anonymous receiver a counter it can change and the waiting
        // lambda one it can read.
        final AtomicInteger reloads = new AtomicInteger();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reloads.incrementAndGet();
            }
        }, new IntentFilter("LoadAppContacts"));

        MosipC5AutoApp.sdkRegistration();
        // DBHandler is read only after the first reload, so the stored list is already complete.
        SdkTestSupport.waitFor(() -> reloads.get() == 1);

        ArrayList<ContactDetails> appContacts = DBHandler.getInstance(app).getAppContacts();
        assertEquals(2, appContacts.size());
        // The stored entry takes its name, number, id and type from the device row with id 7.
        assertEquals("Bob Builder", appContacts.get(0).getContactName());
        assertEquals("1002", appContacts.get(0).getContactNumber());
        assertEquals("7", appContacts.get(0).getContactId());
        assertEquals(2, appContacts.get(0).getContactType());
        assertEquals("Carol", appContacts.get(1).getContactName());
        // Carol's device number "10 03" is stored as "1003", with the space gone.
        assertEquals("1003", appContacts.get(1).getContactNumber());
        // The lookup accepts the spaced form, while the plumber's number, even without its dash,
        // is not an app contact.
        assertTrue(ContactMethodHelper.isAppContact("10 03"));
        assertFalse(ContactMethodHelper.isAppContact("5550001"));
        // Any positive value passes, so this only proves that a refresh time was written.
        assertTrue(preferences.getLongValue("app_contacts_refreshed_time") > 0);
    }
}
