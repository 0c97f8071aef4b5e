package com.telvalin.mosipc5auto.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ca.app.App;
import com.telvalin.mosipc5auto.utils.Constants;
import com.telvalin.mosipc5auto.utils.MethodHelper;
import com.telvalin.mosipc5auto.utils.SipHelper;

/**
 * Registered at runtime for CONNECTIVITY_ACTION. SIP calls are bound to the network they started
 * on, so a change releases running SIP calls (RELEASE_ALL_CALLS_ACTION); when a network is
 * available again and a screen of the app is open, the SIP account is registered anew.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The broadcast replayed on registration reports no change.
            if (isInitialStickyBroadcast() || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                return;
            }

            if (Constants.isAudioCallRunning) {
                Intent releaseIntent = new Intent(Constants.RELEASE_ALL_CALLS_ACTION);
                releaseIntent.setPackage(context.getPackageName());
                context.sendBroadcast(releaseIntent);
            }

            if (MethodHelper.isNetworkAvailable(context) && App.getActivityStackCount() > 0) {
                SipHelper.getInstance(context).login(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
