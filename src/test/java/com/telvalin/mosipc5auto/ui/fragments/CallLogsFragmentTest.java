/*
 * Tests Home's call log fragment end to end, against the local server, a SIP service the test
 * starts itself and the SDK client, then tests CallLogAdapter's binding against
 * DeviceContactsProvider. The SipHelper singleton, the registration status, the SDK client and the
 * provider's static rows all outlive a test, so @Before and @After reset them. The row, tap and
 * longPress helpers lay out the list and push input through the main looper, in that order, so
 * that clicks land on real view holders and their results are recorded before assertions read
 * them.
 */
package com.telvalin.mosipc5auto.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ca.wrapper.SdkTestSupport;
import com.ca.wrapper.CSClient;
import com.telvalin.mosipc5auto.MosipC5AutoApp;
import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.model.CallLogDetails;
import com.telvalin.mosipc5auto.sip.SipConstants;
import com.telvalin.mosipc5auto.ui.AudioCallActivity;
import com.telvalin.mosipc5auto.ui.CallLogsDetailsActivity;
import com.telvalin.mosipc5auto.ui.Home;
import com.telvalin.mosipc5auto.ui.adapters.CallLogAdapter;
import com.telvalin.mosipc5auto.utils.Constants;
import com.telvalin.mosipc5auto.utils.DeviceContactsProvider;
import com.telvalin.mosipc5auto.utils.MethodHelper;
import com.telvalin.mosipc5auto.utils.PreferenceProvider;
import com.telvalin.mosipc5auto.utils.SipHelper;
import com.telvalin.mosipc5auto.video.ui.VideoCallActivity;

import net.gotev.sipservice.SipService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.server.StandInServer;

/**
 * Job 6: Home's call log list shows one row per number; a row calls the number back (audio over
 * SIP, video through the SDK), opens its details, and long press or Home's delete removes the
 * logs; a logged call reloads the list.
 */
@RunWith(RobolectricTestRunner.class)
public class CallLogsFragmentTest {
    ServiceController<SipService> sipService;

    @Before
    public void startServer() throws Exception {
        // Stopping first means each test begins with a freshly started server, even if an earlier
        // test left one running.
        StandInServer.stop();
        StandInServer.start();
        // The helper is kept for the process; each test's application needs its own.
        SipHelper.sipHelper = null;
    }

    @After
    public void stopServer() throws Exception {
        // Only the first test builds the SIP service; the null check covers the other.
        if (sipService != null) sipService.destroy();
        SipConstants.PJSIP_REGISTRATION_STATUS = 0;
        SipHelper.sipHelper = null;
        // The SDK client's state and the provider's static lists belong to the process, so each is
        // reset here to keep the next test independent.
        new CSClient().reset();
        StandInServer.stop();
        SdkTestSupport.resetLocalBroadcasts();
        DeviceContactsProvider.rows.clear();
        DeviceContactsProvider.photos.clear();
    }

    static View row(RecyclerView list, int position) {
        // A RecyclerView creates view holders only when measured and laid out. Without this,
        // findViewHolderForAdapterPosition would find no holder at any position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Next started activity, after the one-second double-tap guard has passed. */
    static Intent tap(Home home, View view) {
        // Idling the clock two seconds puts the previous click more than the guard's second in the
        // past, so back-to-back taps in the test are each accepted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        view.performClick();
        // Running the posted work lets the click's activity start reach the application's queue.
        // The next line pops it, giving null if nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home.getApplication()).getNextStartedActivity();
    }

    /** A finger held on the view past the long-press timeout, after the double-tap guard. */
    static void longPress(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The long-press check is posted on ACTION_DOWN. Idling twice the timeout while the finger
        // is still down lets it fire before the ACTION_UP, which carries a later event time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2L * ViewConfiguration.getLongPressTimeout()));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rowsCallBackOpenDetailsAndDelete() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Three logs for two numbers: 1002 at times 1000 and 2000, and 1003 at 3000. The list
        // groups by number, so it shows 2 rows, with 1003, the newest, at position 0.
        MethodHelper.insertCallLogs(app, "00:30", 1000L, "1002", 1, Constants.MEDIA_TYPE_AUDIO);
        MethodHelper.insertCallLogs(app, "00:10", 2000L, "1002", 2, Constants.MEDIA_TYPE_AUDIO);
        MethodHelper.insertCallLogs(app, "00:00", 3000L, "1003", 3, Constants.MEDIA_TYPE_VIDEO);
        PreferenceProvider preferences = new PreferenceProvider(app);
        preferences.setStringValue("username", "alice@mosip.example");
        preferences.setStringValue("password", "alice123");
        preferences.setStringValue("sip_username", "1001");
        preferences.setStringValue("sip_domain", "127.0.0.1");
        // The chat_app_* and iml* values are stored before Home starts, ahead of the SDK
        // registration at 329.
        preferences.setStringValue("chat_app_name", "MosipC5Auto");
        preferences.setStringValue("chat_app_id", "mosipc5auto-app-01");
        preferences.setStringValue("imlusername", "1001");
        preferences.setStringValue("imlpassword", "iml-1001");

        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // Runs Home's posted work so the fragment's list is loaded before its count is read.
        shadowOf(Looper.getMainLooper()).idle();
        CallLogsFragment fragment = home.callLogsFragment;
        assertEquals(2, fragment.recyclerView.getAdapter().getItemCount());

        // Home's resume asked for the SIP account; the SIP service registers it, and the SDK logs in.
        Intent sipStart = null;
        // Drains every started-service intent and keeps the last ACTION_SET_ACCOUNT one. Other
        // starts, such as the app's own service, are discarded.
        for (Intent service = shadowOf(app).getNextStartedService(); service != null; service = shadowOf(app).getNextStartedService()) {
            if (SipService.ACTION_SET_ACCOUNT.equals(service.getAction())) sipStart = service;
        }
        // Robolectric does not run started services on its own, so the test builds SipService from
        // the recorded intent and delivers onStartCommand itself, with flags 0 and start id 1.
        sipService = Robolectric.buildService(SipService.class, sipStart).create().startCommand(0, 1);
        MosipC5AutoApp.sdkRegistration();
        // Both waits are needed before calling back: the audio call goes over SIP, the video call
        // through the SDK.
        SdkTestSupport.waitFor(() -> SipConstants.PJSIP_REGISTRATION_STATUS == SipConstants.PJSIP_REGISTRATION_SUCCESS);
        SdkTestSupport.waitFor(CSClient::getLoginstatus);

        // The newest number first: 1003's missed video call, then 1002's two audio calls.
        Intent details = tap(home, row(fragment.recyclerView, 1).findViewById(R.id.call_log_call_layout));
        assertEquals(CallLogsDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1002", details.getStringExtra(Constants.INTENT_CONTACT_DETAILS_NUMBER));
        Intent video = tap(home, row(fragment.recyclerView, 0).findViewById(R.id.call_log_parent_layout));
        assertEquals(VideoCallActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("1003", video.getStringExtra("dstnumber"));
        assertTrue(video.getBooleanExtra("isinitiatior", false));
        Intent audio = tap(home, row(fragment.recyclerView, 1).findViewById(R.id.call_log_parent_layout));
        assertEquals(AudioCallActivity.class.getName(), audio.getComponent().getClassName());
        assertEquals("1002", audio.getStringExtra("ContactNum"));

        // 1002 is not registered, so the call ends; it is logged and the list reloads with 1002 first.
        SdkTestSupport.waitFor(() -> fragment.dbHandler.getCallLogDetailsOnGivenNumber("1002").size() == 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1002", fragment.callLogsList.get(0).getContactNumber());
        assertEquals(2, fragment.recyclerView.getAdapter().getItemCount());

        // A long press asks to delete and places no call; closed with back, it can be asked again.
        while (shadowOf(app).getNextStartedActivity() != null) ;
        longPress(row(fragment.recyclerView, 0).findViewById(R.id.call_log_parent_layout));
        assertNull(shadowOf(app).getNextStartedActivity());
        Dialog closed = ShadowDialog.getLatestDialog();
        // cancel() acts as the back key. The next long press must then show a fresh dialog, which
        // assertNotSame checks at 360.
        closed.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // Long press deletes every log of that number.
        row(fragment.recyclerView, 0).findViewById(R.id.call_log_parent_layout).performLongClick();
        assertNotSame(closed, ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only 1003's row is left, and the database agrees: its first grouped log is 1003.
        assertEquals(1, fragment.recyclerView.getAdapter().getItemCount());
        assertEquals("1003", fragment.dbHandler.getAllCallLogsByGroup(app).get(0).getContactNumber());

        // Home's delete removes them all.
        home.deleteCallLogsText.performClick();
        Dialog deleteAll = ShadowDialog.getLatestDialog();
        deleteAll.findViewById(R.id.btn_alert_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, fragment.recyclerView.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, fragment.noCallsLayout.getVisibility());
        assertEquals(View.GONE, home.deleteCallLogsText.getVisibility());
    }

    @Test
    public void aReusedRowShowsNoPhotoOfItsEarlierContact() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With the permission granted and the provider registered at ContactsContract.AUTHORITY,
        // the adapter's contact queries are answered by DeviceContactsProvider.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(DeviceContactsProvider.class, ContactsContract.AUTHORITY);
        DeviceContactsProvider.add("7", "Bob", "1002", 2);
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // An 8×8 PNG serves as contact 7's photo. Only 1002 has a contact; 1003 has none.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        DeviceContactsProvider.photos.put("7", photo.toByteArray());
        ArrayList<CallLogDetails> logs = new ArrayList<>();
        for (String number : new String[]{"1002", "1003"}) {
            CallLogDetails log = new CallLogDetails();
            log.setContactNumber(number);
            log.setCallType(1);
            logs.add(log);
        }
        CallLogAdapter adapter = new CallLogAdapter(app, logs);
        // A single holder is bound twice, which is what a RecyclerView does when it reuses a row.
        CallLogAdapter.CallLogViewHolder row = (CallLogAdapter.CallLogViewHolder) adapter.onCreateViewHolder(new FrameLayout(app), 0);

        // Bob's photo is still loading when his row is reused for a number with no contact.
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        CountDownLatch loaded = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so once this task counts down, tasks
        // queued before it have finished. Idling the main looper then delivers their results to
        // the row.
        AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        // The avatar, which has no inset; a photo has one.
        assertEquals(0, row.contactImage.getPaddingLeft());
    }
}
