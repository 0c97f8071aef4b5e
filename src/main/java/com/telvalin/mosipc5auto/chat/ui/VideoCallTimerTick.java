/*
 * Shows one step of the running call in the activity's timer view and advances the counter kept on
 * the timer.
 */
package com.telvalin.mosipc5auto.chat.ui;

public class VideoCallTimerTick implements Runnable {
    public final VideoCallTimer timer;

    public VideoCallTimerTick(VideoCallTimer timer) {
        this.timer = timer;
    }

    @Override
    public void run() {
        // The value before the increment is shown: 125 gives 02:05, and minutes are not capped, so
        // 3725 gives 62:05.
        int secondsValue = timer.elapsedSeconds++;

        int minutes = secondsValue / 60;
        int seconds = secondsValue % 60;

        String minutesValue = minutes < 10 ? "0"+ String.valueOf(minutes) : String.valueOf(minutes);
        String secondsTextValue = seconds < 10 ? "0"+ String.valueOf(seconds) : String.valueOf(seconds);
        timer.activity.videoCallTimerView.setText(minutesValue+":"+secondsTextValue);
    }
}
