/*
 * Checks Home end to end under Robolectric. Two call logs are written first, then startHome stores
 * an account and builds Home. The test then walks the dialpad filter, the contacts tab and the
 * More drawer in turn. startHome and settleDrawer are shared helpers, and MoreFragmentTest also
 * builds its Home through startHome. The after hook drops the local broadcast receivers, so
 * registrations made by one test's application do not reach the next test.
 */
package com.telvalin.mosipc5auto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.core.view.GravityCompat;

import com.ca.wrapper.SdkTestSupport;
import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.services.SIPService;
import com.telvalin.mosipc5auto.utils.Constants;
import com.telvalin.mosipc5auto.utils.MethodHelper;
import com.telvalin.mosipc5auto.utils.PreferenceProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Job 5: Home shows the call logs, the contacts and the More drawer, and its dialpad narrows the
 * call logs to the digits typed.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** The application's receivers stay in the process-wide LocalBroadcastManager unless dropped. */
    @After
    public void resetLocalBroadcasts() throws Exception {
        SdkTestSupport.resetLocalBroadcasts();
    }

    static Home startHome() {
        // The account is written to preferences before the activity is built, so it is already
        // stored when Home sets up; the drawer later shows the SIP username 1001 stored here.
        PreferenceProvider preferences = new PreferenceProvider(RuntimeEnvironment.getApplication());
        preferences.setStringValue("username", "alice@mosip.example");
        preferences.setStringValue("password", "alice123");
        preferences.setStringValue("sip_username", "1001");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // Idling the main looper runs the work posted during setup before the caller inspects the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Runs the drawer's slide to its end: frames are not drawn here, so its scroller is stepped. */
    static void settleDrawer(Home home) {
        // 60 steps of 16 ms advance about 960 ms of looper time. computeScroll after each step
        // moves the drawer's scroller on as a drawn frame would, so the slide ends before the
        // drawer state is read.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            home.drawerLayout.computeScroll();
        }
    }

    @Test
    public void homeShowsCallLogsContactsMoreAndDialpad() {
        // Two audio logs, for 1002 and 1003, are stored before Home is built, so the call log list
        // starts with 2 rows.
        MethodHelper.insertCallLogs(RuntimeEnvironment.getApplication(), "12", System.currentTimeMillis(), "1002", 1, Constants.MEDIA_TYPE_AUDIO);
        MethodHelper.insertCallLogs(RuntimeEnvironment.getApplication(), "5", System.currentTimeMillis(), "1003", 2, Constants.MEDIA_TYPE_AUDIO);
        Home home = startHome();

        boolean sipServiceStarted = false;
        // Drains every started service rather than just the first, so the check passes whatever
        // order the services were started in; the flag ORs in a class-name match against
        // SIPService.
        for (Intent service = shadowOf(home).getNextStartedService(); service != null; service = shadowOf(home).getNextStartedService()) {
            sipServiceStarted |= service.getComponent().getClassName().equals(SIPService.class.getName());
        }
        assertTrue(sipServiceStarted);
        assertTrue(home.callLogsFragment.isVisible());
        assertEquals(2, home.callLogsFragment.recyclerView.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, home.deleteCallLogsText.getVisibility());

        // The dialpad narrows the call logs to the numbers holding the digits.
        home.dialpadButton.performClick();
        // Typing 1, 0, 0 and 3 builds "1003". Only the second log's number holds those digits, so
        // the filtered adapter drops from 2 rows to 1.
        home.findViewById(R.id.dialpad_one).performClick();
        home.findViewById(R.id.dialpad_zero).performClick();
        home.findViewById(R.id.dialpad_zero).performClick();
        home.findViewById(R.id.dialpad_three).performClick();
        assertEquals("1003", home.dialpadNumberText.getText().toString());
        assertEquals(1, home.callLogsFragment.adapter.getItemCount());
        // Back hides the dialpad, and the filter is lifted, bringing back both rows.
        home.onBackPressed();
        assertEquals(View.GONE, home.dialpadLayout.getVisibility());
        assertEquals(2, home.callLogsFragment.adapter.getItemCount());

        home.contactsTab.performClick();
        // Lets the work posted by the tab click run before fragment visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.contactsFragment.isVisible());
        assertFalse(home.callLogsFragment.isVisible());
        assertEquals(View.GONE, home.deleteCallLogsText.getVisibility());

        home.menuImage.performClick();
        settleDrawer(home);
        assertTrue(home.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertEquals("1001", home.moreFragment.mAppUserNameTv.getText().toString());
        home.closeDrawer();
        settleDrawer(home);
        assertFalse(home.drawerLayout.isDrawerOpen(GravityCompat.START));
    }
}
