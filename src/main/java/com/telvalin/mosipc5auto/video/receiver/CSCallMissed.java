/*
 * Handles a missed video call broadcast on a worker thread. It reads the call time and caller
 * number from the intent, drops anything after an "@" in the number, then shows a missed video
 * call notification and writes a call log entry with duration "00:00", type 3 and the video media
 * type.
 */
package com.telvalin.mosipc5auto.video.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ca.wrapper.CSClient;
import com.telvalin.mosipc5auto.utils.Constants;
import com.telvalin.mosipc5auto.utils.MethodHelper;
import com.telvalin.mosipc5auto.utils.NotificationHelper;

import java.util.Date;

public class CSCallMissed extends BroadcastReceiver {

    public CSClient csClient;

    public CSCallMissed() {
        csClient = new CSClient();
    }


    @Override
    public void onReceive(final Context context, final Intent intent) {
        new Thread(new Runnable() {
            public void run() {
                // Gives this worker thread its own Looper, which Android requires before a Handler
                // can be made on it without passing one in; loop() is never started.
                Looper.prepare();
                try {
                    // A missing "time" extra falls back to the current wall-clock time in
                    // milliseconds.
                    long callstarttime = intent.getLongExtra("time", new Date().getTime());
                    String srcnumber = intent.getStringExtra("number");
                    NotificationHelper notificationHelper = NotificationHelper.getInstance(context);
                    if (srcnumber.contains("@")) {
                        srcnumber = srcnumber.split("@")[0];
                    }
                    notificationHelper.showNotificationForVideoMissedCall(srcnumber);
                    MethodHelper.insertCallLogs(context, "00:00", callstarttime, srcnumber, 3,
                            Constants.MEDIA_TYPE_VIDEO);

                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }).start();
    }
}
