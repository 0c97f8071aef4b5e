package com.ca.wrapper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ca.dao.CSAppDetails;
import com.ca.Utils.CSEvents;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the SDK tests: waiting while the main looper delivers broadcasts, recording
 * local broadcasts, and a session logged in on the stand-in server.
 */
public class SdkTestSupport {

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Records every local broadcast with one of the actions. */
    static List<Intent> record(String... actions) {
        final List<Intent> received = new CopyOnWriteArrayList<Intent>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) filter.addAction(action);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        return received;
    }

    static Intent first(List<Intent> received, String action) {
        for (Intent intent : received) {
            if (intent.getAction().equals(action)) return intent;
        }
        return null;
    }

    /** Initialises the SDK with the stand-in's app credentials and logs in as the extension. */
    public static void login(String extension, String password) throws InterruptedException {
        final List<Intent> received = record(CSEvents.CSCLIENT_LOGIN_RESPONSE);
        CSClient client = new CSClient();
        client.initialize("", 8050, new CSAppDetails("MosipC5Auto", "mosipc5auto-app-01"));
        client.login(extension, password);
        waitFor(() -> first(received, CSEvents.CSCLIENT_LOGIN_RESPONSE) != null);
        assertTrue(CSClient.getLoginstatus());
    }

    /**
     * LocalBroadcastManager keeps one instance for the process; each test's application gets a
     * new one so receivers of earlier tests do not run again.
     */
    public static void resetLocalBroadcasts() throws Exception {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
