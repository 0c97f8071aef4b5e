/*
 * Plays the ringtone as a started service. Each start command spawns a thread that takes the
 * shared ringer, stops any ring in progress so the tune restarts, then rings and applies the
 * ringer mode. Destroying the service stops the ring.
 */
package com.telvalin.mosipc5auto.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.telvalin.mosipc5auto.utils.AudioMethodHelper;
import com.telvalin.mosipc5auto.utils.Ringer;

public class RingtoneService extends Service {


    public Ringer ringer;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ringer != null) {
            ringer.stopRing();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Thread(() -> {
            ringAndUpdate();
        }).start();
        // Not sticky: if the process is killed, the system does not restart the service, so
        // ringing does not resume.
        return START_NOT_STICKY;
    }

    private void ringAndUpdate() {

        ringer = AudioMethodHelper.getRingerInstance(getApplicationContext());
        if(ringer.isRinging())
            ringer.stopRing();

        ringer.ring("ringtone");
        ringer.updateRingerMode();
    }


}
