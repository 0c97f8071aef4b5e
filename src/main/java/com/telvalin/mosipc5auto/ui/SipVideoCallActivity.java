/*
 * Runs the screen for one SIP video call. onCreate reads the call id and number from the launching
 * intent, looks up the matching CallInfo and registers the broadcast receivers that drive the
 * screen. A "remoteMediaReady" broadcast shows the local preview and shrinks the remote view into
 * a corner after 2.5 seconds. A release-all-calls broadcast shows a toast and closes the screen.
 * Phone-state broadcasts toggle the shared Constants.IS_SIP_CONFIRMED flag, and screen-off or
 * volume keys silence the ringer. onDestroy unregisters everything onCreate registered, clears the
 * shared call flags and releases audio focus, the ringer and the media player.
 */
package com.telvalin.mosipc5auto.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.model.CallInfo;
import com.telvalin.mosipc5auto.sip.SipConstants;
import com.telvalin.mosipc5auto.sip.SipManager;
import com.telvalin.mosipc5auto.utils.AudioMethodHelper;
import com.telvalin.mosipc5auto.utils.Constants;
import com.telvalin.mosipc5auto.utils.MethodHelper;
import com.telvalin.mosipc5auto.utils.NotificationHelper;
import com.telvalin.mosipc5auto.utils.PreferenceProvider;
import com.telvalin.mosipc5auto.utils.Ringer;

import java.util.ArrayList;

public class SipVideoCallActivity extends AppCompatActivity {

    public final String logTag = "VideoCallActivity";

    public CallInfo callInfo;
    public Handler handler = new Handler();
    public ArrayList<CallInfo> callInfoList = new ArrayList<>();
    /**
     * Stays -1 when the launching intent has no "callID" extra. It is the key passed to
     * SipManager.getCallInfoFromCallList.
     */
    public int callId = -1;
    public String remoteNumber = "", remoteName = "";
    public Ringer ringer;
    public long callStartTime = 0L;
    public String frameRate = "15fps";
    public int videoResolution = 144;
    public int retryCount;
    public TextureView remoteView;
    public TextureView localView;
    public AudioManager audioManager;

    public boolean remoteMediaReady = false;
    public boolean videoStreamStarted = false;
    public boolean callEstablished = false;
    public boolean micMuted = false;
    public boolean speakerOn = false;
    public boolean vibrateEnabled = true;
    public boolean callOnHold = false;
    public boolean cameraOn = false;
    public boolean frontCamera = false;
    public boolean networkLost = false;
    public boolean callEnded = false;
    public MediaPlayer mediaPlayer;
    public boolean autoAnswerEnabled = true;
    public boolean ringing = false;
    public boolean incomingCall = false;
    public TelephonyManager telephonyManager;
    public CallPhoneStateListener phoneStateListener;
    public CallStateReceiver callStateReceiver;
    public PreferenceProvider preferenceProvider;
    public NotificationHelper notificationHelper;

    /**
     * Registered in onCreate with an empty filter, so no action reaches it, and its handler only
     * reads the action.
     */
    public BroadcastReceiver genericReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
        }
    };

    /**
     * Registers the receivers that onDestroy unregisters. genericReceiver and
     * audioCallbackReceiver name no action, so their filters are empty.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sip_video_call);
        remoteView = findViewById(R.id.sip_video_remote_view);
        localView = findViewById(R.id.sip_video_local_view);
        callId = getIntent().getIntExtra("callID", -1);
        // getStringExtra gives null when "ContactNum" is absent, which replaces the empty-string
        // default.
        remoteNumber = getIntent().getStringExtra("ContactNum");
        callInfo = SipManager.getCallInfoFromCallList(callId);
        preferenceProvider = new PreferenceProvider(this);
        notificationHelper = NotificationHelper.getInstance(getApplicationContext());
        ringer = AudioMethodHelper.getRingerInstance(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Must exist before the registration below, and this same instance is the one onDestroy
        // unregisters.
        callStateReceiver = new CallStateReceiver();
        registerReceiver(genericReceiver, new IntentFilter());
        registerReceiver(remoteMediaReadyReceiver, new IntentFilter("remoteMediaReady"));
        registerReceiver(audioCallbackReceiver, new IntentFilter());
        registerReceiver(releaseAllCallsReceiver, new IntentFilter(Constants.RELEASE_ALL_CALLS_ACTION));
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenStateReceiver, screenFilter);
        // The receiver ignores the intent's extras and reads the current state from
        // telephonyManager, so telephonyManager must be set first, as it is above.
        registerReceiver(callStateReceiver, new IntentFilter("android.intent.action.PHONE_STATE"));
    }

    /**
     * Plays the zoom_out animation on the view and only resizes it once the animation ends, so the
     * shrink is animated before the new layout snaps in.
     */
    public final void shrinkViewToCorner(final TextureView textureView) {
        final Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_out);
        myAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Replaces the view's whole layout params with a box of _100dp by _120dp pinned to
                // the bottom-right, with a _20dp right margin and a _150dp bottom margin. Gravity
                // only takes effect under a FrameLayout parent.
                FrameLayout.LayoutParams contactParams = new FrameLayout.LayoutParams((int) getResources().getDimension(R.dimen._100dp), (int) getResources().getDimension(R.dimen._120dp), Gravity.RIGHT | Gravity.BOTTOM);
                contactParams.setMargins(0, 0, (int) getResources().getDimension(R.dimen._20dp), (int) getResources().getDimension(R.dimen._150dp));
                textureView.setLayoutParams(contactParams);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        textureView.startAnimation(myAnim);
        // Raised at once, so the view draws over its sibling during the animation and not just
        // after it.
        textureView.bringToFront();
    }

    public BroadcastReceiver remoteMediaReadyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("remoteMediaReady")) {
                intent.getIntExtra("callID", -1);
                // registerReceiver without a scheduler delivers onReceive on the main thread, so
                // this Handler posts back to the main looper and the runnable may touch views. The
                // swap waits 2500 ms after the broadcast.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        remoteMediaReady = true;
                        localView.setVisibility(View.VISIBLE);
                        shrinkViewToCorner(remoteView);
                    }
                }, 2500L);
            }
        }
    };
    public BroadcastReceiver audioCallbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
    /**
     * Ends the call screen when a release-all-calls broadcast arrives. The work is posted with
     * runOnUiThread because it shows toasts and finishes the activity.
     */
    public BroadcastReceiver releaseAllCallsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Constants.RELEASE_ALL_CALLS_ACTION)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            callInfo.setCallState(550);
                            // The toast wording depends only on current connectivity. In both
                            // branches the screen then closes.
                            if (MethodHelper.isNetworkAvailable(getApplicationContext())) {
                                Toast.makeText(SipVideoCallActivity.this, "Network switched, Disconnecting the call", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(SipVideoCallActivity.this, "Internet is not available, Disconnecting the call", Toast.LENGTH_SHORT).show();
                            }
                            dismissCallAndFinish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    };
    /**
     * Screen off silences an active ringer. Screen on is matched by the filter but does nothing.
     */
    public BroadcastReceiver screenStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                if (ringer != null) {
                    if (ringer.isRinging()) {
                        ringer.stopRing();
                    }
                }

            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
            }
        }
    };

    /**
     * Mirrors the device's cellular call state into a shared flag: ringing or off-hook clears
     * Constants.IS_SIP_CONFIRMED, and idle sets it. Any other state leaves the flag unchanged.
     */
    public class CallStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.intent.action.PHONE_STATE")) {
                int state = telephonyManager.getCallState();
                if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    Constants.IS_SIP_CONFIRMED = false;
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    // Call is disconnected
                    Constants.IS_SIP_CONFIRMED = true;
                }
            }
        }
    }

    public class CallPhoneStateListener extends PhoneStateListener {

    }

    /**
     * Cancels every notification from notificationHelper, then finishes. The separate try means
     * finish still runs if cancelAll throws.
     */
    public final void dismissCallAndFinish() {
        try {
            if (notificationHelper != null) {
                notificationHelper.cancelAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Calls stop before release, then drops the reference, so a second call finds null and does
     * nothing.
     */
    public final void stopMediaPlayer() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Undoes onCreate: it unregisters all six receivers registered there, resets the shared call
     * flags and releases audio resources. This ordering assumes each receiver was registered
     * exactly once in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (notificationHelper != null) {
            notificationHelper.cancelVideoCalls();
        }
        if (genericReceiver != null) {
            unregisterReceiver(genericReceiver);
        }

        if (remoteMediaReadyReceiver != null) {
            unregisterReceiver(remoteMediaReadyReceiver);
        }

        if (audioCallbackReceiver != null) {
            unregisterReceiver(audioCallbackReceiver);
        }

        if (releaseAllCallsReceiver != null) {
            unregisterReceiver(releaseAllCallsReceiver);
        }
        if (screenStateReceiver != null) {
            unregisterReceiver(screenStateReceiver);
        }
        if (phoneStateListener != null) {
            // Runs only if phoneStateListener was set. LISTEN_NONE stops every callback to it.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (callStateReceiver != null) {
            unregisterReceiver(callStateReceiver);
        }
        // These are process-wide statics, so clearing them here lets the next call start with
        // speaker, mute and call-in-progress state reset.
        Constants.IS_MAKECALL_CALLED = false;
        SipConstants.IS_SPEAKER_ENABLED = false;
        Constants.IS_GSM_CALL_RUNNING = false;
        SipConstants.IS_MUTE_ENABLED = false;
        try {
            // Re-fetched if null so that audio focus is still given up.
            if (audioManager == null)
                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            AudioMethodHelper.setAudioFocus(audioManager, preferenceProvider, false);
            if (ringer != null && ringer.isRinging()) {
                ringer.stopRing();
            }
            if (mediaPlayer != null && mediaPlayer.isPlaying()) stopMediaPlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Either volume key silences a ringing ringer. Other keys pass through untouched.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (ringer != null)
                    if (ringer.isRinging())
                        ringer.stopRing();
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (ringer != null)
                    if (ringer.isRinging())
                        ringer.stopRing();
                break;
        }
        // Volume keys still reach super, so they change the volume as well as silencing the
        // ringer.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Back does nothing, so the screen closes only through finish calls such as the one in
     * dismissCallAndFinish.
     */
    @Override
    public void onBackPressed() {
    }

}
