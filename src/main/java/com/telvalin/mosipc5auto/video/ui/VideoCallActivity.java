/*
 * Runs one video call screen for both outgoing and incoming calls. onCreate reads the launch
 * intent: with "isinitiatior" true it starts a call through CSCall; otherwise it sends ringing for
 * the given callid, plays the ringtone and shows a camera preview until the user answers. Call
 * progress arrives as local broadcasts to CallEventReceiver, which matches them against callId and
 * drives the status text, tones, the once-a-second timer and the control bars, while taps reach
 * CSCall through onClick with the same callId. Ending goes through endTheOnGoingVideoCall, which
 * unregisters, may write a call log, clears the CallInfo kept under id 5 and finishes; onDestroy
 * repeats the teardown and resets shared flags in Constants.
 */
package com.telvalin.mosipc5auto.video.ui;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ca.Utils.CSConstants;
import com.ca.Utils.CSEvents;
import com.ca.views.CSPercentFrameLayout;
import com.ca.views.CSSurfaceViewRenderer;
import com.ca.wrapper.CSCall;
import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.chat.ui.ChatAdvancedActivity;
import com.telvalin.mosipc5auto.chat.utils.ChatMethodHelper;
import com.telvalin.mosipc5auto.foregroundservices.ForeGroundServiceApis;
import com.telvalin.mosipc5auto.model.CallInfo;
import com.telvalin.mosipc5auto.sip.SipManager;
import com.telvalin.mosipc5auto.utils.AudioMethodHelper;
import com.telvalin.mosipc5auto.utils.Constants;
import com.telvalin.mosipc5auto.utils.ContactMethodHelper;
import com.telvalin.mosipc5auto.utils.ManageAudioFocus;
import com.telvalin.mosipc5auto.utils.MethodHelper;
import com.telvalin.mosipc5auto.utils.NotificationHelper;
import com.telvalin.mosipc5auto.utils.PreferenceProvider;
import com.telvalin.mosipc5auto.utils.Ringer;
import com.telvalin.mosipc5auto.video.utils.CameraView;

public class VideoCallActivity extends AppCompatActivity implements View.OnClickListener {
    String tag = "VideoCallActivity";
    ManageAudioFocus audioFocus;
    BluetoothAdapter bluetoothAdapter = null;
    private PreferenceProvider preferenceProvider;
    /**
     * Registered twice in onCreate with two filters; a single unregisterReceiver on
     * LocalBroadcastManager drops every filter for it, so one call in teardown is enough.
     */
    private CallEventReceiver callEventReceiver = new CallEventReceiver();
    TelephonyManager telephonyManager;

    /**
     * True while the top and bottom bars are shown; toggleControlsVisibility reads it to pick hide
     * or show and then flips it.
     */
    boolean topVisible = true;
    // local renderer
    CSSurfaceViewRenderer localVideoView;
    // remote renderer
    CSSurfaceViewRenderer remoteVideoView;
    CSPercentFrameLayout localVideoLayout;
    CSPercentFrameLayout remoteVideoLayout;
    RelativeLayout cameraSwitchLayout;
    RelativeLayout videoMuteLayout;
    RelativeLayout speakerLayout;
    RelativeLayout audioMuteLayout;
    ImageView endCallButton;
    ImageView answerButton;
    ImageView endCallImage;
    RelativeLayout chatLayout;
    LinearLayout incomingOptionsLayout;
    TextView contactNameText;
    TextView timerText;
    LinearLayout topLayout;
    RelativeLayout bottomLayout;
    TextView reconnectingText; // available for both incoming and outgoing call
    FrameLayout cameraContainer;
    /**
     * Holds the pending five-second auto-hide; toggleControlsVisibility clears it before posting a
     * new one.
     */
    Handler controlsHandler = new Handler();
    /**
     * One CSCall instance serves every request this screen makes (start, answer, mute, speaker,
     * camera, end), each keyed by callId.
     */
    private CSCall call = new CSCall();
    /**
     * Static, so it outlives this instance: onDestroy sets it true and onCreate checks it for
     * non-initiator launches.
     */
    public static boolean isClosedVideoIncomingCall = false;  // just to check the activity should be close if user rejects the call.
    AudioManager audioManager;
    /**
     * Mirrors the microphone mute state so the audio_mute_layout tap knows which way to toggle.
     */
    boolean audioEnabled = true;
    /**
     * The entry read back from SipManager by registerCallInfo. Its type is 1 for calls started
     * here, 3 for incoming calls until answered, then 2; endVideoCallWithStatus skips the call log
     * for type 3.
     */
    CallInfo callInfo;
    boolean speakerOn = false;
    boolean mediaReady = false;
    /**
     * Set only when media connects; until then toggleControlsVisibility does nothing and
     * onPause/onResume leave outgoing video alone.
     */
    boolean callConnected = false;
    /**
     * Taken in onCreate, so the logged start is when the screen opened, not when media connected.
     */
    private Long startTime = 0l;
    Handler timerHandler = new Handler();
    Handler auxHandler = new Handler();
    private Runnable timerRunnable;
    /**
     * Milliseconds between timer ticks, so each tick adds one second to the shown duration.
     */
    private int timerInterval = 1000;
    /**
     * Holds only the part before any "@", for example "1001" from "1001@host"; the domain is added
     * back with appendImlDomain for each CSCall request.
     */
    String contactNumber = "";
    /**
     * Only drives the selected state of the switch button; it flips with each toggleCamera request
     * and is never read back from the SDK.
     */
    boolean cameraSwitched = false;
    /**
     * Camera opened for the preview shown while an incoming call rings; null when opening failed.
     */
    Camera mCamera = null;
    CameraView mCameraView = null;
    String lastNumber = "";
    String callId;
    /**
     * The user's own video choice, changed only through setVideoMuted, so onResume can restore
     * exactly that.
     */
    boolean videoEnabled = true;

    float maxVolume = 0.0f;
    float currentVolume = 0.0f;

    boolean pending = false;
    NotificationHelper notificationHelper;
    ForeGroundServiceApis foregroundService;
    private Ringer ringer;

    /**
     * Falls back to the raw number when the contact lookup returns an empty name, so a number with
     * no contact, such as "1001", is shown as "1001".
     */
    private String resolveDisplayName(Context context, String number) {
        String contactName = ContactMethodHelper.getContactName(number, context);
        return contactName.equals("") ? number : contactName;
    }

    /**
     * The back key leaves this screen as it is; it closes through the end-call buttons, the call
     * events or the notification actions.
     */
    @Override
    public void onBackPressed() {
        // do nothing

    }

    //on screen off
    BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen off silences the ringtone only on the incoming side; an outgoing call keeps
            // its ring-back tone. Screen on takes no action.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                if (!getIntent().getBooleanExtra("isinitiatior", false)) {
                    stopRingTone();
                }

            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {


            }
        }
    };

    /**
     * Call-specific actions are handled only when the broadcast's callid equals this screen's
     * callId; network errors and audio-device changes are handled for any call. Any exception,
     * such as a missing extra, is printed and the broadcast is dropped.
     */
    public class CallEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (callId.equals(intent.getStringExtra("callid"))) {

                    if (intent.getAction().equals(CSEvents.CSCALL_CALLENDED)) {

                        // Both endings go through endVideoCallWithStatus; only the status text
                        // differs when the end reason is "UserBusy".
                        if (intent.getStringExtra("endReason").equals("UserBusy")) {
                            endVideoCallWithStatus("callEnded! UserBusy!");
                        } else {
                            endVideoCallWithStatus("callEnded");

                        }
                    } else if (intent.getAction().equals(CSEvents.CSCALL_NOANSWER)) {
                        endVideoCallWithStatus("NoAnswer");
                    } else if (intent.getAction().equals(CSEvents.CSCALL_CALLANSWERED)) {
                        // Answered is not yet connected: the ring-back stops, but the timer and
                        // controls wait for MEDIACONNECTED.
                        stopRingBackTone();
                        timerText.setText(getString(R.string.call_status_connecting));
                    } else if(intent.getAction().equals(CSEvents.CSCALL_NOMEDIA)){
                        endVideoCallWithStatus("NoMedia! CallEnded!");
                    }else if (intent.getAction().equals(CSEvents.CSCALL_RINGING)) {
                        // On a call-waiting ring the status reads "User busy" and playRingBackTone
                        // picks the busy tone; on the incoming side playRingBackTone plays
                        // nothing.
                        boolean iscallWaiting = intent.getBooleanExtra("iscallwaiting", false);
                        if (iscallWaiting) {
                            timerText.setText("User busy");
                        } else {
                            timerText.setText("Ringing");
                        }
                        playRingBackTone(iscallWaiting);

                    } else if (intent.getAction().equals(CSEvents.CSCALL_MEDIACONNECTED)) {
                        // Removing the runnable first keeps a single tick chain; if MEDIACONNECTED
                        // arrived again after a reconnect, a second chain would add two seconds
                        // per real second.
                        timerHandler.removeCallbacks(timerRunnable);
                        if (!getIntent().getBooleanExtra("isinitiatior", false)) {
                            shrinkLocalRenderer(localVideoView);
                            timerHandler.postDelayed(timerRunnable, timerInterval);
                        } else {
                            shrinkLocalRenderer(localVideoView);
                            timerHandler.postDelayed(timerRunnable, timerInterval);
                        }
                        // Replaces the calling or incoming notification text with the in-progress
                        // one.
                        if (notificationHelper != null)
                            notificationHelper.showNotificationForVideoCall(getString(R.string.Video_Call_InProgress), contactNumber, NotificationHelper.VIDEO_CALL_NOTIFICATION_ID);


                        reconnectingText.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.VISIBLE);
                        incomingOptionsLayout.setVisibility(View.GONE);
                        stopRingBackTone();
                        stopRingTone();
                        callConnected = true;
                        // The bars hide on their own five seconds after connecting; later taps on
                        // either video view bring them back.
                        controlsHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                toggleControlsVisibility();
                            }
                        }, 5000);
                    } else if (intent.getAction().equals(CSEvents.CSCALL_MEDIADISCONNECTED)) {
                        // Shown until the next MEDIACONNECTED hides it again.
                        reconnectingText.setVisibility(View.VISIBLE);
                        reconnectingText.setText("Reconnecting...");
                    } else if (intent.getAction().equals("TerminateForSecondCall")) {
                        // Ends the call through the end button's onClick path, so the end request,
                        // the call log and the teardown are the same as for a user tap.
                        endCallButton.performClick();

                    } else if (intent.getAction().equals(CSEvents.CSCALL_HOLD_UNHOLD_RESPONSE)) {
                        // The hold notice reuses the reconnecting text view and hides it again on
                        // unhold.
                        boolean isInHoldMode = intent.getBooleanExtra("hold", false);
                        if (isInHoldMode) {
                            reconnectingText.setVisibility(View.VISIBLE);
                            reconnectingText.setText("Call in Hold");
                        } else {
                            reconnectingText.setVisibility(View.GONE);
                        }
                    }

                }
                // Outside the callId check, so a network error stops any tone whatever call it
                // names.
                if (intent.getAction().equals(CSEvents.CSCLIENT_NETWORKERROR)) {
                    stopRingBackTone();
                    stopRingTone();
                } else if (intent.getAction().equals(CSEvents.CSCALL_SELECTEDAUDIODEVICE)) {
                    // A missing extra counts as earpiece, which turns the speaker state off;
                    // keeping speakerOn in sync makes the next speaker tap toggle from the real
                    // device.
                    int selectedAudioDevice = intent.getIntExtra("AudioDevice", CSConstants.AudioDevice.EARPIECE.ordinal());
                    if (selectedAudioDevice == CSConstants.AudioDevice.SPEAKER_PHONE.ordinal()) {
                        speakerOn = true;
                        speakerLayout.setSelected(true);
                    } else {
                        speakerOn = false;
                        speakerLayout.setSelected(false);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Sends the mute to CSCall, stores the user's choice and marks the button selected while
     * muted; both the button and onResume use it.
     */
    private void setVideoMuted(boolean muted) {
        call.muteVideo(callId, muted);
        videoEnabled = !muted;
        videoMuteLayout.setSelected(muted);
    }

    /**
     * Prefers the front camera and falls back to the back one. If Camera.open throws, the
     * exception is swallowed, mCamera stays null and no preview is added. The answer handler
     * removes the preview later.
     */
    private void openCamera() {
        try {
            if (MethodHelper.isFrontCameraAvailable()) {
                mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
            } else {
                mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);

            }
        } catch (Exception e) {
        }
        if (mCamera != null) {
            mCameraView = new CameraView(this, mCamera);//create a SurfaceView to show camera data

            cameraContainer.addView(mCameraView);
        }
    }

    /**
     * Call waiting plays an in-call tone instead of the ringtone. Otherwise it rings only when the
     * device is in ring mode, stopping any current ring first so the ringtone starts fresh.
     */
    private void playIncomingTone(boolean isCallWaiting) {
        if (isCallWaiting) {
            ringer.playInCallTone(1);
        } else {
            if (MethodHelper.isDeviceRingMode(getApplicationContext())) {
                if (ringer.isRinging())//if already ringing then stop
                    ringer.stopRing();
                if (!ringer.isRinging()) {//ring if it is not ringing
                    ringer.ring("ringtone");
                    ringer.updateRingerMode();
                }
            }

        }

    }


    /**
     * Shows the status text and ends the call. It returns false only when reading callInfo throws,
     * and in that case the call is not torn down here.
     */
    private boolean endVideoCallWithStatus(String status) {
        timerText.setText(status);
        try {
            stopRingBackTone();
            stopRingTone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Type 3 is an incoming call that was never answered, so no log entry is written for
            // it here.
            if (callInfo.getCallType() == 3) {
                //if the call is missed call, then end the call without saving the call log
                endTheOnGoingVideoCall(false);
            } else {
                //end the call with saving the call log as outgoing call or incoming call
                endTheOnGoingVideoCall(true);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }


    }

    /**
     * Always uses the fixed id 5, so only one video call entry exists at a time;
     * endTheOnGoingVideoCall and onDestroy remove it by the same id. callInfo is read back from
     * the list rather than kept from the local object.
     */
    private void registerCallInfo(int callType) {
        CallInfo callInfo = new CallInfo();
        callInfo.setFirstTimeToVideo(false);

        callInfo.setCallType(callType);
        callInfo.setCallId(5);
        callInfo.setCallContactNumber(contactNumber);
        SipManager.setCurrentCallInfo(callInfo);
        SipManager.addCallInfo(callInfo);
        this.callInfo = SipManager.getCallInfoFromCallList(5);
    }

    /**
     * Hiding slides the top bar up and fades it, slides the bottom bar down and makes it
     * invisible, then moves the local view lower. Showing reverses this, lifts the local view
     * above the bar and schedules the next auto-hide.
     */
    private void toggleControlsVisibility() {
        if (!callConnected) return;
        if (topVisible) {
            topLayout.setLayoutAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    topLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // Moving up by the bar's own height places it fully above its laid-out position while
            // it fades to transparent.
            topLayout.animate().translationY(-topLayout.getHeight())
                    .alpha(0.0f);


            Animation bottomDown = AnimationUtils.loadAnimation(this, R.anim.slide_down);
            // The bar is made invisible once it has slid down, so its buttons take no taps while
            // hidden. Without fill-after the slide is dropped when it ends: a view still holding an
            // animation takes taps whatever its visibility.
            bottomDown.setFillAfter(false);
            bottomLayout.startAnimation(bottomDown);
            bottomLayout.setVisibility(View.INVISIBLE);

            //re-size the local video view
            int width = (int) getResources().getDimension(R.dimen._100dp);
            int height = (int) getResources().getDimension(R.dimen._120dp);
            int rightMargin = (int) getResources().getDimension(R.dimen._20dp);
            int bottomMargin = (int) getResources().getDimension(R.dimen._50dp);


            // Picture-in-picture box of _100dp by _120dp at bottom right; the bottom margin is
            // _50dp while the bar is hidden and _150dp while it is shown, so the local view stays
            // clear of the bar.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            layoutParams.setMargins(0, 0, rightMargin, bottomMargin);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            if (getIntent().getBooleanExtra("isinitiatior", false)) {

                localVideoView.setLayoutParams(layoutParams);
            } else {
                localVideoView.setLayoutParams(layoutParams);
            }

            topVisible = false;
        } else {
            //show the controls
            topLayout.setVisibility(View.VISIBLE);
            // Clears any view animation before running the property animation back to the laid-out
            // position.
            topLayout.clearAnimation();
            topLayout.animate().translationY(0.0f)
                    .alpha(1.0f);

            bottomLayout.setVisibility(View.VISIBLE);
            // Clear a slide_down still running first, so slide_up starts from the bar's laid-out
            // position.
            bottomLayout.clearAnimation();


            Animation bottomUp = AnimationUtils.loadAnimation(this, R.anim.slide_up);
            // Fill-after keeps the bar at the end of slide_up rather than snapping back when the
            // animation finishes.
            bottomUp.setFillAfter(true);
            bottomLayout.startAnimation(bottomUp);


            //re-size the local video view
            int width = (int) getResources().getDimension(R.dimen._100dp);
            int height = (int) getResources().getDimension(R.dimen._120dp);
            int rightMargin = (int) getResources().getDimension(R.dimen._20dp);
            int bottomMargin = (int) getResources().getDimension(R.dimen._150dp);


            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            layoutParams.setMargins(0, 0, rightMargin, bottomMargin);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            if (getIntent().getBooleanExtra("isinitiatior", false)) {

                localVideoView.setLayoutParams(layoutParams);
            } else {
                localVideoView.setLayoutParams(layoutParams);
            }


            topVisible = true;

            // Dropping earlier posts means repeated taps leave one hide timer, counted from the
            // last show.
            controlsHandler.removeCallbacksAndMessages(null);
            controlsHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toggleControlsVisibility();
                }
            }, 5000);
        }
    }

    /**
     * The receiver is unregistered first so no more call events reach this screen during teardown.
     * The duration comes from the timer text: "01:05" is logged as is, while a status such as
     * "Ringing" has no ":" and is logged as "00:00". The catch still finishes, so the screen
     * closes even if logging fails.
     */
    public void endTheOnGoingVideoCall(boolean storeToDatabase) {
        try {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(callEventReceiver);
            timerHandler.removeCallbacks(timerRunnable);
            stopRingBackTone();
            stopRingTone();
            String time = timerText.getText().toString();

            if (!time.contains(":")) {
                time = "00:00";
            }
            if (storeToDatabase) {

                MethodHelper.insertCallLogs(getApplicationContext(), time, startTime, callInfo.getCallContactNumber(), callInfo.getCallType(), 9999);
            }
            SipManager.removeCallInfo(5);
            if (foregroundService != null)
                foregroundService.stopCallService(this);
            // Sent as a regular system broadcast with this action string, unlike the call events,
            // which use LocalBroadcastManager.
            Intent broadcast = new Intent("clsoeTextView");
            sendBroadcast(broadcast);

            // Reset here as well as in onDestroy, so the shared flags are clear before finish
            // completes.
            Constants.isVideoCallRunning = false;
            Constants.IS_MAKECALL_CALLED = false;
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            finish();

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.local_video_view:
                toggleControlsVisibility();
                break;
            case R.id.remote_video_view:
                toggleControlsVisibility();
                break;
            // Both end controls share this path, as do the notification reject and
            // TerminateForSecondCall. It sends code 200 with "UserTerminated" to the
            // domain-qualified number and always stores a log, whatever the call type.
            case R.id.video_call_end_call_img:
            case R.id.video_end_call:

                try {

                    stopRingTone();
                    call.endVideoCall(ChatMethodHelper.appendImlDomain(this, contactNumber), callId, 200, "UserTerminated");
                    endTheOnGoingVideoCall(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.video_call_speaker_layout:
                try {
                    // Toggles only once a call id exists; the button's selected state always
                    // follows speakerOn.
                    if (!callId.equals("")) {
                        if (speakerOn) {

                            speakerOn = false;
                            speakerLayout.setSelected(false);
                            call.enableSpeaker(callId, false);
                        } else {
                            speakerOn = true;
                            speakerLayout.setSelected(true);
                            call.enableSpeaker(callId, true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.video_chat_layout:
                // Opens chat for the same contact with videoCallRunning set and clears the video
                // notification; onResume shows it again. If media has connected, onPause mutes
                // outgoing video while chat is in front.
                Intent chatIntent = new Intent(getApplicationContext(), ChatAdvancedActivity.class);
                chatIntent.putExtra("contactNumber", contactNumber);
                chatIntent.putExtra("contactName", contactNameText.getText().toString());
                chatIntent.putExtra("videoCallRunning", true);
                if (notificationHelper != null)
                    notificationHelper.cancelVideoCalls();
                startActivity(chatIntent);
                break;

            case R.id.video_incoming_call_answer:
                try {
                    // Type 2 marks the call as answered, so ending it later writes a log.
                    if (callInfo != null)
                        callInfo.setCallType(2);

                    // Answers with the callid from the launch intent, which is the same value
                    // onCreate stored in callId for incoming calls.
                    call.answerVideoCall(ChatMethodHelper.appendImlDomain(this, contactNumber), getIntent().getStringExtra("callid"), localVideoView, remoteVideoView, null, null);


                    long timeToRemoveCamera;
                    String deviceModel = Build.MODEL;
                    // The two model strings listed here get no delay; every other device waits
                    // 1000 ms before the preview camera view is removed.
                    if (deviceModel.equalsIgnoreCase("GT-I9500") || deviceModel.equalsIgnoreCase("GT-I9100")) {
                        timeToRemoveCamera = 0;
                    } else {
                        timeToRemoveCamera = 1000;
                    }

                    // Runs on the main thread, so the views can be changed directly after the
                    // delay.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                cameraContainer.removeView(mCameraView);
                                cameraContainer.setVisibility(View.GONE);
                                answerButton.setVisibility(View.GONE);

                                timerText.setText(getString(R.string.call_status_connecting));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    }, timeToRemoveCamera);

                    stopRingTone();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.audio_mute_layout:
                try {
                    if (!callId.equals("")) {
                        if (audioEnabled) {
                            call.muteAudio(callId, true);
                            audioEnabled = false;
                            audioMuteLayout.setSelected(true);
                        } else {
                            call.muteAudio(callId, false);
                            audioEnabled = true;
                            audioMuteLayout.setSelected(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.camera_switch_layout:

                try {
                    if (!callId.equals("")) {

                        // Without a front camera a toast is shown and neither the switch state nor
                        // the camera changes.
                        if (MethodHelper.isFrontCameraAvailable()) {

                            if (cameraSwitched) {
                                cameraSwitched = false;
                                cameraSwitchLayout.setSelected(false);
                            } else {
                                cameraSwitched = true;
                                cameraSwitchLayout.setSelected(true);
                            }
                            call.toggleCamera(callId);
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.Front_Camera_Not_Available), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.video_mute_layout:
                try {
                    if (!callId.equals("")) {
                        if (videoEnabled) {
                            setVideoMuted(true);


                        } else {

                            setVideoMuted(false);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    /**
     * Sets the window and views, registers receivers and the timer, then takes the outgoing or
     * incoming branch from "isinitiatior". It finishes with the shared steps: contact name, audio
     * focus and an optional auto-answer.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The incoming-call flag is set in onDestroy. A non-initiator launch seen while it is set
        // finishes at once.
        if (getIntent() != null && !getIntent().getBooleanExtra("isinitiatior", false) && isClosedVideoIncomingCall) {
            // Returns before the layout, receivers or call are set up.
            finish();
            return;
        }
        setContentView(R.layout.activity_video_call);
        // These flags show the call over the lock screen, turn the screen on and keep it on for
        // the whole call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        startTime = System.currentTimeMillis();
        preferenceProvider = new PreferenceProvider(this);
        Constants.isVideoCallRunning = true;
        notificationHelper = NotificationHelper.getInstance(getApplicationContext());
        ringer = AudioMethodHelper.getRingerInstance(this);

        // The tick runnable counts this shared static from 0, so it must be reset before any tick
        // runs.
        Constants.videoCallTimeValue = 0;
        localVideoView = (CSSurfaceViewRenderer) findViewById(R.id.local_video_view);
        remoteVideoView = (CSSurfaceViewRenderer) findViewById(R.id.remote_video_view);
        localVideoLayout = (CSPercentFrameLayout) findViewById(R.id.local_video_layout);
        remoteVideoLayout = (CSPercentFrameLayout) findViewById(R.id.remote_video_layout);
        incomingOptionsLayout = (LinearLayout) findViewById(R.id.incoming_call_options_layout);
        bottomLayout = (RelativeLayout) findViewById(R.id.video_bottom_layout);
        endCallButton = (ImageView) findViewById(R.id.video_end_call);
        answerButton = (ImageView) findViewById(R.id.video_incoming_call_answer);
        endCallImage = (ImageView) findViewById(R.id.video_call_end_call_img);
        cameraSwitchLayout = (RelativeLayout) findViewById(R.id.camera_switch_layout);
        videoMuteLayout = (RelativeLayout) findViewById(R.id.video_mute_layout);
        audioMuteLayout = (RelativeLayout) findViewById(R.id.audio_mute_layout);
        speakerLayout = (RelativeLayout) findViewById(R.id.video_call_speaker_layout);
        contactNameText = (TextView) findViewById(R.id.video_contact_name_tv);
        topLayout = (LinearLayout) findViewById(R.id.video_call_top_layout);

        timerText = (TextView) findViewById(R.id.video_call_timer);

        chatLayout = (RelativeLayout) findViewById(R.id.video_chat_layout);
        cameraContainer = (FrameLayout) findViewById(R.id.camera_view);
        reconnectingText = (TextView) findViewById(R.id.reconnecting_status_tv);
        bottomLayout.setVisibility(View.GONE);
        cameraSwitchLayout.setOnClickListener(this);
        videoMuteLayout.setOnClickListener(this);
        audioMuteLayout.setOnClickListener(this);
        speakerLayout.setOnClickListener(this);
        answerButton.setOnClickListener(this);
        endCallImage.setOnClickListener(this);
        endCallButton.setOnClickListener(this);
        remoteVideoView.setOnClickListener(this);
        localVideoView.setOnClickListener(this);
        chatLayout.setOnClickListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);


        // Screen on/off broadcasts come from the system, so this receiver uses the context's
        // registerReceiver rather than LocalBroadcastManager.
        registerReceiver(screenReceiver, filter);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        foregroundService = new ForeGroundServiceApis();
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        maxVolume = (float) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) / 100.0f;
        currentVolume = (float) ((audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC)) * 100) / 100.0f;

        // Reset to false in endTheOnGoingVideoCall and onDestroy.
        Constants.IS_MAKECALL_CALLED = true;

        IntentFilter callEvent = new IntentFilter();
        callEvent.addAction(CSEvents.CSCALL_NOANSWER);
        callEvent.addAction(CSEvents.CSCALL_CALLANSWERED);
        callEvent.addAction(CSEvents.CSCALL_NOMEDIA);
        callEvent.addAction(CSEvents.CSCLIENT_NETWORKERROR);
        callEvent.addAction(CSEvents.CSCALL_RINGING);
        callEvent.addAction(CSEvents.CSCALL_MEDIACONNECTED);
        callEvent.addAction(CSEvents.CSCALL_MEDIADISCONNECTED);
        callEvent.addAction("TerminateForSecondCall");
        callEvent.addAction(CSEvents.CSCLIENT_NETWORKERROR);
        callEvent.addAction(CSEvents.CSCALL_HOLD_UNHOLD_RESPONSE);
        callEvent.addAction(CSEvents.CSCALL_SELECTEDAUDIODEVICE);
        // CSCALL_CALLENDED is missing from this filter and is added to the same receiver further
        // down.
        LocalBroadcastManager.getInstance(this).registerReceiver(callEventReceiver, callEvent);
        // Notification buttons arrive here and are turned into taps on the answer or end controls.
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, new IntentFilter(Constants.ACTION_NOTIFICATION_CLICK_ACTIONS));
        timerRunnable = new Runnable() {

            @Override
            public void run() {
                // Reposting before the update keeps the chain going every timerInterval until
                // removeCallbacks stops it.
                timerHandler.postDelayed(this, timerInterval);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        int time;
                        int minutes;
                        int seconds;


                        // Post-increment makes the first tick show 00:00, then 00:01. For example,
                        // 125 gives minutes 2 and seconds 5, so "02:05"; from 6000 on the minutes
                        // take three digits, as in "100:00".
                        time = Constants.videoCallTimeValue++;
                        minutes = (time / 60);
                        seconds = time % 60;
                        String m = minutes < 10 ? "0" + String.valueOf(minutes) : String.valueOf(minutes);
                        String s = seconds < 10 ? "0" + String.valueOf(seconds) : String.valueOf(seconds);
                        timerText.setText(m + ":" + s);

                    }
                });

            }
        };
        this.audioManager = (AudioManager) getSystemService(this.AUDIO_SERVICE);
        // Turned back off in onDestroy with the same helper.
        AudioMethodHelper.setAudioFocus(this.audioManager, preferenceProvider, true);


        IntentFilter endCallFilter = new IntentFilter(CSEvents.CSCALL_CALLENDED);
        // Adds CSCALL_CALLENDED to callEventReceiver so it is routed through
        // endVideoCallWithStatus like the other endings.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(callEventReceiver, endCallFilter);//register for call ended receiver

        if (getIntent().getBooleanExtra("isinitiatior", false)) {
            answerButton.setVisibility(View.GONE);

            // The destination may carry a domain; only the user part is kept, as in "1001@host"
            // becoming "1001".
            contactNumber = getIntent().getStringExtra("dstnumber");
            if (contactNumber.contains("@")) {

                contactNumber = contactNumber.split("@")[0];
            }
            // The id returned here keys every later CSCall request and is matched against incoming
            // event callids.
            callId = call.startVideoCall(ChatMethodHelper.appendImlDomain(this, contactNumber), localVideoView, remoteVideoView, CSConstants.CALLRECORD.DONTRECORD, "", null);

            if (foregroundService != null) {
                foregroundService.startCallService(VideoCallActivity.this, getString(R.string.call_status_calling), resolveDisplayName(this, contactNumber));
                notificationHelper.showNotificationForVideoCall(getString(R.string.call_status_calling), contactNumber, NotificationHelper.VIDEO_CALL_NOTIFICATION_ID);
            }
            // The local view fills the screen until media connects and shrinkLocalRenderer reduces
            // it to the corner box.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            localVideoView.setLayoutParams(layoutParams);

            registerCallInfo(1);
        } else {

            contactNumber = getIntent().getStringExtra("srcnumber");
            if (contactNumber.contains("@")) {

                contactNumber = contactNumber.split("@")[0];
            }
            // For incoming calls the id comes from the launch intent, and ringing is reported to
            // the caller before the local ringtone starts.
            callId = getIntent().getStringExtra("callid");
            call.sendVideoCallRinging(callId, ChatMethodHelper.appendImlDomain(this, contactNumber), false);
            playIncomingTone(false);
            timerText.setText(getString(R.string.incoming_call));
            // Type 3 marks an incoming call that is not yet answered; the answer handler changes
            // it to 2.
            registerCallInfo(3);
            if (foregroundService != null) {
                foregroundService.startCallService(VideoCallActivity.this, getString(R.string.Video_incoming), resolveDisplayName(this, contactNumber));
                notificationHelper.showNotificationForVideoCall(getString(R.string.Video_incoming), contactNumber, NotificationHelper.VIDEO_CALL_NOTIFICATION_ID);
            }
            // The local camera preview shows while ringing and is removed one second after
            // answering, or at once on the two listed models.
            cameraContainer.setVisibility(View.VISIBLE);
            openCamera();


        }
        String contactName = ContactMethodHelper.getContactName(contactNumber, VideoCallActivity.this);
        // Sets the lookup result directly, without the fallback to the number that
        // resolveDisplayName uses for the service text.
        contactNameText.setText(contactName);
        audioFocus = new ManageAudioFocus(this);
        audioFocus.requestAudioFocus(callId, contactNumber, "video");
        // An intent already marked as answered goes through the same answer path as a tap on the
        // button.
        if (getIntent().getBooleanExtra("isCallAnswered", false)) {
            answerButton.performClick();
        }
    }

    /**
     * "accept_call" taps the answer button and "reject_call" taps the end image, so both reuse
     * onClick. Any other value is ignored.
     */
    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(Constants.ACTION_NOTIFICATION_CLICK_ACTIONS)) {
                String operationToPerform = intent.getStringExtra("operationToPerform");
                if (operationToPerform.equals("accept_call")) {
                    answerButton.performClick();
                } else if (operationToPerform.equals("reject_call")) {
                    endCallImage.performClick();
                }
            }
        }
    };


    /**
     * Three separate try blocks, so a failure in one step does not skip the others. Sets
     * isClosedVideoIncomingCall, which onCreate checks on later incoming launches.
     */
    @Override
    public void onDestroy() {
        try {
            Constants.isVideoCallRunning = false;
            Constants.IS_MAKECALL_CALLED = false;


            Constants.videoCallTimeValue = 0;

            if (screenReceiver != null) {
                unregisterReceiver(screenReceiver);

            }
            if (callEventReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(callEventReceiver);

            }
            if (notificationReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);

            }
            audioFocus.abandonAudioFocus();
            stopRingBackTone();
            stopRingTone();

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            stopRingBackTone();
            stopRingTone();
            if (foregroundService != null) {
                // Clears the video call notification in case the screen closes without passing
                // through endTheOnGoingVideoCall.
                notificationHelper.cancelVideoCalls();
            }
            foregroundService.stopCallService(this);
            SipManager.removeCallInfo(5);
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Static flag: from here on, onCreate finishes any new non-initiator launch straight
            // away.
            isClosedVideoIncomingCall = true;
            if (audioManager == null) {
                audioManager = (AudioManager) getSystemService(this.AUDIO_SERVICE);
            }
            AudioMethodHelper.setAudioFocus(audioManager, preferenceProvider, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

    }


    /**
     * On the incoming side, volume down silences the ringtone. The key is still passed on, so the
     * volume changes too.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && (getIntent().getBooleanExtra("isinitiatior", false) == false)) {

            stopRingTone();

        }

        return super.onKeyDown(keyCode, event);


    }


    /**
     * Plays only on the outgoing side and never restarts a tone that is already playing; call
     * waiting selects "busytone", otherwise "callbacktone".
     */
    public void playRingBackTone(boolean isCallWaiting) {
        if (getIntent().getBooleanExtra("isinitiatior", false)) {
            if (ringer != null && !ringer.isRinging()) {
                String tone = isCallWaiting ? "busytone" : "callbacktone";
                ringer.ring(tone);
                ringer.ringCallBackTones();

            }
        }
    }

    /**
     * stopRingBackTone and stopRingTone both stop whatever the shared ringer is playing.
     */
    public void stopRingBackTone() {
        if (ringer != null && ringer.isRinging())
            ringer.stopRing();
    }

    public void stopRingTone() {
        if (ringer != null && ringer.isRinging()) {
            ringer.stopRing();
        }
    }

    /**
     * Plays zoom_out and then sets the _100dp by _120dp corner box with the _150dp bottom margin
     * that fits a visible bar, since the bars are shown when media connects. bringToFront draws it
     * above the remote view.
     */
    private void shrinkLocalRenderer(CSSurfaceViewRenderer view) {
        Animation zoomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_out);

        zoomOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    //re-size the local video view
                    int width = (int) getResources().getDimension(R.dimen._100dp);
                    int height = (int) getResources().getDimension(R.dimen._120dp);
                    int rightMargin = (int) getResources().getDimension(R.dimen._20dp);
                    int bottomMargin = (int) getResources().getDimension(R.dimen._150dp);


                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
                    layoutParams.setMargins(0, 0, rightMargin, bottomMargin);
                    layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;

                    view.setLayoutParams(layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(zoomOut);
        view.bringToFront();
    }

    @Override
    public void onPause() {
        // Outgoing video is muted while the activity is in the background and unmuted in onResume,
        // but only once media has connected. videoEnabled keeps the user's own choice, so video
        // the user muted stays muted on return.
        if (callConnected) {
            call.muteVideo(callId, true);
        }
        super.onPause();
    }


    @Override
    public void onNewIntent(Intent intent) {
        // The new intent is not stored, so getIntent keeps returning the launch intent and its
        // "isinitiatior" and callid stay in force.
        super.onNewIntent(intent);

    }

    @Override
    public void onResume() {
        // Shows the in-progress notification again, for example after the chat screen cleared it.
        if (callConnected) {
            if (notificationHelper != null)
                notificationHelper.showNotificationForVideoCall(getString(R.string.Video_Call_InProgress), contactNumber, NotificationHelper.VIDEO_CALL_NOTIFICATION_ID);
        }


        // Restores video only if the user had not muted it; a muted choice stays in place.
        if (callConnected && videoEnabled) {

            setVideoMuted(false);
        }

        super.onResume();

    }


}
