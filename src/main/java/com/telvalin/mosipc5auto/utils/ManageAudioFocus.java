/*
 * Ties a call's hold state to Android audio focus. requestAudioFocus first abandons any earlier
 * request, then records the call in static fields and registers a listener. That listener holds
 * the call when focus is lost and resumes it when focus returns, using a PSTN hold for "pstn"
 * calls and an AV hold otherwise. abandonAudioFocus releases focus and clears those statics, which
 * also makes a stale listener ignore later callbacks. The manager, listener and call identifiers
 * are static, so every instance shares them.
 */
package com.telvalin.mosipc5auto.utils;

import android.content.Context;
import android.media.AudioManager;

import com.ca.wrapper.CSCall;
import com.telvalin.mosipc5auto.chat.utils.ChatMethodHelper;

public class ManageAudioFocus {
    public static AudioManager audioManager;
    public CSCall csCall = new CSCall();
    /**
     * Empty strings mean no call is tracked; the listener returns early while either one is empty.
     */
    public static String callNumber = "",callId = "";
    public static AudioManager.OnAudioFocusChangeListener focusListener;
    public Context context;

    public ManageAudioFocus(Context context){
        this.context = context;
    }

    public static String getCallNumber() {
        return callNumber;
    }

    public static String getCallId() {
        return callId;
    }

    public void abandonAudioFocus(){
        try {
            // Both must be set, otherwise nothing is released and the call fields keep their
            // values.
            if (audioManager != null && focusListener != null) {
                //abandon the focus and remove the focus listener
                audioManager.abandonAudioFocus(focusListener);
                focusListener = null;
                audioManager = null;
                callNumber = "";
                callId = "";
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public final void holdCall(final String callId, final String callNumber, final boolean isHold){
        // The call id passes through ChatMethodHelper.appendImlDomain before the hold request.
        csCall.holdAVCall(ChatMethodHelper.appendImlDomain(context,callId),callNumber,isHold);
    }

    public boolean requestAudioFocus(final String callNumber, final String callId, final String callType){
        try{
            // The listener of a call not yet abandoned is given up first: once replaced below it
            // could never be abandoned, and would go on holding and resuming the current call.
            abandonAudioFocus();
            audioManager = (AudioManager) context.getSystemService(
                    Context.AUDIO_SERVICE);
            // These write the static fields, so they replace values set through any other
            // instance.
            this.callNumber = callNumber;
            this.callId = callId;
            focusListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    // Reads the statics rather than captured values, so once abandonAudioFocus
                    // clears them this listener does nothing.
                    if (getCallNumber().equals("") || getCallId().equals(""))
                        return;

                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_LOSS:
                            // callType is captured from the request that created this listener,
                            // not read from shared state.
                            if(callType.equals("pstn"))
                                csCall.holdPstnCall(getCallNumber(), true);
                            else
                                holdCall(getCallId(),getCallNumber(),true);
                            break;
                        case AudioManager.AUDIOFOCUS_GAIN:
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                            if(callType.equals("pstn"))
                                csCall.holdPstnCall(getCallNumber(), false);
                            else
                                holdCall(getCallId(),getCallNumber(),false);
                            break;
                    }
                }
            };
            // Request audio focus for the call
            int result = audioManager.requestAudioFocus(focusListener,
                    // Use the voice call stream.
                    AudioManager.STREAM_VOICE_CALL,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);
            // A refused request returns false but leaves the manager, listener and call fields
            // set, so abandonAudioFocus can still clear them.
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
               return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Also reached when any step above throws.
        return false;
    }
}
