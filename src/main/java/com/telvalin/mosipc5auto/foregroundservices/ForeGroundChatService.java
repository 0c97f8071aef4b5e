/*
 * Keeps the process in the foreground while a chat file transfer or a call is in progress, holding
 * at most one notification of each kind. Each start action builds its notification from the intent
 * extras and promotes the service with it. Each stop action clears that notification, promotes the
 * service again with the remaining one if there is one, and cancels the stopped one's id. After
 * every command, the service stops itself once both notifications are null. isRunning mirrors the
 * service's lifetime for other code that wants to check it.
 */
package com.telvalin.mosipc5auto.foregroundservices;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.utils.NotificationHelper;

import java.util.ArrayList;

/**
 * Foreground service of chat file transfers (notification 101, one line per pending transfer)
 * and of calls (the video call notification). It stops when neither is left.
 */
public class ForeGroundChatService extends Service {
    /**
     * Chat starts read the extras "title", "description" and the list "messages". Call starts read
     * "status" and "name".
     */
    public static final String ACTION_START_CHAT = "com.telvalin.mosipc5auto.START_CHAT_SERVICE";
    public static final String ACTION_STOP_CHAT = "com.telvalin.mosipc5auto.STOP_CHAT_SERVICE";
    public static final String ACTION_START_CALL = "com.telvalin.mosipc5auto.START_CALL_SERVICE";
    public static final String ACTION_STOP_CALL = "com.telvalin.mosipc5auto.STOP_CALL_SERVICE";
    public static final String FILE_TRANSFER_CHANNEL_ID = "mosipc5auto_file_transfers";
    public static final int CHAT_NOTIFICATION_ID = 101;

    /**
     * Set in onCreate and cleared in onDestroy. Being static, it is readable without a reference
     * to the service.
     */
    public static boolean isRunning = false;
    /**
     * Null when no file transfer notification is shown. Together with callNotification, it decides
     * whether the service keeps running.
     */
    public Notification chatNotification;
    public Notification callNotification;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; clients cannot bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
    }

    /**
     * Android 10 and later take the kind of foreground work; earlier versions only the
     * notification.
     */
    private void startForegroundOfType(int id, Notification notification, int type) {
        // The three-argument startForeground, which takes a service type, exists from API 29.
        // Older releases use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            super.startForeground(id, notification, type);
        } else {
            super.startForeground(id, notification);
        }
    }

    /**
     * The latest start decides which notification keeps the service in the foreground; when that
     * one stops, the other one takes its place.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent yields a null action. No branch matches, and the check below stops the
        // service if nothing is shown.
        String action = intent != null ? intent.getAction() : null;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            if (ACTION_START_CHAT.equals(action)) {
                chatNotification = buildNotification(getApplicationContext(), intent.getStringExtra("title"),
                        intent.getStringExtra("description"), intent.getStringArrayListExtra("messages"));
                // Reusing id 101 for each start updates the existing transfer notification in
                // place instead of posting a new one.
                startForegroundOfType(CHAT_NOTIFICATION_ID, chatNotification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            } else if (ACTION_START_CALL.equals(action)) {
                callNotification = buildCallNotification(intent.getStringExtra("status"), intent.getStringExtra("name"));
                startForegroundOfType(NotificationHelper.VIDEO_CALL_NOTIFICATION_ID, callNotification, ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL);
            } else if (ACTION_STOP_CHAT.equals(action)) {
                chatNotification = null;
                if (callNotification != null) {
                    // The foreground status moves to the call notification before the chat
                    // notification is cancelled, so the service stays in the foreground during the
                    // call.
                    startForegroundOfType(NotificationHelper.VIDEO_CALL_NOTIFICATION_ID, callNotification, ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL);
                }
                notificationManager.cancel(CHAT_NOTIFICATION_ID);
            } else if (ACTION_STOP_CALL.equals(action)) {
                callNotification = null;
                if (chatNotification != null) {
                    startForegroundOfType(CHAT_NOTIFICATION_ID, chatNotification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
                }
                notificationManager.cancel(NotificationHelper.VIDEO_CALL_NOTIFICATION_ID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Example: START_CHAT, then START_CALL, then STOP_CHAT leaves the call notification and
        // the service running. A following STOP_CALL nulls both, removes the notification and
        // stops the service.
        if (chatNotification == null && callNotification == null) {
            stopForeground(true);
            stopSelf();
        }
        // START_NOT_STICKY means the system does not restart the service after killing it. A new
        // start action is needed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        super.onDestroy();
    }

    /**
     * The file transfer notification: the title, the latest line as text and, expanded, every
     * pending transfer as its own line.
     */
    public Notification buildNotification(Context context, String title, String description, ArrayList<String> messages) {
        // Notification channels exist from Android 8. Creating a channel whose id already exists
        // keeps the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(FILE_TRANSFER_CHANNEL_ID,
                    context.getString(R.string.file_transfer_channel_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(title);
        // A null list gives an expanded view with the title and no lines.
        if (messages != null) {
            for (String message : messages) {
                inboxStyle.addLine(message);
            }
        }
        return new NotificationCompat.Builder(context, FILE_TRANSFER_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_status_bar)
                .setContentTitle(title)
                .setContentText(description)
                .setStyle(inboxStyle)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(getAppPendingIntent(context))
                .build();
    }

    private Notification buildCallNotification(String status, String name) {
        // The returned instance is not used. The builder below relies on
        // NotificationHelper.CHANNEL_ID.
        NotificationHelper.getInstance(this);
        return new NotificationCompat.Builder(this, NotificationHelper.CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_status_bar)
                .setContentTitle(name)
                .setContentText(status)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setOngoing(true)
                .setContentIntent(getAppPendingIntent(this))
                .build();
    }

    private PendingIntent getAppPendingIntent(Context context) {
        // Null when the package has no launcher activity. The fallback is a MAIN/LAUNCHER intent
        // limited to this package.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(context.getPackageName());
        }
        // NEW_TASK is needed to start an activity from outside one. RESET_TASK_IF_NEEDED brings an
        // existing task to the front, as the launcher does.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Both notifications use request code 101 with the same intent, so they share one
        // PendingIntent.
        return PendingIntent.getActivity(context, CHAT_NOTIFICATION_ID, intent, NotificationHelper.getPendingIntentFlag());
    }
}
