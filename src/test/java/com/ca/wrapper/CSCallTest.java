/*
 * Drives calls from user 1001 while a ServerPeer logged in as 1002 plays the other side by reading
 * and sending raw call frames. Every test gets a freshly restarted StandInServer, a new
 * ObjectStore and a new login, and all three are torn down afterwards. Progress is observed in two
 * ways: SDK broadcasts collected by SdkTestSupport.record and polled with waitFor, and frames that
 * the peer reads in order. Video-view state is checked through static fields of
 * CSPercentFrameLayout, so one test's values stay visible to the next until they are overwritten.
 */
package com.ca.wrapper;

import static com.ca.wrapper.SdkTestSupport.first;
import static com.ca.wrapper.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.ca.Utils.CSConstants;
import com.ca.Utils.CSEvents;
import com.ca.app.App;
import com.ca.views.CSPercentFrameLayout;
import com.ca.views.CSSurfaceViewRenderer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

import app.calls.CallSession;

import stubs.server.ObjectStore;
import stubs.server.StandInServer;

/**
 * Job 17: an SDK voice call to another user of the stand-in server, who answers over a raw
 * socket; hold, DTMF, and the call recording uploaded to the object store when the call ends,
 * where it stays. A tap on a video call's draggable local preview swaps the views.
 * Job 23: a screen-share session (app.calls.CallSession) with the same user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class CSCallTest {

    ObjectStore store;

    @Before
    public void startServer() throws Exception {
        // Stopped first so a server left running by an earlier test class cannot keep the port or
        // its state.
        StandInServer.stop();
        StandInServer.start();
        store = new ObjectStore();
        store.start(ObjectStore.DEFAULT_PORT);
        // Logs in only after both servers are listening, since login talks to the server.
        SdkTestSupport.login("1001", "iml-1001");
    }

    @After
    public void stopServer() throws Exception {
        // Stopped in reverse order of start, then local receivers are cleared so the lists that
        // record filled stop growing.
        store.stop();
        StandInServer.stop();
        SdkTestSupport.resetLocalBroadcasts();
    }

    @Test
    public void recordedVoiceCallIsAnsweredHeldAndItsRecordingUploaded() throws Exception {
        // The call records, so microphone permission must be granted before startVoiceCall.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Registering before the call starts means no listed broadcast can be missed;
        // first(events, e) returns null until one arrives.
        List<Intent> events = SdkTestSupport.record(CSEvents.CSCALL_CALLANSWERED, CSEvents.CSCALL_RECORDING_STATUS,
                CSEvents.CSCALL_SEND_DTMF_TONE_RESPONSE, CSEvents.CSCALL_UPLOADCALLRECORDFILEDONE);
        CSCall csCall = new CSCall();
        // Try-with-resources closes bob's connection even when an assertion fails.
        try (ServerPeer bob = new ServerPeer("1002", "iml-1002")) {
            String callId = csCall.startVoiceCall("1002", CSConstants.CALLRECORD.RECORD, "about the invoice", null);

            JSONObject offer = bob.readOp("call");
            assertEquals("offer", offer.getString("kind"));
            assertEquals(callId, offer.getString("callid"));
            assertEquals(1, offer.getInt("calltype"));
            assertTrue(offer.getBoolean("recording"));
            // The answer goes back to the offer's from field with the same callid, which is how
            // the SDK matches it to the outgoing call.
            bob.send(new JSONObject().put("op", "call").put("kind", "answer").put("to", offer.getString("from"))
                    .put("callid", callId).put("calltype", 1).put("sdp", "v=0\r\ns=bob\r\n"));
            waitFor(() -> first(events, CSEvents.CSCALL_CALLANSWERED) != null);
            waitFor(() -> first(events, CSEvents.CSCALL_RECORDING_STATUS) != null);

            assertTrue(csCall.holdAVCall("1002", callId, true));
            JSONObject hold = bob.readOp("call");
            while (!hold.getString("kind").equals("hold")) hold = bob.readOp("call");
            assertTrue(hold.getBoolean("hold"));
            assertTrue(csCall.sendDTMF(callId, "5", 100, 50));
            waitFor(() -> first(events, CSEvents.CSCALL_SEND_DTMF_TONE_RESPONSE) != null);
            assertEquals("success", first(events, CSEvents.CSCALL_SEND_DTMF_TONE_RESPONSE).getStringExtra("RESULT"));

            csCall.endVoiceCall("1002", callId, 200, "UserTerminated");
            JSONObject end = bob.readOp("call");
            while (!end.getString("kind").equals("end")) end = bob.readOp("call");
            assertEquals("UserTerminated", end.getString("causedby"));
            waitFor(() -> first(events, CSEvents.CSCALL_UPLOADCALLRECORDFILEDONE) != null);
            // The key is the callee, an underscore, then the call id plus .wav; for call id abc it
            // is 1002_abc.wav.
            assertEquals("1002_" + callId + ".wav", first(events, CSEvents.CSCALL_UPLOADCALLRECORDFILEDONE).getStringExtra("filekey"));
            // The uploaded recording stays in the bucket.
            Thread.sleep(500);
            assertNotNull(store.get("callrecordings", "1002_" + callId + ".wav"));

            Cursor row = CSDataProvider.getCallLogCursorByFilter("calllog_callid", callId);
            assertTrue(row.moveToFirst());
            assertEquals("OUTGOING AUDIO CALL", row.getString(row.getColumnIndexOrThrow("calllog_dir")));
            // The column name is spelled callog_ here, unlike calllog_dir.
            assertEquals(100, row.getInt(row.getColumnIndexOrThrow("callog_transfer_percentage")));
            row.close();
        }
    }

    /**
     * Job 17: with the draggable preview, a tap on the local preview of a video call swaps the
     * views, and dragging it down does not.
     */
    @Test
    public void tapOnThePreviewSwapsTheViewsButADragDoesNot() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        CSCall csCall = new CSCall();
        // Enabled before the call starts, so the local preview is draggable from the start.
        csCall.enableDefaultlocalVideoPreviewUX(true);
        Activity activity = Robolectric.setupActivity(Activity.class);
        CSPercentFrameLayout layout = new CSPercentFrameLayout(activity);
        CSSurfaceViewRenderer remote = new CSSurfaceViewRenderer(activity);
        CSSurfaceViewRenderer local = new CSSurfaceViewRenderer(activity);
        layout.addView(remote);
        // Remote is added first and local above it with a fixed 100 by 100 size, so touches at
        // offsets 0 to 100 from local's corner fall on the preview.
        layout.addView(local, new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(layout);
        // Idling lets layout run, so getLocationOnScreen below returns the laid-out position.
        shadowOf(Looper.getMainLooper()).idle();
        try (ServerPeer bob = new ServerPeer("1002", "iml-1002")) {
            // callid is static on CSPercentFrameLayout and must hold this call's id for the
            // layout's touch handling.
            CSPercentFrameLayout.callid = csCall.startVideoCall("1002", local, remote, CSConstants.CALLRECORD.DONTRECORD, "", null);
            // Waits for the offer so the call exists before any touch.
            bob.readOp("call");
            int[] at = new int[2];
            local.getLocationOnScreen(at);
            // Down at offset 10 and up at offset 90 after 300 ms moves 80 pixels down, a drag, so
            // localRender stays local.
            layout.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 50, at[1] + 10, 0));
            layout.onTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, at[0] + 50, at[1] + 90, 0));
            shadowOf(Looper.getMainLooper()).idle();
            assertSame(local, CSPercentFrameLayout.localRender);

            // Down and up at the same point 100 ms apart is a tap, which swaps the views and makes
            // remote the local render.
            layout.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 50, at[1] + 50, 0));
            layout.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, at[0] + 50, at[1] + 50, 0));
            shadowOf(Looper.getMainLooper()).idle();
            assertSame(remote, CSPercentFrameLayout.localRender);
            csCall.endVideoCall("1002", CSPercentFrameLayout.callid, 200, "UserTerminated");
        }
    }

    /** Job 23: a screen-share session started by a caller connects when bob answers and ends when he hangs up. */
    @Test
    public void screenShareSessionConnectsAndEndsWhenTheOtherSideHangsUp() throws Exception {
        List<Intent> events = SdkTestSupport.record(CSEvents.CSCALL_CALLANSWERED, CSEvents.CSCALL_MEDIACONNECTED);
        // The recording's name joins the peer number and the session id.
        File recording = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Recordings/ScreenShare_1002_share-1");
        try (ServerPeer bob = new ServerPeer("1002", "iml-1002")) {
            // Started without a CSCall; the session id share-1 is the callid that bob's answer and
            // end frames use.
            new CallSession().startCall(true, "", "1002", "", "share-1", new CSSurfaceViewRenderer(RuntimeEnvironment.getApplication()),
                    new CSSurfaceViewRenderer(RuntimeEnvironment.getApplication()), null, null, "", "");
            JSONObject offer = bob.readOp("call");
            assertEquals("offer", offer.getString("kind"));
            bob.send(new JSONObject().put("op", "call").put("kind", "answer").put("to", offer.getString("from"))
                    .put("callid", "share-1").put("calltype", 2).put("sdp", "v=0\r\ns=bob\r\n"));
            // Both events are needed: the answer alone does not show that media connected.
            waitFor(() -> first(events, CSEvents.CSCALL_CALLANSWERED) != null && first(events, CSEvents.CSCALL_MEDIACONNECTED) != null);
            Cursor row = CSDataProvider.getCallLogCursorByFilter("calllog_callid", "share-1");
            assertTrue(row.moveToFirst());
            assertEquals("OUTGOING VIDEO CALL", row.getString(row.getColumnIndexOrThrow("calllog_dir")));
            row.close();

            // The hang-up comes from bob's end frame, not from a local call, so this checks the
            // remote-end path.
            bob.send(new JSONObject().put("op", "call").put("kind", "end").put("to", offer.getString("from"))
                    .put("callid", "share-1").put("causecode", 200).put("causedby", "UserTerminated"));
            // The session's end closes its recording, which holds the call's length of silence.
            waitFor(() -> recording.length() > 44);
        }
    }
}
