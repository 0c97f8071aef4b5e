package com.telvalin.mosipc5auto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ca.wrapper.SdkTestSupport;
import com.ca.wrapper.CSClient;
import com.telvalin.mosipc5auto.MosipC5AutoApp;
import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.ui.fragments.ContactsFragment;
import com.telvalin.mosipc5auto.utils.Constants;
import com.telvalin.mosipc5auto.utils.DeviceContactsProvider;
import com.telvalin.mosipc5auto.utils.PreferenceProvider;
import com.telvalin.mosipc5auto.utils.SipHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import stubs.server.StandInServer;

/**
 * Job 8: the contacts screen lists the device contacts and, refreshed from the server, the ones
 * using the app; rows open their details; the add-call picker narrows by search and returns the
 * number picked, the multi-select picker the numbers ticked.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @Before
    public void startServer() throws Exception {
        StandInServer.stop();
        StandInServer.start();
    }

    @After
    public void stopServer() throws Exception {
        // Logs the SDK out and closes its connection, so it does not reach the next test's server.
        new CSClient().reset();
        StandInServer.stop();
        DeviceContactsProvider.rows.clear();
        // Home's resume made the SIP helper for this test's application.
        SipHelper.sipHelper = null;
        SdkTestSupport.resetLocalBroadcasts();
    }

    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String name(View row) {
        return ((TextView) row.findViewById(R.id.app_contact_name_tv)).getText().toString();
    }

    @Test
    public void contactsListRefreshOpenDetailsAndPick() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(DeviceContactsProvider.class, ContactsContract.AUTHORITY);
        DeviceContactsProvider.add("7", "Bob", "1002", 2);
        DeviceContactsProvider.add("8", "Plumber", "555-0001", 2);
        DeviceContactsProvider.add("9", "Carol", "1003", 1);
        DeviceContactsProvider.add("9", "Carol", "1004", 2); // a second number: the device tab lists one
        PreferenceProvider preferences = new PreferenceProvider(app);
        preferences.setStringValue("username", "alice@mosip.example");
        preferences.setStringValue("password", "alice123");
        preferences.setStringValue("sip_username", "1001");
        preferences.setStringValue("chat_app_name", "MosipC5Auto");
        preferences.setStringValue("chat_app_id", "mosipc5auto-app-01");
        preferences.setStringValue("imlusername", "1001");
        preferences.setStringValue("imlpassword", "iml-1001");
        MosipC5AutoApp.sdkRegistration();
        SdkTestSupport.waitFor(CSClient::getLoginstatus);

        // Home's contacts: the device tab lists every number; the app tab fills in from the server.
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.contactsTab.performClick();
        ContactsFragment contacts = home.contactsFragment;
        assertEquals(3, contacts.nativeContactsRecycler.getAdapter().getItemCount());
        SdkTestSupport.waitFor(() -> contacts.appContactsRecycler.getAdapter().getItemCount() == 2);
        contacts.appContactsTab.performClick();
        assertEquals(View.VISIBLE, contacts.swipeRefreshLayout.getVisibility());
        assertEquals("Bob", name(row(contacts.appContactsRecycler, 0)));

        // An app contact opens its details, with calls and chat.
        row(contacts.appContactsRecycler, 0).findViewById(R.id.contacts_item_parent_layout).performClick();
        Intent appDetails = shadowOf(home).getNextStartedActivity();
        assertEquals(NewContactDetailsActivity.class.getName(), appDetails.getComponent().getClassName());
        assertEquals("1002", appDetails.getStringExtra(Constants.INTENT_CONTACT_DETAILS_NUMBER));
        NewContactDetailsActivity bob = Robolectric.buildActivity(NewContactDetailsActivity.class, appDetails).setup().get();
        assertEquals(1, bob.recyclerView.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, bob.optionsLayout.getVisibility());

        // The add-call picker: the search narrows the device contacts to Carol, whose details
        // return the number picked.
        AddCallContactsListActivity picker = Robolectric.buildActivity(AddCallContactsListActivity.class).setup().get();
        ContactsFragment pickerContacts = (ContactsFragment) picker.getSupportFragmentManager().getFragments().get(0);
        pickerContacts.searchEditText.setText("car");
        assertEquals(1, pickerContacts.nativeContactsRecycler.getAdapter().getItemCount());
        row(pickerContacts.nativeContactsRecycler, 0).findViewById(R.id.contacts_item_parent_layout).performClick();
        ShadowActivity.IntentForResult carolIntent = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(222, carolIntent.requestCode);
        ContactDetailsActivity carol = Robolectric.buildActivity(ContactDetailsActivity.class, carolIntent.intent).setup().get();
        RecyclerView carolNumbers = carol.findViewById(R.id.contact_details_recycler_view);
        assertEquals(2, carolNumbers.getAdapter().getItemCount());
        row(carolNumbers, 1).findViewById(R.id.contacts_details_item_parent_layout).performClick();
        assertTrue(carol.isFinishing());
        shadowOf(picker).receiveResult(carolIntent.intent, Activity.RESULT_OK, shadowOf(carol).getResultIntent());
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("1004", shadowOf(picker).getResultIntent().getStringExtra("PhoneNumber"));

        // The multi-select picker returns the app users ticked.
        GetMultipleContactsActivity multi = Robolectric.buildActivity(GetMultipleContactsActivity.class).setup().get();
        assertEquals(2, multi.recyclerView.getAdapter().getItemCount());
        row(multi.recyclerView, 0).findViewById(R.id.contacts_item_parent_layout).performClick();
        row(multi.recyclerView, 1).findViewById(R.id.contacts_item_parent_layout).performClick();
        assertEquals("2 Contacts selected", multi.toolbar.getSubtitle().toString());
        multi.doneButton.performClick();
        ArrayList<String> numbers = shadowOf(multi).getResultIntent().getStringArrayListExtra("contactnumbers");
        assertEquals(2, numbers.size());

        // The app-users picker: Bob's profile (written into the SDK's store as its profile sync
        // would) has a photo and no status message. Picked, his row shows the tick; reused for
        // Carol, who has no profile, it shows her avatar, also when a photo loaded for Bob
        // arrives after the reuse.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShowAppContactsMultiSelectActivity appUsers = Robolectric.buildActivity(ShowAppContactsMultiSelectActivity.class).setup().get();
        ListAdapter users = appUsers.listView.getAdapter();
        Cursor bobRecord = (Cursor) users.getItem(0);
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        SQLiteDatabase sdkStore = SQLiteDatabase.openDatabase(app.getDatabasePath("calllogdatabase.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        sdkStore.execSQL("INSERT INTO images (imageid, imagedata) VALUES ('bob-photo', ?)", new Object[]{photo.toByteArray()});
        sdkStore.execSQL("INSERT INTO profiles (allsmobilenumber, allsProfilePicId, allsPresenceStatusMsg) VALUES (?, 'bob-photo', NULL)",
                new Object[]{bobRecord.getString(bobRecord.getColumnIndexOrThrow("contact_number"))});
        sdkStore.close();
        View bobRow = users.getView(0, null, appUsers.listView);
        shadowOf(Looper.getMainLooper()).idle();
        appUsers.listView.performItemClick(bobRow, 0, 0);
        users.getView(0, bobRow, appUsers.listView);
        assertTrue(((CheckBox) bobRow.findViewById(R.id.checkBox)).isChecked());
        View carolRow = users.getView(1, bobRow, appUsers.listView);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ic_contact_avatar, shadowOf(((ImageView) carolRow.findViewById(R.id.imageview)).getDrawable()).getCreatedFromResId());
    }
}
