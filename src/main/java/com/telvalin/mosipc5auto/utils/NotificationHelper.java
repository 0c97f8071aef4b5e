/*
 * Builds and posts the app's call notifications on two channels made at construction: an ongoing
 * one for a ringing or running video call, a full-screen one for an incoming video call, and
 * auto-cancelling missed call ones. Buttons are broadcast PendingIntents to
 * NotificationActionReceiver, while tapping the body either brings the app's task forward or opens
 * the given call screen intent. The shared instance from getInstance holds the manager and
 * remembers the id the running video call notification was posted under, so cancelVideoCalls can
 * remove it later.
 */
package com.telvalin.mosipc5auto.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ca.wrapper.CSCall;
import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.model.VideoCallInfoModel;

/**
 * Call notifications: the running video call, the full-screen incoming video call and missed
 * calls. Accept and reject buttons go through NotificationActionReceiver, which sends
 * Constants.ACTION_NOTIFICATION_CLICK_ACTIONS with operationToPerform "accept_call" or
 * "reject_call" through LocalBroadcastManager to the call screen.
 */
public class NotificationHelper {
    /**
     * Once a channel exists, the system keeps its importance and sound; later calls with the same
     * id can only change its name.
     */
    public static final String CHANNEL_ID = "mosipc5auto_calls";
    public static final String MISSED_CALL_CHANNEL_ID = "mosipc5auto_missed_calls";
    /**
     * Fixed ids let a later notify replace, and cancel remove, the same notification; the incoming
     * video call also uses 6 and 7 as PendingIntent request codes.
     */
    public static final int VIDEO_CALL_NOTIFICATION_ID = 5;
    public static final int INCOMING_VIDEO_CALL_NOTIFICATION_ID = 6;
    public static final int MISSED_CALL_NOTIFICATION_ID = 9;
    public static final int MISSED_VIDEO_CALL_NOTIFICATION_ID = 10;

    /**
     * Shared instance, replaced by getInstance when it is called with a different application
     * context.
     */
    public static NotificationHelper notificationHelper;

    public Context context;
    public NotificationManager notificationManager;
    /**
     * Id of the last running video call notification, set by showNotificationForVideoCall and read
     * by cancelVideoCalls; it starts at 5.
     */
    public int videoCallNotificationId = VIDEO_CALL_NOTIFICATION_ID;

    public NotificationHelper(Context context) {
        this.context = context.getApplicationContext();
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        createChannels();
    }

    public static synchronized NotificationHelper getInstance(Context context) {
        // One instance per application
        if (notificationHelper == null || notificationHelper.context != context.getApplicationContext()) {
            // Building the helper also creates the channels, so notifications posted through it
            // never target a missing channel on Android 8 and later.
            notificationHelper = new NotificationHelper(context);
        }
        return notificationHelper;
    }

    /**
     * PendingIntents must be immutable from Android 12; extras of a reused request are replaced.
     */
    public static int getPendingIntentFlag() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The check is on API 23, where FLAG_IMMUTABLE first exists, so the flag is passed
            // from there on; callers may add more, e.g. FLAG_ONE_SHOT in the crash handler.
            return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.FLAG_UPDATE_CURRENT;
    }

    private void createChannels() {
        // Channels exist only from Android 8; below it the channel ids given to the builders are
        // ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel callChannel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.calls_channel_name), NotificationManager.IMPORTANCE_HIGH);
            // The call channel makes no sound of its own; its high importance lets call
            // notifications appear as heads-up.
            callChannel.setSound(null, null);
            notificationManager.createNotificationChannel(callChannel);
            NotificationChannel missedChannel = new NotificationChannel(MISSED_CALL_CHANNEL_ID,
                    context.getString(R.string.missed_calls_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(missedChannel);
        }
    }

    /**
     * Removes every notification the app posted, missed calls included.
     */
    public void cancelAll() {
        notificationManager.cancelAll();
    }

    /**
     * Removes the running and the incoming video call notifications.
     */
    public void cancelVideoCalls() {
        // Uses the remembered id, so a video call notification posted under an id other than 5 is
        // still removed.
        notificationManager.cancel(videoCallNotificationId);
        notificationManager.cancel(INCOMING_VIDEO_CALL_NOTIFICATION_ID);
    }

    public void showNotificationForVideoMissedCall(String number) {
        showMissedCall(number, context.getString(R.string.missed_video_call), R.drawable.ic_missed_call_video, MISSED_VIDEO_CALL_NOTIFICATION_ID);
    }

    public void showNotificationForMissedCall(String number) {
        showMissedCall(number, context.getString(R.string.missed_call), R.drawable.ic_missed_call, MISSED_CALL_NOTIFICATION_ID);
    }

    /**
     * Shared by both missed call kinds; the separate ids keep a missed audio call and a missed
     * video call as two notifications, each replacing the previous one of its own kind.
     */
    private void showMissedCall(String number, String title, int icon, int notificationId) {
        try {
            // When the contact lookup gives an empty string, the number is shown instead of a
            // name.
            String name = ContactMethodHelper.getContactName(number, context);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, MISSED_CALL_CHANNEL_ID)
                    .setSmallIcon(icon)
                    .setContentTitle(title)
                    .setContentText(name.equals("") ? number : name)
                    .setContentIntent(PendingIntent.getActivity(context, notificationId, getAppIntent(), getPendingIntentFlag()))
                    .setAutoCancel(true);
            notificationManager.notify(notificationId, builder.build());
        } catch (Exception e) {
            // Any failure, such as a throwing contact lookup, is printed and nothing is posted.
            e.printStackTrace();
        }
    }

    /**
     * The ongoing notification of the video call screen, showing the status and who is called.
     * While the call rings in ("Incoming video call") it offers Answer and Reject, afterwards
     * End (reject_call). Tapping it brings the app back.
     */
    public void showNotificationForVideoCall(String status, String number, int notificationId) {
        try {
            // Stored before anything can fail, so cancelVideoCalls targets this id even when
            // building the notification throws.
            videoCallNotificationId = notificationId;
            String name = ContactMethodHelper.getContactName(number, context);
            // With setOnlyAlertOnce, reposting under the same id with a new status changes the
            // text without alerting again.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_status_bar)
                    .setContentTitle(name.equals("") ? number : name)
                    .setContentText(status)
                    .setCategory(NotificationCompat.CATEGORY_CALL)
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setContentIntent(PendingIntent.getActivity(context, notificationId, getAppIntent(), getPendingIntentFlag()));
            // The buttons depend on the exact status text: only a status equal to the
            // Video_incoming string gets Answer and Reject.
            if (status.equals(context.getString(R.string.Video_incoming))) {
                builder.addAction(0, context.getString(R.string.answer), getActionIntent("accept_call", null));
                builder.addAction(0, context.getString(R.string.reject), getActionIntent("reject_call", null));
            } else {
                // Ending uses the same reject_call operation as declining.
                builder.addAction(0, context.getString(R.string.end_call), getActionIntent("reject_call", null));
            }
            notificationManager.notify(notificationId, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The full-screen notification of an incoming video call, for when no screen of the app is
     * open (Android 10 and later let no background app start the call screen itself). It opens
     * the given call screen intent; Answer opens it answered, Reject declines the call.
     */
    public Notification getVideoCallSensitiveNotification(Intent videoCallIntent, VideoCallInfoModel videoCallInfoModel) {
        Notification notification = null;
        try {
            // The source may carry a domain, so "1002@host" becomes "1002"; a null source gives an
            // empty number.
            String number = videoCallInfoModel.getSrcNumber() == null ? "" : videoCallInfoModel.getSrcNumber().split("@")[0];
            String name = ContactMethodHelper.getContactName(number, context);

            // One PendingIntent opens the call screen both on tap and as the full-screen intent.
            PendingIntent fullScreenIntent = PendingIntent.getActivity(context, INCOMING_VIDEO_CALL_NOTIFICATION_ID,
                    videoCallIntent, getPendingIntentFlag());
            Intent answerIntent = new Intent(videoCallIntent);
            // The copy differs from the original only by an extra, and intents differing only in
            // extras match one PendingIntent, so answering uses request code 7 instead of 6 to
            // keep its own extra.
            answerIntent.putExtra("isCallAnswered", true);
            PendingIntent answerPendingIntent = PendingIntent.getActivity(context, INCOMING_VIDEO_CALL_NOTIFICATION_ID + 1,
                    answerIntent, getPendingIntentFlag());

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_incoming_call_video)
                    .setContentTitle(name.equals("") ? number : name)
                    .setContentText(context.getString(R.string.Video_incoming))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(NotificationCompat.CATEGORY_CALL)
                    .setOngoing(true)
                    .setContentIntent(fullScreenIntent)
                    .setFullScreenIntent(fullScreenIntent, true)
                    .addAction(0, context.getString(R.string.answer), answerPendingIntent)
                    .addAction(0, context.getString(R.string.reject), getActionIntent("reject_call", videoCallInfoModel));
            // Posted here and also returned to the caller; the result stays null when anything
            // above throws.
            notification = builder.build();
            notificationManager.notify(INCOMING_VIDEO_CALL_NOTIFICATION_ID, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notification;
    }

    /**
     * Builds button intents for NotificationActionReceiver; only the full-screen Reject passes a
     * model, adding the caller and call id that the receiver needs to decline.
     */
    private PendingIntent getActionIntent(String operation, VideoCallInfoModel videoCallInfoModel) {
        Intent intent = new Intent(context, NotificationActionReceiver.class);
        intent.putExtra("operationToPerform", operation);
        if (videoCallInfoModel != null) {
            intent.putExtra("srcnumber", videoCallInfoModel.getSrcNumber());
            intent.putExtra("callid", videoCallInfoModel.getCallid());
        }
        // Request codes 1 (accept), 2 (reject or end without a call) and 3 (reject with a call)
        // keep the variants apart; since all share one target, a common code would let
        // FLAG_UPDATE_CURRENT overwrite an earlier button's extras.
        int requestCode = operation.equals("accept_call") ? 1 : (videoCallInfoModel != null ? 3 : 2);
        return PendingIntent.getBroadcast(context, requestCode, intent, getPendingIntentFlag());
    }

    /**
     * Brings the app's task to the front, showing whichever screen is on top.
     */
    private Intent getAppIntent() {
        // The launch intent is null when no launcher activity is declared; the fallback builds an
        // equivalent MAIN and LAUNCHER intent for this package.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(context.getPackageName());
        }
        // With an existing task these flags bring it forward as it was, instead of starting a new
        // screen on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    /**
     * Receives the notification buttons and passes them on to the call screen. A reject of the
     * full-screen notification comes while no call screen is open: the call is declined here
     * and logged as rejected.
     */
    public static class NotificationActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Every operation is forwarded first, so an open call screen receives accept,
                // reject and end alike.
                String operationToPerform = intent.getStringExtra("operationToPerform");
                Intent clickIntent = new Intent(Constants.ACTION_NOTIFICATION_CLICK_ACTIONS);
                clickIntent.putExtra("operationToPerform", operationToPerform);
                LocalBroadcastManager.getInstance(context).sendBroadcast(clickIntent);

                String callId = intent.getStringExtra("callid");
                // Only the full-screen Reject carries callid; the decline here is skipped while
                // Constants.isVideoCallRunning is set.
                if ("reject_call".equals(operationToPerform) && callId != null && !Constants.isVideoCallRunning) {
                    String srcNumber = intent.getStringExtra("srcnumber");
                    new CSCall().endVideoCall(srcNumber, callId, 200, "UserBusy");
                    MethodHelper.insertCallLogs(context, "00:00", System.currentTimeMillis(), srcNumber.split("@")[0], 4, Constants.MEDIA_TYPE_VIDEO);
                    // Removes both the incoming and any running video call notification.
                    NotificationHelper.getInstance(context).cancelVideoCalls();
                }
            } catch (Exception e) {
                // A missing extra, such as a null srcnumber, ends the handling here with the stack
                // trace printed.
                e.printStackTrace();
            }
        }
    }
}
