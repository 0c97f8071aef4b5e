package com.telvalin.mosipc5auto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ca.wrapper.SdkTestSupport;
import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.ui.fragments.MoreFragment;
import com.telvalin.mosipc5auto.utils.PreferenceProvider;
import com.telvalin.mosipc5auto.utils.SipHelper;

import net.gotev.sipservice.SipService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

/**
 * Job 9 (and More's refresh and re-register of job 2): the items of the More drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {

    /** The application's receivers stay in the process-wide LocalBroadcastManager unless dropped. */
    @After
    public void resetLocalBroadcasts() throws Exception {
        SdkTestSupport.resetLocalBroadcasts();
    }

    /** The SIP helper is a process-wide singleton: one made by an earlier test holds that test's application. */
    @Before
    public void dropSipHelper() {
        SipHelper.sipHelper = null;
    }

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    /**
     * Takes the next started activity off Home's shadow, so successive calls see the intents in
     * the order they were started.
     */
    static Intent nextActivity(Home home) {
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void logoutClearsTheAccountAndReturnsToLogin() {
        Home home = HomeTest.startHome();
        // Logout asks for confirmation first; the dialog's message is checked before OK is tapped.
        home.moreFragment.logoutLayout.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.logout_text), ((TextView) dialog.findViewById(R.id.tv_alert_message)).getText().toString());
        dialog.findViewById(R.id.btn_alert_ok).performClick();

        Intent login = nextActivity(home);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The bit mask checks only FLAG_ACTIVITY_CLEAR_TASK, so other flags on the intent do not
        // affect the assertion.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        PreferenceProvider preferences = new PreferenceProvider(home);
        assertNull(preferences.getStringValue("username"));
        assertNull(preferences.getStringValue("sip_username"));
    }

    @Test
    public void itemsStoreTheirTogglesAndOpenTheirScreens() throws Exception {
        Home home = HomeTest.startHome();
        MoreFragment more = home.moreFragment;
        PreferenceProvider preferences = new PreferenceProvider(home);

        // One click on each item stores true under dnd_enable and auto_record_enable.
        more.dndLayout.performClick();
        more.autoRecordToggle.performClick();
        assertTrue(preferences.getBooleanValue("dnd_enable"));
        assertTrue(preferences.getBooleanValue("auto_record_enable"));
        more.recordHistoryLayout.performClick();
        assertEquals(RecordHistoryActivity.class.getName(), nextActivity(home).getComponent().getClassName());

        more.voiceMailLayout.performClick();
        // Voice mail opens the service code dialog held in addCallDialog; cancel closes it and
        // sets that field back to null.
        AlertDialog serviceCodeDialog = more.addCallDialog;
        assertTrue(serviceCodeDialog.isShowing());
        assertEquals("Ex : *97", ((EditText) serviceCodeDialog.findViewById(R.id.add_call_phone_number_edt)).getHint().toString());
        serviceCodeDialog.findViewById(R.id.add_call_cancel_button).performClick();
        assertNull(more.addCallDialog);

        more.faqLayout.performClick();
        Intent faq = nextActivity(home);
        assertEquals(AboutActivity.class.getName(), faq.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, faq).setup().get();
        assertEquals("Help & FAQ's", about.toolbarTitle.getText().toString());

        // Share opens a chooser, so only the action is checked, not a target class.
        more.shareLayout.performClick();
        assertEquals(Intent.ACTION_CHOOSER, nextActivity(home).getAction());

        more.reRegisterLayout.performClick();
        assertEquals(LoginActivity.class.getName(), nextActivity(home).getComponent().getClassName());

        // Refresh provisions the stored account again and keeps the user on Home.
        more.refreshLayout.performClick();
        // The refresh completes asynchronously, so the test waits until the account_refreshed
        // toast is the latest one before reading the stored values.
        SdkTestSupport.waitFor(() -> home.getString(R.string.account_refreshed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1001", preferences.getStringValue("imlusername"));
        // ... and registers SIP again with the settings it stored
        Intent sip = null;
        // Keeps only the last started service. The assertions below require it to be SipService
        // carrying the domain stored under sip_domain.
        for (Intent next = shadowOf(home).getNextStartedService(); next != null; next = shadowOf(home).getNextStartedService()) sip = next;
        assertEquals(SipService.class.getName(), sip.getComponent().getClassName());
        assertEquals(preferences.getStringValue("sip_domain"), sip.getStringExtra(SipService.PARAM_DOMAIN));
        // Runs the main-looper work posted by the refresh before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
