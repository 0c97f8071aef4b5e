package com.telvalin.mosipc5auto.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;

/**
 * Plays the tones of calls: "ringtone" (the device ringtone, looping, for an incoming call),
 * "callbacktone" (ring-back while the other side rings) and "busytone". Get it through
 * AudioMethodHelper.getRingerInstance.
 */
public class Ringer {
    public static final long[] VIBRATE_PATTERN = new long[]{0, 1000, 1000};

    public Context context;
    public MediaPlayer mediaPlayer;
    public ToneGenerator toneGenerator;
    public Vibrator vibrator;
    public Handler handler = new Handler(Looper.getMainLooper());
    public String toneType = "";
    public boolean ringing = false;

    public Ringer(Context context) {
        this.context = context;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public synchronized boolean isRinging() {
        return ringing;
    }

    /**
     * Starts the given tone, stopping any tone already playing. The ringtone sounds at once (see
     * updateRingerMode for silent and vibrate modes); the ring-back and busy tones are prepared
     * here and sound with ringCallBackTones().
     */
    public synchronized void ring(String type) {
        stopRing();
        toneType = type;
        ringing = true;
        try {
            if ("ringtone".equals(type)) {
                Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
                if (uri == null) {
                    uri = Settings.System.DEFAULT_RINGTONE_URI;
                }
                mediaPlayer = new MediaPlayer();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
                } else {
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                }
                mediaPlayer.setDataSource(context, uri);
                mediaPlayer.setLooping(true);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } else {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A ringtone that cannot be played leaves only the vibration.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * Sounds the prepared ring-back or busy tone; both repeat until stopRing().
     */
    public synchronized void ringCallBackTones() {
        try {
            if (toneGenerator != null) {
                toneGenerator.startTone("busytone".equals(toneType) ? ToneGenerator.TONE_SUP_BUSY : ToneGenerator.TONE_SUP_RINGTONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the device's ringer mode while the ringtone plays: silent stops the sound and the
     * vibration, vibrate only vibrates, normal rings and vibrates when the device vibrates for
     * calls.
     */
    public synchronized void updateRingerMode() {
        if (!ringing || !"ringtone".equals(toneType)) {
            return;
        }
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int ringerMode = audioManager.getRingerMode();
            boolean vibrateWhenRinging = Settings.System.getInt(context.getContentResolver(), "vibrate_when_ringing", 0) == 1;

            if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
            } else if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }

            if (ringerMode == AudioManager.RINGER_MODE_VIBRATE
                    || (ringerMode == AudioManager.RINGER_MODE_NORMAL && vibrateWhenRinging)) {
                if (vibrator != null) {
                    vibrator.vibrate(VIBRATE_PATTERN, 1);
                }
            } else if (vibrator != null) {
                vibrator.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The short call-waiting tone, played count times a second apart, for a call arriving while
     * another one is running.
     */
    public void playInCallTone(int count) {
        for (int i = 0; i < count; i++) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        ToneGenerator waitingTone = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80);
                        waitingTone.startTone(ToneGenerator.TONE_SUP_CALL_WAITING, 300);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                waitingTone.release();
                            }
                        }, 500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, i * 1000L);
        }
    }

    public synchronized void stopRing() {
        ringing = false;
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer = null;
        }
        try {
            if (toneGenerator != null) {
                toneGenerator.stopTone();
                toneGenerator.release();
                toneGenerator = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            toneGenerator = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
