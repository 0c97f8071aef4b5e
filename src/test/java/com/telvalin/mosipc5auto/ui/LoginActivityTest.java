package com.telvalin.mosipc5auto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ca.wrapper.SdkTestSupport;
import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.utils.PreferenceProvider;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.server.StandInServer;

/**
 * Jobs 1 and 2: a new install lands on Login; Login provisions the account from the stand-in
 * server, or keeps the user on the screen with a message.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** The application's receivers stay in the process-wide LocalBroadcastManager unless dropped. */
    @After
    public void resetLocalBroadcasts() throws Exception {
        SdkTestSupport.resetLocalBroadcasts();
    }

    /**
     * Started once for all three tests in the class, not before each one.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    /**
     * Builds a fresh LoginActivity, fills both fields and clicks login. It returns without
     * waiting, so a caller that needs the server's answer must wait for it itself.
     */
    static LoginActivity login(String username, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.usernameEditText.setText(username);
        activity.passwordEditText.setText(password);
        activity.loginButton.performClick();
        return activity;
    }

    @Test
    public void newInstallLandsOnLoginAndAStoredAccountOnHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advancing the looper by one second lets the splash's posted work run before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // With a username and password now stored, a second splash routes to Home instead of
        // Login.
        PreferenceProvider preferences = new PreferenceProvider(splash);
        preferences.setStringValue("username", "alice@mosip.example");
        preferences.setStringValue("password", "alice123");
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Home.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void goodLoginStoresTheAccountAndOpensHome() throws Exception {
        final LoginActivity activity = login("alice@mosip.example", "alice123");
        // peek leaves the intent queued, so getNextStartedActivity below can still take it.
        SdkTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        PreferenceProvider preferences = new PreferenceProvider(activity);
        assertEquals("alice@mosip.example", preferences.getStringValue("username"));
        assertEquals("alice123", preferences.getStringValue("password"));
        assertEquals("1001", preferences.getStringValue("sip_username"));
        assertEquals("127.0.0.1", preferences.getStringValue("sip_domain"));
        assertTrue(preferences.getStringValue("register_url").endsWith("/api/addextension"));
        assertEquals("MosipC5Auto", preferences.getStringValue("chat_app_name"));
        assertEquals("1001", preferences.getStringValue("imlusername"));
        assertEquals("iml-1001", preferences.getStringValue("imlpassword"));
        assertEquals("dev-1001", preferences.getStringValue("chat_device_id"));
        assertEquals(1, preferences.getIntegerValue("account_id"));
    }

    @Test
    public void emptyOrRefusedPasswordStaysOnLoginWithAMessage() throws Exception {
        final LoginActivity activity = login("alice@mosip.example", "");
        // The empty password is checked right after the click, with no wait, against the
        // enter_password string.
        assertEquals(activity.getString(R.string.enter_password), ShadowToast.getTextOfLatestToast());

        activity.passwordEditText.setText("wrong");
        activity.loginButton.performClick();
        // The wrong password is refused by the server, so the test waits until that refusal is the
        // latest toast.
        SdkTestSupport.waitFor(() -> "Invalid username or password".equals(ShadowToast.getTextOfLatestToast()));

        // Neither attempt started an activity, finished Login or stored the username.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertNull(new PreferenceProvider(activity).getStringValue("username"));
    }
}
