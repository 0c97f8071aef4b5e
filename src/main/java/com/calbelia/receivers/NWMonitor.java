package com.calbelia.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import connection.ConnectionManager;
import config.AppConfig;
import database.CallLogDatabase;

/**
 * Follows CONNECTIVITY_CHANGE (registered by App). Losing the network closes the SDK connection,
 * reports CSCLIENT_NETWORKERROR and marks unfinished chat uploads for the next flush; getting it
 * back reconnects while the app is in the foreground or a call is up.
 */
public class NWMonitor extends BroadcastReceiver {

    public NWMonitor() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            boolean connected = networkInfo != null && networkInfo.isConnected();
            AppConfig.logger.info("NWMonitor: network connected:" + connected);
            if (!connected) {
                new ConnectionManager().disconnect();
                Cursor cursor = CallLogDatabase.getChatCursorForPendingUploads(4, 5, 7, 8);
                if (cursor.getCount() > 0) AppConfig.pendingUpload = true;
                cursor.close();
                ConnectionManager.sendNetworkError();
            } else if (AppConfig.appForegroundStatus || AppConfig.callsCount > 0) {
                new ConnectionManager().connect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
