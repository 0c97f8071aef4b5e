/*
 * Counts call seconds for the chat screen: each run reposts itself on the activity's handler after
 * timerDelay, then hands a VideoCallTimerTick to the UI thread to advance and show elapsedSeconds.
 */
package com.telvalin.mosipc5auto.chat.ui;

import com.telvalin.mosipc5auto.utils.Constants;

public class VideoCallTimer implements Runnable {

    public final ChatAdvancedActivity activity;

    public int elapsedSeconds;

    public VideoCallTimer(ChatAdvancedActivity activity) {
        this.activity = activity;
        elapsedSeconds = Constants.videoCallTimeValue;
    }

    @Override
    public void run() {
        // Reschedule itself and update the call duration on the UI thread
        activity.handler.postDelayed(this, activity.timerDelay);
        activity.runOnUiThread(new VideoCallTimerTick(this));
    }
}
