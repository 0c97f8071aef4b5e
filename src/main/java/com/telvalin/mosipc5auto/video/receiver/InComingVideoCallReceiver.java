/*
 * Receives an incoming video call broadcast and passes the context and intent straight to
 * Utils.startCall as a first call. That method then either rejects the call as busy or opens the
 * call screen, on its own thread.
 */
package com.telvalin.mosipc5auto.video.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ca.wrapper.CSCall;
import com.ca.wrapper.CSClient;
import com.telvalin.mosipc5auto.video.utils.Utils;

public class InComingVideoCallReceiver extends BroadcastReceiver {

    public CSCall csCall;
    public CSClient csClient;

    public InComingVideoCallReceiver() {
        csCall = new CSCall();
        csClient = new CSClient();
    }


    @Override
    public void onReceive(final Context context, final Intent intent) {
        Utils.startCall(context, intent, false);
    }
}
