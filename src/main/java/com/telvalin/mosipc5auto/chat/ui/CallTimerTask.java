/*
 * Self-repeating timer for a call-duration display. Each run re-posts itself on the activity's
 * handler after timerDelay, then has CallTimerTick update the view on the UI thread.
 */
package com.telvalin.mosipc5auto.chat.ui;

import com.telvalin.mosipc5auto.utils.Constants;

public class CallTimerTask implements Runnable {

    public final ChatAdvancedActivity chatActivity;
    public int elapsedSeconds;

    public CallTimerTask(ChatAdvancedActivity chatActivity) {
        this.chatActivity = chatActivity;
        this.elapsedSeconds = Constants.videoCallTimeValue;
    }

    @Override
    public void run() {
        chatActivity.handler.postDelayed(this, chatActivity.timerDelay);
        chatActivity.runOnUiThread(new CallTimerTick(this));
    }
}
