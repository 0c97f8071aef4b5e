/*
 * Runs the in-call screen for SIP audio calls, driven by three inputs: the launching or new
 * intent, call state broadcasts from SipService, and a one-second timer. showCall binds the screen
 * to one call id read from the intent and looks up its CallInfo in SipManager. callStateReceiver
 * reacts only to that id, except that a disconnect of any other call re-checks the merge button.
 * When the shown call ends, showNextCallOrFinish rebinds the screen to another listed call or
 * closes it. Call id 5 is skipped throughout, since it marks the SDK video call kept in the same
 * list.
 */
package com.telvalin.mosipc5auto.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.model.CallInfo;
import com.telvalin.mosipc5auto.sip.SipConstants;
import com.telvalin.mosipc5auto.sip.SipManager;
import com.telvalin.mosipc5auto.sip.SipMethodHelper;
import com.telvalin.mosipc5auto.utils.AudioMethodHelper;
import com.telvalin.mosipc5auto.utils.Constants;
import com.telvalin.mosipc5auto.utils.ContactMethodHelper;
import com.telvalin.mosipc5auto.utils.MethodHelper;
import com.telvalin.mosipc5auto.utils.PreferenceProvider;
import com.telvalin.mosipc5auto.utils.Ringer;
import com.telvalin.mosipc5auto.utils.SipHelper;

import net.gotev.sipservice.SipService;

/**
 * SIP audio call screen. Extras: ISCall ("income" for an incoming call), ContactNum and callID.
 * It shows one call at a time; a second call (added here or arriving) replaces the shown one and
 * holds the other, and Merge joins every call in ConferenceCallActivity.
 */
public class AudioCallActivity extends AppCompatActivity implements View.OnClickListener {

    // Request code of the add-call contact picker (AddCallContactsListActivity returns "PhoneNumber")
    public static final int ADD_CALL_REQUEST_CODE = 222;

    /**
     * Id of the shown call; it stays -1 until showCall reads it from the intent, and every handler
     * compares against it.
     */
    public int callId = -1;
    public String contactNumber = "";
    public boolean incomingCall = false;
    public TextView nameText, numberText, statusText;
    public Button answerButton, endButton, muteButton, speakerButton, holdButton, addCallButton, mergeButton;
    public AudioManager audioManager;
    public PreferenceProvider preferenceProvider;
    public Ringer ringer;
    /**
     * Created with the activity on the main thread, so timerRunnable runs there and may touch
     * views directly.
     */
    public Handler timerHandler = new Handler();

    public Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            CallInfo callInfo = SipManager.getCallInfoFromCallList(callId);
            // A call refused at once can end before callStateReceiver is registered
            if (callInfo == null && !isFinishing()) {
                statusText.setText(getString(R.string.call_ended));
                showNextCallOrFinish();
            }
            if (callInfo != null && callInfo.getCallState() == SipService.CALL_STATE_CONFIRMED) {
                // Elapsed time is in whole seconds since callStartTime: a start 75,000 ms ago
                // gives 75, which is passed to convertSecondsToHMmSs. A held call shows the
                // on-hold text instead.
                statusText.setText(callInfo.isCallOnHold() ? getString(R.string.call_on_hold)
                        : MethodHelper.convertSecondsToHMmSs((System.currentTimeMillis() - callInfo.getCallStartTime()) / 1000));
            }
            // Re-posts itself every second, even after finish(), until onDestroy removes it.
            timerHandler.postDelayed(this, 1000);
        }
    };

    public BroadcastReceiver callStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int stateCallId = intent.getIntExtra("callID", -1);
                int state = intent.getIntExtra("callStateCode", 0);
                // Events for other calls leave this screen alone, but a disconnect elsewhere can
                // drop the confirmed count below two, so the merge button is rechecked.
                if (stateCallId != callId) {
                    if (state == SipService.CALL_STATE_DISCONNECTED) {
                        updateMergeButton();
                    }
                    return;
                }
                if (state == SipService.CALL_STATE_EARLY) {
                    statusText.setText(getString(R.string.call_status_ringing));
                    // The isRinging check keeps repeated EARLY events from restarting the ringback
                    // tone.
                    if (ringer != null && !ringer.isRinging()) {
                        ringer.ring("callbacktone");
                        ringer.ringCallBackTones();
                    }
                } else if (state == SipService.CALL_STATE_CONFIRMED) {
                    // A newly confirmed call may be the second one, which is why the merge button
                    // is rechecked here.
                    stopRinging();
                    answerButton.setVisibility(View.GONE);
                    updateMergeButton();
                } else if (state == SipService.CALL_STATE_DISCONNECTED) {
                    stopRinging();
                    statusText.setText(getString(R.string.call_ended));
                    showNextCallOrFinish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_call);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        preferenceProvider = new PreferenceProvider(this);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        ringer = AudioMethodHelper.getRingerInstance(this);

        nameText = findViewById(R.id.audio_call_name_tv);
        numberText = findViewById(R.id.audio_call_number_tv);
        statusText = findViewById(R.id.audio_call_status_tv);
        answerButton = findViewById(R.id.audio_call_answer_btn);
        endButton = findViewById(R.id.audio_call_end_btn);
        muteButton = findViewById(R.id.audio_call_mute_btn);
        speakerButton = findViewById(R.id.audio_call_speaker_btn);
        holdButton = findViewById(R.id.audio_call_hold_btn);
        addCallButton = findViewById(R.id.audio_call_add_btn);
        mergeButton = findViewById(R.id.audio_call_merge_btn);
        answerButton.setOnClickListener(this);
        endButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        speakerButton.setOnClickListener(this);
        holdButton.setOnClickListener(this);
        addCallButton.setOnClickListener(this);
        mergeButton.setOnClickListener(this);

        Constants.isAudioCallRunning = true;
        AudioMethodHelper.setAudioFocus(audioManager, preferenceProvider, true);
        // Registered before showCall and the timer start, so no state broadcast for the shown call
        // is missed from here on.
        LocalBroadcastManager.getInstance(this).registerReceiver(callStateReceiver, new IntentFilter(SipService.ACTION_CALL_STATE));
        showCall(getIntent());
        timerHandler.post(timerRunnable);
    }

    /**
     * A new call (added or arriving) while this screen is open: the shown call is held and the
     * new one is shown.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int newCallId = intent.getIntExtra("callID", -1);
        // A repeated intent for the call already shown changes nothing.
        if (newCallId == callId) {
            return;
        }
        CallInfo shownCall = SipManager.getCallInfoFromCallList(callId);
        // Only a confirmed call that is not already held is put on hold; a ringing or held call is
        // left as it is.
        if (shownCall != null && shownCall.getCallState() == SipService.CALL_STATE_CONFIRMED && !shownCall.isCallOnHold()) {
            SipHelper.getInstance(this).holdCall(this, callId, true);
        }
        // setIntent keeps getIntent current, because showNextCallOrFinish copies getIntent when it
        // builds the next call's intent.
        setIntent(intent);
        showCall(intent);
    }

    public void showCall(Intent intent) {
        callId = intent.getIntExtra("callID", -1);
        contactNumber = intent.getStringExtra("ContactNum");
        CallInfo callInfo = SipManager.getCallInfoFromCallList(callId);
        if (callInfo == null) {
            // The call ended before its screen opened
            showNextCallOrFinish();
            return;
        }
        SipManager.setCurrentCallInfo(callInfo);
        // The answer controls appear only for an "income" intent whose call is still type 3. After
        // answering, the type is 2, so showing this call again later neither rings nor offers
        // Answer.
        incomingCall = "income".equals(intent.getStringExtra("ISCall")) && callInfo.getCallType() == 3;
        String name = ContactMethodHelper.getContactName(contactNumber, this);
        // An empty lookup result means the number has no contact name, so the number is shown in
        // its place.
        nameText.setText(name.equals("") ? contactNumber : name);
        numberText.setText(contactNumber);
        holdButton.setSelected(callInfo.isCallOnHold());
        if (incomingCall) {
            answerButton.setVisibility(View.VISIBLE);
            statusText.setText(getString(R.string.incoming_call));
            if (ringer != null && MethodHelper.isDeviceRingMode(this)) {
                // With another call already listed, a short in-call tone plays instead of the full
                // ringtone.
                if (SipManager.getCallListInfo().size() > 1) {
                    ringer.playInCallTone(1);
                } else if (!ringer.isRinging()) {
                    ringer.ring("ringtone");
                    ringer.updateRingerMode();
                }
            }
        } else {
            answerButton.setVisibility(View.GONE);
            if (callInfo.getCallState() != SipService.CALL_STATE_CONFIRMED) {
                statusText.setText(getString(R.string.call_status_calling));
            }
        }
        updateMergeButton();
    }

    public void updateMergeButton() {
        int confirmedCalls = 0;
        for (CallInfo info : SipManager.getCallListInfo()) {
            // Counts confirmed SIP calls only. With calls 2 and 7 confirmed and id 5 also
            // confirmed, the count is 2 and Merge shows.
            if (info.getCallId() != 5 && info.getCallState() == SipService.CALL_STATE_CONFIRMED) {
                confirmedCalls++;
            }
        }
        mergeButton.setVisibility(confirmedCalls > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows another running call when one is left, else closes the screen.
     */
    public void showNextCallOrFinish() {
        for (CallInfo info : SipManager.getCallListInfo()) {
            // Takes the first listed call other than the SDK video call and the one just shown.
            // Its type decides whether it comes back as incoming (type 3) or outgoing.
            if (info.getCallId() != 5 && info.getCallId() != callId) {
                // Copying the current intent keeps any other extras, while callID, ContactNum and
                // ISCall are replaced.
                Intent next = new Intent(getIntent());
                next.putExtra("callID", info.getCallId());
                next.putExtra("ContactNum", info.getCallContactNumber());
                next.putExtra("ISCall", info.getCallType() == 3 ? "income" : "outgoing");
                setIntent(next);
                showCall(next);
                return;
            }
        }
        finish();
    }

    public void stopRinging() {
        if (ringer != null && ringer.isRinging()) {
            ringer.stopRing();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            if (id == R.id.audio_call_answer_btn) {
                stopRinging();
                // Answering a second call holds the one in progress
                for (CallInfo info : SipManager.getCallListInfo()) {
                    if (info.getCallId() != callId && info.getCallId() != 5 && info.getCallState() == SipService.CALL_STATE_CONFIRMED && !info.isCallOnHold()) {
                        SipHelper.getInstance(this).holdCall(this, info.getCallId(), true);
                    }
                }
                CallInfo callInfo = SipManager.getCallInfoFromCallList(callId);
                if (callInfo != null) {
                    // The call is marked answered before it is accepted, so a later showCall of
                    // this id takes the non-incoming path.
                    callInfo.setCallType(2);
                }
                SipService.acceptIncomingCall(callId);
                answerButton.setVisibility(View.GONE);
                statusText.setText(getString(R.string.call_status_connecting));
            } else if (id == R.id.audio_call_end_btn) {
                stopRinging();
                // This only asks the SIP service to hang up; the screen changes when the
                // DISCONNECTED broadcast arrives.
                SipService.hangUpCall(callId);
            } else if (id == R.id.audio_call_mute_btn) {
                // The shared flag is toggled first and then applied to the microphone and the
                // button, so other readers of SipConstants see the same state.
                SipConstants.IS_MUTE_ENABLED = !SipConstants.IS_MUTE_ENABLED;
                audioManager.setMicrophoneMute(SipConstants.IS_MUTE_ENABLED);
                muteButton.setSelected(SipConstants.IS_MUTE_ENABLED);
            } else if (id == R.id.audio_call_speaker_btn) {
                SipConstants.IS_SPEAKER_ENABLED = !SipConstants.IS_SPEAKER_ENABLED;
                audioManager.setSpeakerphoneOn(SipConstants.IS_SPEAKER_ENABLED);
                speakerButton.setSelected(SipConstants.IS_SPEAKER_ENABLED);
            } else if (id == R.id.audio_call_hold_btn) {
                CallInfo callInfo = SipManager.getCallInfoFromCallList(callId);
                if (callInfo != null && callInfo.getCallState() == SipService.CALL_STATE_CONFIRMED) {
                    // holdCall is asked for the opposite of the current hold flag, and the button
                    // then mirrors whatever flag holdCall left.
                    SipHelper.getInstance(this).holdCall(this, callId, !callInfo.isCallOnHold());
                    holdButton.setSelected(callInfo.isCallOnHold());
                }
            } else if (id == R.id.audio_call_add_btn) {
                startActivityForResult(new Intent(this, AddCallContactsListActivity.class), ADD_CALL_REQUEST_CODE);
            } else if (id == R.id.audio_call_merge_btn) {
                // Every held SIP call is resumed before the conference screen opens, so no party
                // joins the merge while on hold.
                for (CallInfo info : SipManager.getCallListInfo()) {
                    if (info.getCallId() != 5 && info.isCallOnHold()) {
                        SipHelper.getInstance(this).holdCall(this, info.getCallId(), false);
                    }
                }
                startActivity(new Intent(this, ConferenceCallActivity.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The picked number is dialled; the new call comes back to this screen through onNewIntent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_CALL_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            String number = data.getStringExtra("PhoneNumber");
            if (number != null && !number.equals("")) {
                // The result of makeCall is ignored; on failure it has already shown a toast, and
                // the current call stays on screen.
                SipMethodHelper.makeCall(this, preferenceProvider, number, Constants.MEDIA_TYPE_AUDIO);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The call screen is left only by ending the call
    }

    @Override
    public void onDestroy() {
        // The timer is stopped first so timerRunnable cannot touch views or call
        // showNextCallOrFinish on a destroyed screen.
        timerHandler.removeCallbacks(timerRunnable);
        stopRinging();
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(callStateReceiver);
            // This screen never clears isAudioCallRunning, so the reset runs only if the flag was
            // cleared elsewhere. Otherwise mute, speaker and audio focus stay as they are.
            if (!Constants.isAudioCallRunning) {
                SipConstants.IS_MUTE_ENABLED = false;
                SipConstants.IS_SPEAKER_ENABLED = false;
                audioManager.setMicrophoneMute(false);
                audioManager.setSpeakerphoneOn(false);
                AudioMethodHelper.setAudioFocus(audioManager, preferenceProvider, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
