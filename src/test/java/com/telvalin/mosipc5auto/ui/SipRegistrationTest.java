package com.telvalin.mosipc5auto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ca.wrapper.SdkTestSupport;
import com.ca.app.App;
import com.google.firebase.provider.FirebaseInitProvider;
import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.services.SIPService;
import com.telvalin.mosipc5auto.sip.SipConstants;
import com.telvalin.mosipc5auto.utils.PreferenceProvider;
import com.telvalin.mosipc5auto.utils.SipHelper;

import net.gotev.sipservice.SipService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;

import stubs.server.StandInServer;

/**
 * Job 18: the SIP account registers with the stand-in registrar while the app is in the
 * foreground, More's status icon follows, the registration sends the push token (job 24), the
 * app's SIPService stays while the app is in the foreground, and leaving the foreground
 * unregisters the account and lets SIPService stop.
 */
@RunWith(RobolectricTestRunner.class)
public class SipRegistrationTest {

    @Before
    public void startServer() throws Exception {
        StandInServer.stop();
        StandInServer.start();
        // The helper is a process-wide singleton: one made by an earlier test holds that test's
        // application
        SipHelper.sipHelper = null;
        SipConstants.PJSIP_REGISTRATION_STATUS = 0;
    }

    @After
    public void stopServer() throws Exception {
        StandInServer.stop();
        SipHelper.sipHelper = null;
        SipConstants.PJSIP_REGISTRATION_STATUS = 0;
        SdkTestSupport.resetLocalBroadcasts();
    }

    static int iconOf(Home home) {
        return shadowOf(home.moreFragment.sipStatusImageView.getBackground()).getCreatedFromResId();
    }

    @Test
    public void registersInTheForegroundAndUnregistersWhenTheAppLeaves() throws Exception {
        // Home is the only screen (earlier tests in this process may have left the count)
        App.activityCount = 0;
        PreferenceProvider preferences = new PreferenceProvider(RuntimeEnvironment.getApplication());
        preferences.setStringValue("username", "alice@mosip.example");
        preferences.setStringValue("password", "alice123");
        preferences.setStringValue("sip_username", "1001");
        preferences.setStringValue("sip_domain", "127.0.0.1");
        preferences.setStringValue("register_url", "http://127.0.0.1:8051/api/addextension");
        // Android creates the manifest's providers as the process starts; Robolectric does not
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class);
        Home home = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Coming to the foreground asked for the SIP stack with the stored account, and Home for
        // the app's SIPService
        Intent start = null;
        Intent appService = null;
        for (Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); next != null; next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
            if (SipService.class.getName().equals(next.getComponent().getClassName())) start = next;
            if (SIPService.class.getName().equals(next.getComponent().getClassName())) appService = next;
        }
        assertEquals("1001", start.getStringExtra(SipService.PARAM_USERNAME));
        // Its periodic check (posted by onStartCommand after a native call this JVM lacks) keeps
        // it running while the app is in the foreground
        SIPService service = Robolectric.buildService(SIPService.class, appService).create().get();
        service.pollRunnable.run();
        assertFalse(shadowOf(service).isStoppedBySelf());
        ServiceController<SipService> sip = Robolectric.buildService(SipService.class, start).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(home, SipService.class);
        ActivityManager activityManager = (ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setServices(Collections.singletonList(running));

        SdkTestSupport.waitFor(() -> SipConstants.PJSIP_REGISTRATION_STATUS == SipConstants.PJSIP_REGISTRATION_SUCCESS);
        SdkTestSupport.waitFor(() -> iconOf(home) == R.drawable.ic_online);
        // The registration sent the push token (none from Play services here) with the udid
        StandInServer server = StandInServer.start();
        SdkTestSupport.waitFor(() -> server.pushToken("1001") != null);
        assertEquals("alice123", server.pushToken("1001").get("udid"));

        // The last activity stops: the SIP stack is stopped and the account unregistered
        controller.pause().stop();
        service.pollRunnable.run();
        assertTrue(shadowOf(service).isStoppedBySelf());
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(SipService.class.getName(), stopped.getComponent().getClassName());
        sip.destroy();
        SdkTestSupport.waitFor(() -> iconOf(home) == R.drawable.ic_offline);
        assertEquals(0, SipConstants.PJSIP_REGISTRATION_STATUS);
    }
}
