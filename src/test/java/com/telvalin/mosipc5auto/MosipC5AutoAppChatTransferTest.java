/*
 * Robolectric test of MosipC5AutoApp's foreground handling of chat file transfers. Transfer rows
 * are inserted directly into CallLogDatabase, and a transfer broadcast is sent; the app then
 * starts ForeGroundChatService with a start action, and the test builds that service from the
 * recorded intent and checks its notification lines. When the rows reach 100 percent and a second
 * broadcast fires, the app sends a stop action, which the same service controller delivers. Steps
 * must run in order: login, rows, broadcast, main looper idle, then reading the started services.
 */
package com.telvalin.mosipc5auto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ca.wrapper.SdkTestSupport;
import com.ca.Utils.CSEvents;
import com.ca.wrapper.CSClient;
import com.telvalin.mosipc5auto.foregroundservices.ForeGroundChatService;
import com.telvalin.mosipc5auto.utils.PreferenceProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import database.CallLogDatabase;
import stubs.server.StandInServer;

/**
 * Job: chat file transfers keep the app in the foreground. On a transfer event MosipC5AutoApp's
 * ChatEventReceiver reads the pending uploads and downloads and starts ForeGroundChatService,
 * whose notification lists one line per pending transfer; once none is pending the service stops.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MosipC5AutoApp.class)
public class MosipC5AutoAppChatTransferTest {

    @Before
    public void startServer() throws Exception {
        // Stopping first gives this test a newly started server.
        StandInServer.stop();
        StandInServer.start();
    }

    @After
    public void stopServer() throws Exception {
        StandInServer.stop();
        SdkTestSupport.resetLocalBroadcasts();
    }

    /**
     * Same loop as SdkTestSupport.waitFor but with 200 rounds, about ten seconds of sleeping plus
     * looper idling.
     */
    static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Writes one chat row flagged for automatic send or receive, with isSender choosing direction
     * and percentage giving progress.
     */
    static void pendingTransfer(String chatId, String name, int messageType, int isSender, int percentage) {
        ContentValues values = new ContentValues();
        values.put("chat_id", chatId);
        values.put("destination_name", name);
        values.put("message_type", messageType);
        values.put("isSender", isSender);
        values.put("chatfileautosendorrecv", 1);
        values.put("transfer_percentage", percentage);
        values.put("time", System.currentTimeMillis());
        CallLogDatabase.insertChat(values);
    }

    static Intent nextChatServiceIntent(Application app) {
        Intent intent;
        // Drains the recorded started-service intents, skipping other services; returns null once
        // none are left.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(ForeGroundChatService.class.getName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void pendingTransfersAreListedInTheForegroundNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceProvider preferences = new PreferenceProvider(app);
        // Preferences are set before sdkRegistration, and the test then waits until CSClient
        // reports a login.
        preferences.setStringValue("chat_app_name", "MosipC5Auto");
        preferences.setStringValue("chat_app_id", "mosipc5auto-app-01");
        preferences.setStringValue("imlusername", "1001");
        preferences.setStringValue("imlpassword", "iml-1001");
        MosipC5AutoApp.sdkRegistration();
        idleUntil(CSClient::getLoginstatus);

        pendingTransfer("c1", "Bob", 4, 1, 30);
        pendingTransfer("c2", "Carol", 5, 0, 0);
        // Dave's row is already at 100 percent and is absent from the expected lines, while Bob
        // (type 4, sending) reads "Sending Image to Bob" and Carol (type 5, receiving) reads
        // "Downloading Video from Carol".
        pendingTransfer("c3", "Dave", 7, 1, 100);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(CSEvents.CSCHAT_FT_TX_STATE_CHANGED));
        // Idling delivers the broadcast to ChatEventReceiver, which records the service start.
        shadowOf(Looper.getMainLooper()).idle();

        Intent start = nextChatServiceIntent(app);
        assertEquals(ForeGroundChatService.ACTION_START_CHAT, start.getAction());
        // The service is built from the app's own start intent and given startId 1.
        ServiceController<ForeGroundChatService> controller = Robolectric.buildService(ForeGroundChatService.class, start).create().startCommand(0, 1);
        ForeGroundChatService service = controller.get();
        // The service runs in the foreground under notification id 101.
        assertEquals(101, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("MosipC5Auto", notification.extras.getString(Notification.EXTRA_TITLE));
        // The main text equals the second line, Carol's download.
        assertEquals("Downloading Video from Carol", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        CharSequence[] lines = notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertArrayEquals(new String[]{"Sending Image to Bob", "Downloading Video from Carol"},
                new String[]{lines[0].toString(), lines[1].toString()});
        assertEquals(2, lines.length);

        // Both transfers end: the service is told to stop and stops itself.
        CallLogDatabase.setChatInt("c1", "transfer_percentage", 100);
        // With both remaining rows at 100 percent, nothing is pending any more.
        CallLogDatabase.setChatInt("c2", "transfer_percentage", 100);
        // A different transfer event also makes the app check pending rows again.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(CSEvents.CSCHAT_DOWNLOADFILEDONE));
        shadowOf(Looper.getMainLooper()).idle();

        Intent stop = nextChatServiceIntent(app);
        assertEquals(ForeGroundChatService.ACTION_STOP_CHAT, stop.getAction());
        // The stop intent goes to the same service instance with startId 2, so stopping can be
        // checked on it.
        controller.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
