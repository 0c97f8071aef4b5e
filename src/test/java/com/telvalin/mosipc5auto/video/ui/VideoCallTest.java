package com.telvalin.mosipc5auto.video.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ca.wrapper.SdkTestSupport;
import com.ca.Utils.CSEvents;
import com.ca.app.App;
import com.ca.dao.CSAppDetails;
import com.ca.dao.CSExplicitEventReceivers;
import com.ca.wrapper.CSClient;
import com.telvalin.mosipc5auto.db.DBHandler;
import com.telvalin.mosipc5auto.model.CallLogDetails;
import com.telvalin.mosipc5auto.utils.ManageAudioFocus;
import com.telvalin.mosipc5auto.utils.NotificationHelper;
import com.telvalin.mosipc5auto.utils.PreferenceProvider;
import com.telvalin.mosipc5auto.video.receiver.CSCallMissed;
import com.telvalin.mosipc5auto.video.receiver.InComingVideoCallReceiver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import stubs.server.StandInServer;

/**
 * Job 16: an SDK video call from another user of the stand-in server (speaking its frames over a
 * socket) reaches InComingVideoCallReceiver, is offered by notification, answered on
 * VideoCallActivity, muted and put on the speaker, and ended by the caller, leaving an answered
 * video call in the call log. The video the user muted stays muted when the screen is left and
 * come back to, and the controls, once hidden, take no taps. A second call's audio focus gives up
 * the first call's listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class VideoCallTest {

    Application app;
    Socket bob;
    BufferedReader bobIn;
    Writer bobOut;

    @Before
    public void loginAliceAndBob() throws Exception {
        StandInServer.stop();
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        PreferenceProvider preferences = new PreferenceProvider(app);
        preferences.setStringValue("imlusername", "1001");
        preferences.setStringValue("sip_domain", "127.0.0.1:5060");
        final boolean[] loggedIn = {false};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loggedIn[0] = true;
            }
        }, new IntentFilter(CSEvents.CSCLIENT_LOGIN_RESPONSE));
        CSClient client = new CSClient();
        client.initialize("", 8050, new CSAppDetails("MosipC5Auto", "mosipc5auto-app-01"));
        client.login("1001", "iml-1001");
        SdkTestSupport.waitFor(() -> loggedIn[0]);
        client.registerExplicitEventReceivers(new CSExplicitEventReceivers("", InComingVideoCallReceiver.class.getName(), "", "", CSCallMissed.class.getName()));

        bob = new Socket("127.0.0.1", 8050);
        bob.setSoTimeout(10000);
        bobIn = new BufferedReader(new InputStreamReader(bob.getInputStream(), StandardCharsets.UTF_8));
        bobOut = new OutputStreamWriter(bob.getOutputStream(), StandardCharsets.UTF_8);
        bobSend(new JSONObject().put("op", "init").put("appname", "MosipC5Auto").put("appid", "mosipc5auto-app-01"));
        bobSend(new JSONObject().put("op", "login").put("user", "1002").put("password", "iml-1002"));
        bobRead("login");
    }

    @After
    public void stopServer() throws Exception {
        bob.close();
        StandInServer.stop();
        SdkTestSupport.resetLocalBroadcasts();
    }

    void bobSend(JSONObject frame) throws Exception {
        bobOut.write(frame.toString() + "\n");
        bobOut.flush();
    }

    /**
     * Bob's next frame with the op (and call kind when given), read off the main thread while the
     * main looper runs the app's posted work.
     */
    JSONObject bobRead(String op, String... kind) throws Exception {
        Future<JSONObject> frame = Executors.newSingleThreadExecutor().submit(() -> {
            while (true) {
                JSONObject next = new JSONObject(bobIn.readLine());
                if (next.getString("op").equals(op) && (kind.length == 0 || next.optString("kind").equals(kind[0]))) return next;
            }
        });
        SdkTestSupport.waitFor(frame::isDone);
        return frame.get();
    }

    JSONObject callFrame(String kind) throws Exception {
        return new JSONObject().put("op", "call").put("kind", kind).put("to", "1001@127.0.0.1").put("callid", "bob-video-1").put("calltype", 2);
    }

    @Test
    public void aSecondCallsAudioFocusGivesUpTheFirstCallsListener() {
        new ManageAudioFocus(app).requestAudioFocus("call-1", "1002", "video");
        AudioManager.OnAudioFocusChangeListener first = ManageAudioFocus.focusListener;
        new ManageAudioFocus(app).requestAudioFocus("call-2", "1003", "video");
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertSame(first, shadowOf(audioManager).getLastAbandonedAudioFocusListener());
    }

    static void tap(VideoCallActivity activity, float x, float y) {
        long now = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void incomingVideoCallIsAnsweredControlledAndLoggedWhenTheCallerEnds() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        bobSend(callFrame("offer").put("sdp", "v=0\r\ns=bob\r\n"));

        // No screen is open (earlier tests in this process may have left the count), so the call
        // is offered by a notification carrying the call screen
        App.activityCount = 0;
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        SdkTestSupport.waitFor(() -> shadowOf(notifications).getNotification(NotificationHelper.INCOMING_VIDEO_CALL_NOTIFICATION_ID) != null);
        Notification offered = shadowOf(notifications).getNotification(NotificationHelper.INCOMING_VIDEO_CALL_NOTIFICATION_ID);
        Intent screen = shadowOf(offered.fullScreenIntent).getSavedIntent();
        assertEquals("bob-video-1", screen.getStringExtra("callid"));
        ActivityController<VideoCallActivity> controller = Robolectric.buildActivity(VideoCallActivity.class, screen).setup();
        VideoCallActivity activity = controller.get();
        assertEquals("bob-video-1", bobRead("call", "ringing").getString("callid"));

        activity.answerButton.performClick();
        JSONObject answer = bobRead("call", "answer");
        assertEquals(2, answer.getInt("calltype"));
        assertTrue(answer.getString("sdp").startsWith("v=0"));
        SdkTestSupport.waitFor(() -> activity.bottomLayout.getVisibility() == View.VISIBLE && activity.incomingOptionsLayout.getVisibility() == View.GONE);

        // A video call starts on the speaker; the button takes it to the earpiece
        assertTrue(activity.speakerLayout.isSelected());
        activity.speakerLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.speakerLayout.isSelected());
        activity.audioMuteLayout.performClick();
        assertTrue(activity.audioMuteLayout.isSelected());
        // Video the user muted stays muted when the screen is left and come back to
        activity.videoMuteLayout.performClick();
        controller.pause().resume();
        assertTrue(activity.videoMuteLayout.isSelected());

        // The controls hide 5 s after media connects; a tap where the end button was then reaches
        // the video below, which brings them back, and the call goes on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        int[] at = new int[2];
        activity.endCallButton.getLocationInWindow(at);
        tap(activity, at[0] + activity.endCallButton.getWidth() / 2, at[1] + activity.endCallButton.getHeight() / 2);
        assertFalse(activity.isFinishing());
        assertTrue(activity.topVisible);

        bobSend(callFrame("end").put("causecode", 200).put("causedby", "UserTerminated"));
        SdkTestSupport.waitFor(activity::isFinishing);
        ArrayList<CallLogDetails> logs = DBHandler.getInstance(app).getAllCallLogsByGroup(app);
        assertEquals(1, logs.size());
        assertEquals("1002", logs.get(0).getContactNumber());
        assertEquals(2, logs.get(0).getCallType());
    }
}
