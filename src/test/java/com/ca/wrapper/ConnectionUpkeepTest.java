/*
 * Logs in, then builds a bare Activity through Robolectric so the App's lifecycle callbacks see a
 * screen in the foreground. Each test then disturbs the connection in one of three ways: pausing
 * and resuming that screen, switching the shadowed network state with setNetwork, or restarting
 * the server. Every result is read from the server's presence through isOnline, polled with
 * waitFor because reconnection is asynchronous.
 */
package com.ca.wrapper;

import static com.ca.wrapper.SdkTestSupport.first;
import static com.ca.wrapper.SdkTestSupport.record;
import static com.ca.wrapper.SdkTestSupport.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ca.Utils.CSEvents;
import com.ca.app.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import stubs.server.StandInServer;

/**
 * Job 4: the SDK connection follows the app's foreground state (App's lifecycle callbacks with
 * ConnectionManager) and the network (NWMonitor), and a connection the server drops is opened again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ConnectionUpkeepTest {

    /**
     * An empty activity whose only job is to produce lifecycle events. It is public and static so
     * Robolectric can instantiate it.
     */
    public static class Screen extends Activity {
    }

    StandInServer server;

    @Before
    public void startServer() throws Exception {
        StandInServer.stop();
        // Reassigned here and again after a restart, so that isOnline always asks the running
        // instance.
        server = StandInServer.start();
    }

    @After
    public void stopServer() throws Exception {
        StandInServer.stop();
        SdkTestSupport.resetLocalBroadcasts();
    }

    @Test
    public void goingToBackgroundDisconnectsAndComingBackLogsInAgain() throws Exception {
        SdkTestSupport.login("1001", "iml-1001");
        // setup() runs create, start and resume, which puts the app in the foreground with 1001
        // online.
        ActivityController<Screen> screen = Robolectric.buildActivity(Screen.class).setup();
        assertTrue(server.isOnline("1001"));

        screen.pause();
        waitFor(() -> !server.isOnline("1001"));
        // A last-seen time above zero shows that going to the background logged out cleanly on the
        // server.
        assertTrue(server.lastSeen("1001") > 0);

        screen.resume();
        waitFor(() -> server.isOnline("1001"));
        assertTrue(CSClient.getLoginstatus());
    }

    @Test
    public void losingTheNetworkReportsAnErrorAndItsReturnReconnects() throws Exception {
        SdkTestSupport.login("1001", "iml-1001");
        // As in the first test, the screen keeps the app in the foreground, so the network change
        // is the only thing that takes 1001 offline.
        Robolectric.buildActivity(Screen.class).setup();
        // Recording starts after login, so only network errors caused by this test are captured.
        List<Intent> received = record(CSEvents.CSCLIENT_NETWORKERROR);

        setNetwork(false);
        waitFor(() -> !server.isOnline("1001") && first(received, CSEvents.CSCLIENT_NETWORKERROR) != null);

        setNetwork(true);
        waitFor(() -> server.isOnline("1001"));
    }

    @Test
    public void aConnectionTheServerDropsIsOpenedAgainUntilItIsBack() throws Exception {
        SdkTestSupport.login("1001", "iml-1001");
        Robolectric.buildActivity(Screen.class).setup();

        // Down for longer than one retry
        StandInServer.stop();
        // The server stays down for 4 seconds, and the client must still reconnect afterwards.
        Thread.sleep(4000);
        server = StandInServer.start();
        waitFor(() -> server.isOnline("1001"));
    }

    /**
     * Builds a shadow Wi-Fi NetworkInfo that is connected or disconnected, and installs it as the
     * active network. The CONNECTIVITY_ACTION broadcast then makes registered receivers read the
     * new state.
     */
    static void setNetwork(boolean connected) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(info);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
