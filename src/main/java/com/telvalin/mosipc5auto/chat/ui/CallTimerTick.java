/*
 * Shows the task's seconds count as mm:ss on the activity's timer view, then adds one to the
 * count.
 */
package com.telvalin.mosipc5auto.chat.ui;

public class CallTimerTick implements Runnable {
    public final CallTimerTask timerTask;

    public CallTimerTick(CallTimerTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public void run() {
        String minString, secString;

        // The post-increment shows the old value, so 125 gives 02:05. Minutes never wrap, so 6000
        // gives 100:00.
        int p = timerTask.elapsedSeconds++;
        int n = p / 60;
        int m = p % 60;

        minString = n < 10 ? ("0" + String.valueOf(n)) : String.valueOf(n);
        secString = m < 10 ? ("0" + String.valueOf(m)) : String.valueOf(m);

        timerTask.chatActivity.videoCallTimerView.setText(minString + ":" + secString);

    }
}
