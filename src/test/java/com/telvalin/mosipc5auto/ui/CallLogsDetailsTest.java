/*
 * Checks CallLogsDetailsActivity and the paged call log list against calls logged through
 * MethodHelper.insertCallLogs. Bob is set up as both a device contact and an app contact, while
 * 1003 is neither, so the two details screens show opposite actions. The paged list comes from
 * CallLogRepository's LiveData, is shown by CallLogListAdapter in a RecyclerView laid out by hand,
 * and its row for 1003 is clicked through to NativeCallLogsDetailsActivity. The static provider
 * rows and local broadcasts are cleared after the test.
 */
package com.telvalin.mosipc5auto.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;

import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ca.wrapper.SdkTestSupport;
import com.telvalin.mosipc5auto.chat.ui.ChatAdvancedActivity;
import com.telvalin.mosipc5auto.db.DBHandler;
import com.telvalin.mosipc5auto.model.CallLogItem;
import com.telvalin.mosipc5auto.model.ContactDetails;
import com.telvalin.mosipc5auto.notwork.CallLogRepository;
import com.telvalin.mosipc5auto.ui.adapters.CallLogListAdapter;
import com.telvalin.mosipc5auto.utils.Constants;
import com.telvalin.mosipc5auto.utils.DeviceContactsProvider;
import com.telvalin.mosipc5auto.utils.MethodHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Job 7: a number's call log details list its calls, offer add-contact for an unknown number and
 * chat for an app user, and reload when a call is logged; the paged list's data-binding row
 * opens the native details screen for its number.
 */
@RunWith(RobolectricTestRunner.class)
public class CallLogsDetailsTest {

    @After
    public void clear() throws Exception {
        DeviceContactsProvider.rows.clear();
        // The provider rows are static, so Bob would otherwise stay registered for later tests.
        SdkTestSupport.resetLocalBroadcasts();
    }

    static Intent detailsOf(Application app, String name, String number) {
        // Builds the intent the details screen reads, with the name and number under the Constants
        // keys.
        Intent intent = new Intent(app, CallLogsDetailsActivity.class);
        intent.putExtra(Constants.INTENT_CONTACT_DETAILS_NAME, name);
        intent.putExtra(Constants.INTENT_CONTACT_DETAILS_NUMBER, number);
        return intent;
    }

    @Test
    public void detailsListTheNumbersCallsAndTheirActions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(DeviceContactsProvider.class, ContactsContract.AUTHORITY);
        // Bob is both a device contact here and an app user below.
        DeviceContactsProvider.add("7", "Bob", "1002", 2);
        ArrayList<ContactDetails> appUsers = new ArrayList<>();
        ContactDetails bob = new ContactDetails();
        bob.setContactName("Bob");
        bob.setContactNumber("1002");
        appUsers.add(bob);
        DBHandler.getInstance(app).replaceAppContacts(appUsers);
        MethodHelper.insertCallLogs(app, "00:30", 1000L, "1002", 1, Constants.MEDIA_TYPE_AUDIO);
        MethodHelper.insertCallLogs(app, "00:10", 2000L, "1002", 2, Constants.MEDIA_TYPE_VIDEO);
        // So far, 1002 has calls at 1000 and 2000, and 1003 has one at 3000 with no device contact
        // or app entry.
        MethodHelper.insertCallLogs(app, "00:00", 3000L, "1003", 3, Constants.MEDIA_TYPE_AUDIO);

        // Bob is a device contact and app user: no add-contact, and chat opens his chat.
        CallLogsDetailsActivity details = Robolectric.buildActivity(CallLogsDetailsActivity.class, detailsOf(app, "Bob", "1002")).setup().get();
        // There are two rows, one per call of 1002; the 1003 call is not listed.
        assertEquals(2, details.callLogsRecyclerView.getAdapter().getItemCount());
        assertEquals(View.GONE, details.addContactLayout.getVisibility());
        assertEquals(View.VISIBLE, details.optionsLayout.getVisibility());
        details.chatLayout.performClick();
        Intent chat = shadowOf(details).getNextStartedActivity();
        assertEquals(ChatAdvancedActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1002", chat.getStringExtra("contactNumber"));
        // Logging a fourth call, for 1002 at 4000, and idling the main looper delivers the update,
        // so the open screen grows from two rows to three.
        MethodHelper.insertCallLogs(app, "00:05", 4000L, "1002", 1, Constants.MEDIA_TYPE_AUDIO);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, details.callLogsRecyclerView.getAdapter().getItemCount());

        // An unknown number that is no app user: add-contact, no call or chat actions.
        CallLogsDetailsActivity unknown = Robolectric.buildActivity(CallLogsDetailsActivity.class, detailsOf(app, "", "1003")).setup().get();
        // With an empty name, the screen shows the number in its place.
        assertEquals("1003", unknown.nameTextView.getText().toString());
        assertEquals(View.VISIBLE, unknown.addContactLayout.getVisibility());
        assertEquals(View.GONE, unknown.optionsLayout.getVisibility());
        unknown.addContactLayout.performClick();
        Intent insert = shadowOf(unknown).getNextStartedActivity();
        // Add-contact starts the system insert screen with the number filled in.
        assertEquals(ContactsContract.Intents.Insert.ACTION, insert.getAction());
        assertEquals("1003", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        // The paged list: its row for 1003 opens the native details screen, which lists its call.
        final AtomicReference<PagedList<CallLogItem>> page = new AtomicReference<>();
        // observeForever needs no lifecycle owner. The page is built off the main thread, so the
        // loop sleeps and idles the main looper up to 100 times, about 5 seconds, until a value
        // arrives.
        new CallLogRepository(app).getCallLogsLiveData().observeForever(page::set);
        for (int i = 0; i < 100 && page.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        CallLogListAdapter adapter = new CallLogListAdapter(app);
        adapter.submitList(page.get());
        // A plain RecyclerView with an exact 1000 by 2000 layout binds its rows, so they can be
        // found by position.
        RecyclerView list = new RecyclerView(details);
        list.setLayoutManager(new LinearLayoutManager(details));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, adapter.getItemCount());
        // Row 1 is 1003, because its latest call at 3000 is older than 1002's at 4000.
        CallLogListAdapter.CallLogItemViewHolder row = (CallLogListAdapter.CallLogItemViewHolder) list.findViewHolderForAdapterPosition(1);
        // With no name, the row shows the number followed by its call count in parentheses.
        assertEquals("1003 (1)", row.binding.calllogcontactname.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        row.binding.calllogcalllayout.performClick();
        // The adapter was made with the application context, so the started activity is read from
        // the application.
        Intent nativeDetails = shadowOf(app).getNextStartedActivity();
        assertEquals(NativeCallLogsDetailsActivity.class.getName(), nativeDetails.getComponent().getClassName());
        assertEquals("1003", nativeDetails.getStringExtra(Constants.INTENT_CONTACT_DETAILS_NUMBER));
        NativeCallLogsDetailsActivity nativeScreen = Robolectric.buildActivity(NativeCallLogsDetailsActivity.class, nativeDetails).setup().get();
        // The native screen lists the single call of 1003 and offers add-contact.
        assertEquals(1, nativeScreen.recyclerView.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, nativeScreen.addContactLayout.getVisibility());
        assertEquals("1003", nativeScreen.numberView.getText().toString());
    }
}
