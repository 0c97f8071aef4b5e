/*
 * Sends start and stop intents to ForeGroundChatService, with one action pair for a chat
 * notification and one for a call notification. Start requests carry their notification text as
 * extras and go through startService, which uses startForegroundService on Android 8.0 (API 26)
 * and later. A service started that way has to call startForeground soon after it starts. Stop
 * requests go through sendStop, which sends its intent only while the service's static isRunning
 * flag is set. Both paths print and swallow any exception, so a caller cannot tell that a start or
 * stop failed.
 */
package com.telvalin.mosipc5auto.foregroundservices;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;

/**
 * Starts and stops ForeGroundChatService, which keeps the app in the foreground with a
 * notification while chat files are transferred and while a call runs.
 */
public class ForeGroundServiceApis {

    public void startChatService(Context context, String title, String description, ArrayList<String> messages) {
        Intent intent = new Intent(context, ForeGroundChatService.class);
        intent.setAction(ForeGroundChatService.ACTION_START_CHAT);
        // The extra names title, description and messages here, and status and name in
        // startCallService, are the only contract with the service.
        intent.putExtra("title", title);
        intent.putExtra("description", description);
        intent.putStringArrayListExtra("messages", messages);
        startService(context, intent);
    }

    public void stopChatService(Context context) {
        sendStop(context, ForeGroundChatService.ACTION_STOP_CHAT);
    }

    public void startCallService(Context context, String status, String name) {
        Intent intent = new Intent(context, ForeGroundChatService.class);
        intent.setAction(ForeGroundChatService.ACTION_START_CALL);
        intent.putExtra("status", status);
        intent.putExtra("name", name);
        startService(context, intent);
    }

    public void stopCallService(Context context) {
        sendStop(context, ForeGroundChatService.ACTION_STOP_CALL);
    }

    /**
     * A stop only reaches a running service; it never starts one.
     */
    private void sendStop(Context context, String action) {
        try {
            // Without this check, a stop intent sent while the service is down would create the
            // service just to deliver the stop.
            if (ForeGroundChatService.isRunning) {
                Intent intent = new Intent(context, ForeGroundChatService.class);
                intent.setAction(action);
                context.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startService(Context context, Intent intent) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
