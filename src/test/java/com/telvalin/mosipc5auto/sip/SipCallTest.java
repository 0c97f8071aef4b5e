/*
 * Places, receives and shows SIP calls against StandInServer with Robolectric. Each test starts
 * from a fresh server, a cleared SipHelper singleton and a cleared registration status. It then
 * logs in 1001 through SipHelper, builds the SipService from the intent that login started, and
 * waits for registration success. The second account, 1002, is driven by helpers that POST forms
 * to the registrar's HTTP API and read its events. The @After method destroys the service and
 * resets the static flags, so no call state carries from one test to the next.
 */
package com.telvalin.mosipc5auto.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.ca.wrapper.SdkTestSupport;
import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.chat.ui.ChatAdvancedActivity;
import com.telvalin.mosipc5auto.model.CallInfo;
import com.telvalin.mosipc5auto.db.DBHandler;
import com.telvalin.mosipc5auto.model.CallLogDetails;
import com.telvalin.mosipc5auto.model.RecordingBean;
import com.telvalin.mosipc5auto.ui.AudioCallActivity;
import com.telvalin.mosipc5auto.ui.ConferenceCallActivity;
import com.telvalin.mosipc5auto.ui.Home;
import com.telvalin.mosipc5auto.ui.NotificationDummyActivity;
import com.telvalin.mosipc5auto.ui.RecordHistoryActivity;
import com.telvalin.mosipc5auto.ui.adapters.ConferenceAdapter;
import com.telvalin.mosipc5auto.utils.Constants;
import com.telvalin.mosipc5auto.utils.PreferenceProvider;
import com.telvalin.mosipc5auto.utils.SipHelper;

import net.gotev.sipservice.SipService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StandInServer;

/**
 * Job 19: an outgoing SIP audio call placed by SipMethodHelper to another registered account
 * (driven over the registrar's HTTP API), answered, held from the call screen and ended there,
 * leaving an outgoing row in the call log and, with auto record on, a WAV recording in the list;
 * a service code refused at once and an incoming call under DND (answered busy). Job 12: the chat
 * screen's audio button calls the contact.
 */
@RunWith(RobolectricTestRunner.class)
public class SipCallTest {

    Application app;
    ServiceController<SipService> sip;

    @Before
    public void registerAlice() throws Exception {
        StandInServer.stop();
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        // The helper is a process-wide singleton: one made by an earlier test holds that test's
        // application
        SipHelper.sipHelper = null;
        // Reset before login, so the wait below cannot pass on a success left by an earlier test.
        SipConstants.PJSIP_REGISTRATION_STATUS = 0;
        PreferenceProvider preferences = new PreferenceProvider(app);
        preferences.setStringValue("sip_username", "1001");
        preferences.setStringValue("password", "alice123");
        preferences.setStringValue("sip_domain", "127.0.0.1");
        SipHelper.getInstance(app).login(app);
        // Robolectric does not run a started service by itself, so the intent that login sent is
        // taken from the app and used to create and start the service.
        sip = Robolectric.buildService(SipService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        SdkTestSupport.waitFor(() -> SipConstants.PJSIP_REGISTRATION_STATUS == SipConstants.PJSIP_REGISTRATION_SUCCESS);
    }

    @After
    public void stopServer() throws Exception {
        sip.destroy();
        StandInServer.stop();
        SipHelper.sipHelper = null;
        SipConstants.PJSIP_REGISTRATION_STATUS = 0;
        // This static flag would otherwise keep a call marked as running into the next test.
        Constants.isAudioCallRunning = false;
        SdkTestSupport.resetLocalBroadcasts();
    }

    /** Bob's side: a form POST to the registrar. */
    static JSONObject bob(String op, String... fields) throws Exception {
        // Fields are name and value pairs, so their count must be even; with an odd count,
        // fields[i + 1] is out of range. For example, bob("answer", "call", "3") posts
        // user=1002&call=3. Only the values are URL-encoded.
        StringBuilder form = new StringBuilder("user=1002");
        for (int i = 0; i < fields.length; i += 2) {
            form.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8051/api/sip/" + op).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // A status of 400 or more is read from the error stream, so a refused request still
        // returns its JSON body instead of throwing.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    static List<JSONObject> bobEvents() throws Exception {
        // Turns the "events" array of the reply into a list, keeping its order.
        JSONArray events = bob("events").getJSONArray("events");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) list.add(events.getJSONObject(i));
        return list;
    }

    /** Waits until Bob has events and returns them. */
    static List<JSONObject> awaitBobEvents() throws Exception {
        // Collects what each poll returns into one list and stops at the first poll that yields
        // anything; the checked exception is wrapped because the lambda may not throw it.
        List<JSONObject> events = new ArrayList<>();
        SdkTestSupport.waitFor(() -> {
            try {
                events.addAll(bobEvents());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return !events.isEmpty();
        });
        return events;
    }

    @Test
    public void outgoingCallIsAnsweredHeldEndedAndLogged() throws Exception {
        assertEquals(200, bob("register", "password", "bob123").getInt("code"));
        // With auto record on, the call should leave a recording, which the end of the test
        // checks.
        new PreferenceProvider(app).setBooleanValue("auto_record_enable", true);
        // The microphone: a buffer of samples every 10 ms
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Every sample byte is 7 so the recorded data can be recognized later; the 10 ms
                // sleep paces the reads, and returning size reports a full read.
                Arrays.fill(data, offset, offset + size, (byte) 7);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                return size;
            }
        });
        // The history screen is opened before the call, so its recordings list can gain the new
        // entry that is awaited below.
        RecordHistoryActivity history = Robolectric.buildActivity(RecordHistoryActivity.class).setup().get();

        // The returned id is the key into SipManager's call list for every later check.
        int callId = SipMethodHelper.makeCall(app, new PreferenceProvider(app), "1002", Constants.MEDIA_TYPE_AUDIO);
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(AudioCallActivity.class.getName(), screen.getComponent().getClassName());
        AudioCallActivity activity = Robolectric.buildActivity(AudioCallActivity.class, screen).setup().get();

        List<JSONObject> events = awaitBobEvents();
        assertEquals("incoming", events.get(0).getString("type"));
        assertTrue(events.get(0).getString("from").contains("1001"));
        // Answering needs Bob's own id for the call, taken from the incoming event.
        bob("answer", "call", events.get(0).getString("call"));
        // Hold is tried only once the call is confirmed.
        SdkTestSupport.waitFor(() -> SipManager.getCallInfoFromCallList(callId).getCallState() == SipService.CALL_STATE_CONFIRMED);

        activity.holdButton.performClick();
        assertTrue(SipManager.getCallInfoFromCallList(callId).isCallOnHold());
        // The hold button's selected state follows the call's hold flag.
        assertTrue(activity.holdButton.isSelected());

        activity.endButton.performClick();
        SdkTestSupport.waitFor(activity::isFinishing);
        List<JSONObject> ended = bobEvents();
        // Bob's last event has state 6, the same value the DND test expects for the call Bob sees
        // end.
        assertEquals(6, ended.get(ended.size() - 1).getInt("state"));

        ArrayList<CallLogDetails> logs = DBHandler.getInstance(app).getAllCallLogsByGroup(app);
        // There is one group, for 1002, with type 1 and audio: the call this test placed.
        assertEquals(1, logs.size());
        assertEquals("1002", logs.get(0).getContactNumber());
        assertEquals(1, logs.get(0).getCallType());
        assertEquals(Constants.MEDIA_TYPE_AUDIO, logs.get(0).getMediaType());
        // The answer button is hidden on this outgoing call.
        assertEquals(View.GONE, activity.answerButton.getVisibility());

        SdkTestSupport.waitFor(() -> history.recordings.size() == 1);
        RecordingBean recording = history.recordings.get(0);
        assertEquals("1002", recording.getNumber());
        byte[] wav = Files.readAllBytes(Paths.get(recording.getPath()));
        assertEquals("RIFF", new String(wav, 0, 4, StandardCharsets.US_ASCII));
        // A WAV file starts with "RIFF", and byte 44, the first data byte after a canonical
        // 44-byte header, must be the microphone's 7.
        assertTrue(wav.length > 44 && wav[44] == 7);
    }

    @Test
    public void chatAudioButtonCallsTheContact() throws Exception {
        assertEquals(200, bob("register", "password", "bob123").getInt("code"));
        // Only the contact number is given to the chat screen.
        Intent chat = new Intent(app, ChatAdvancedActivity.class).putExtra("contactNumber", "1002");
        Robolectric.buildActivity(ChatAdvancedActivity.class, chat).setup().get().audioCallButton.performClick();
        assertEquals(AudioCallActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The call the button made is SipManager's current call, placed to 1002.
        CallInfo call = SipManager.getCurrentCallInfo();
        assertEquals("1002", call.getCallContactNumber());
        // Early: the registrar put the call through to Bob's registered account.
        SdkTestSupport.waitFor(() -> call.getCallState() == SipService.CALL_STATE_EARLY);
        // Removes the call from SipManager's list so it does not remain for the next test.
        SipManager.removeCallInfo(call.getCallId());
    }

    @Test
    public void serviceCodeRefusedBeforeTheCallScreenOpensClosesIt() throws Exception {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // The voice mail entry opens the dialog where a number can be dialled.
        home.moreFragment.voiceMailLayout.performClick();
        ((EditText) home.moreFragment.addCallDialog.findViewById(R.id.add_call_phone_number_edt)).setText("*97");
        home.moreFragment.addCallDialog.findViewById(R.id.add_call_ok_button).performClick();
        Intent screen = shadowOf(app).getNextStartedActivity();
        // The registrar refuses the code (404) before the screen listens for call states
        Thread.sleep(1000);
        AudioCallActivity activity = Robolectric.buildActivity(AudioCallActivity.class, screen).setup().get();
        // The refusal arrived before setup, yet the screen still sees it and finishes at once.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void relayOpensTheCallScreenForTheNewestNotification() {
        // The relay screen passes callID and ContactNum on to the call screen.
        Intent first = new Intent(app, NotificationDummyActivity.class).putExtra("callID", 1).putExtra("ContactNum", "1002");
        ActivityController<NotificationDummyActivity> relay = Robolectric.buildActivity(NotificationDummyActivity.class, first).setup();
        assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra("callID", -1));
        // A second notification that reaches the open relay through onNewIntent is passed on too,
        // with its own id and number.
        relay.newIntent(new Intent(app, NotificationDummyActivity.class).putExtra("callID", 2).putExtra("ContactNum", "1003"));
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(AudioCallActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(2, screen.getIntExtra("callID", -1));
        assertEquals("1003", screen.getStringExtra("ContactNum"));
    }

    @Test
    public void incomingCallUnderDndIsAnsweredBusy() throws Exception {
        // DND is set before Bob calls.
        new PreferenceProvider(app).setBooleanValue("dnd_enable", true);
        assertEquals(200, bob("register", "password", "bob123").getInt("code"));
        bob("call", "to", "1001");
        List<JSONObject> events = awaitBobEvents();
        // Bob's call ends in state 6 with SIP code 486, Busy Here.
        assertEquals(6, events.get(0).getInt("state"));
        assertEquals(486, events.get(0).getInt("code"));
    }

    /** The conference screen's row for its first leg, after a reload of the legs. */
    static ConferenceAdapter.ConferenceViewHolder conferenceRow(ConferenceCallActivity screen) {
        // loadCalls rebuilds the rows from SipManager's call list. The fixed 1000 by 2000 measure
        // and layout make RecyclerView bind its view holders, and idling runs posted work before
        // row 0 is read.
        screen.loadCalls();
        screen.conferenceList.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        screen.conferenceList.layout(0, 0, 1000, 2000);
        shadowOf(Looper.getMainLooper()).idle();
        return (ConferenceAdapter.ConferenceViewHolder) screen.conferenceList.findViewHolderForAdapterPosition(0);
    }

    /** The row's timer text written in the next seconds ("" when nothing writes it). */
    static String timerWritten(ConferenceAdapter.ConferenceViewHolder row) {
        // Clearing the text first means any text found afterwards was written during the two
        // seconds of main looper time that the idle advances.
        row.timerText.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return row.timerText.getText().toString();
    }

    @Test
    public void conferenceRowsFollowTheirLegsState() throws Exception {
        // The leg is put straight into SipManager's list with no real call behind it, and a start
        // time of now lets its timer count from here.
        CallInfo leg = new CallInfo();
        leg.setCallId(41);
        leg.setCallContactNumber("1002");
        leg.setCallState(SipService.CALL_STATE_CONFIRMED);
        leg.setCallStartTime(System.currentTimeMillis());
        SipManager.addCallInfo(leg);
        ActivityController<ConferenceCallActivity> screen = Robolectric.buildActivity(ConferenceCallActivity.class).setup();
        ConferenceAdapter.ConferenceViewHolder row = conferenceRow(screen.get());
        assertEquals("In Call", row.statusText.getText().toString());
        // A confirmed leg that is not held shows "In Call" and a running timer.
        assertNotEquals("", timerWritten(row));

        // Held: the timer stops.
        leg.setCallOnHold(true);
        row = conferenceRow(screen.get());
        assertEquals("In Hold", row.statusText.getText().toString());
        assertEquals("", timerWritten(row));

        // A leg that is not held and still ringing (early): neither "In Call" nor a timer.
        leg.setCallOnHold(false);
        leg.setCallState(SipService.CALL_STATE_EARLY);
        row = conferenceRow(screen.get());
        assertEquals("", row.statusText.getText().toString());
        assertEquals(View.GONE, row.timerText.getVisibility());

        // In call again, then the screen is left: the timer stops with it.
        leg.setCallState(SipService.CALL_STATE_CONFIRMED);
        row = conferenceRow(screen.get());
        // The row was taken before the screen is torn down, and the extra second of idling drains
        // what was already posted.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("", timerWritten(row));
        // Removes the leg so SipManager's list is empty for later tests.
        SipManager.removeCallInfo(41);
    }
}
