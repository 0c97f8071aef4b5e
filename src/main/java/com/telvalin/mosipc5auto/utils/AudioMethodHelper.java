package com.telvalin.mosipc5auto.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * Audio set-up of calls and the shared Ringer.
 */
public class AudioMethodHelper {
    public static Ringer ringer;

    /**
     * One Ringer for the whole app, so any screen can stop the tone another one started.
     */
    public static synchronized Ringer getRingerInstance(Context context) {
        if (ringer == null || ringer.context != context.getApplicationContext()) {
            ringer = new Ringer(context.getApplicationContext());
        }
        return ringer;
    }

    /**
     * With inCall true the audio mode is switched to communication for a call, and the mode it
     * had before is kept in the preferences; with false that mode is restored.
     */
    public static void setAudioFocus(AudioManager audioManager, PreferenceProvider preferenceProvider, boolean inCall) {
        try {
            if (inCall) {
                if (audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
                    preferenceProvider.setIntegerValue("audio_mode_before_call", audioManager.getMode());
                }
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                audioManager.setMode(preferenceProvider.getIntegerValue("audio_mode_before_call"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
