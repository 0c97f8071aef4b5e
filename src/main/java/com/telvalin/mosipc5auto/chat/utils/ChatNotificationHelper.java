/*
 * Posts chat system notifications: group events that open the group management screen, inbox-style
 * summaries of one-to-one or group messages, and a single chat message alert. Each posting method
 * registers the chat channel on Android 8.0 and later, builds an Intent for the target screen,
 * wraps it in a PendingIntent and posts under SINGLE_CHAT_NOTIFICATION_ID. The two tagged methods
 * use the group id or number as the tag, so each group or contact keeps one notification that its
 * next post replaces. The three posting methods catch every exception and only print its stack
 * trace.
 */
package com.telvalin.mosipc5auto.chat.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.chat.ui.ChatAdvancedActivity;
import com.telvalin.mosipc5auto.ui.GroupChatAdvancedActivity;
import com.telvalin.mosipc5auto.ui.ManageGroupActivity;
import com.telvalin.mosipc5auto.utils.Constants;
import com.telvalin.mosipc5auto.utils.NotificationHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatNotificationHelper {

    public static final Logger logger= LoggerFactory.getLogger("ChatNotification");
    /**
     * Channel id shared by all three posting methods; it is a mutable static, so changing it
     * redirects every later post to another channel.
     */
    public static  String channelId = "chat_notification_channel";
    /**
     * Shared builder that singleChatDisplayNotification overwrites on each call, so a concurrent
     * caller can see another call's settings.
     */
    public static NotificationCompat.Builder singleChatBuilder;

    /**
     * Same id for every post; the tag passed to notify is what keeps group and contact
     * notifications apart, while an untagged post with this id replaces only the previous untagged
     * one.
     */
    public static final int SINGLE_CHAT_NOTIFICATION_ID = 8;

    /**
     * Registers the chat channel before a post; below API 26 nothing happens and builders ignore
     * the channel id.
     */
    public static void createChatChannel(Context context){
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            CharSequence name="Chat Channel";
            String description="Default Channel";
            int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level
            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
            mChannel.setDescription(description);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager=(NotificationManager)context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Posts or replaces the notification tagged with grpid; a tap opens ManageGroupActivity with
     * grpid as an extra.
     */
    public static void notifyGroupEventNotification(Context context, String title, String strMessage, String grpid) {
        try {
            createChatChannel(context);

            logger.info("I am in notifygroupnotification");
            Intent resultIntent=new Intent(context, ManageGroupActivity.class);
            resultIntent.putExtra("grpid",grpid);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);

            // A fresh timestamp action makes this Intent differ from earlier ones, so request code
            // 1 yields a new PendingIntent instead of reusing an older one with a different grpid
            // extra.
            resultIntent.setAction(Long.toString(System.currentTimeMillis()));
            PendingIntent pending = PendingIntent.getActivity(context,1, resultIntent,
                    NotificationHelper.getPendingIntentFlag());


            Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                    .setContentTitle(title)
                    .setContentText(strMessage)
                    .setSound(defaultSoundUri)
                    .setSmallIcon(R.drawable.ic_status_bar)
                    .setContentIntent(pending)
                    .setAutoCancel(true);
            NotificationManager notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The accent color is applied only on API 21 and later; the small icon is the same on
            // both branches.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(R.drawable.ic_status_bar);
                builder.setColor(context.getResources().getColor(R.color.theme_color));
            } else
                builder.setSmallIcon(R.drawable.ic_status_bar);
            notificationmanager.notify(grpid, SINGLE_CHAT_NOTIFICATION_ID, builder.build());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posts an expandable inbox notification listing the given lines, tagged by number, and
     * returns 1 whether posting succeeded or threw. An is_group of 0 targets the one-to-one chat
     * screen; any other value targets the group chat screen.
     */
    public static int notifyUserChatInBoxStyle(Context context, String number, String[] lines, int is_group,String title, String mes_notify) {

        try {
            createChatChannel(context);

            logger.info("I am in NotifyChat"+number);
            Intent resultIntent;
            PendingIntent pending;

            if (is_group == 0) {
                resultIntent = new Intent(context, ChatAdvancedActivity.class);
            } else {
                resultIntent = new Intent(context, GroupChatAdvancedActivity.class);
            }


            if (is_group == 0) {
                resultIntent.putExtra("contactNumber", "" + number);
                resultIntent.putExtra("contactName", "" + title);
                if (Constants.isVideoCallRunning){
                    resultIntent.putExtra("videoCallRunning", true);
                }
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                // The number as action gives each contact its own PendingIntent under request
                // code 0, so a tap opens that contact's chat.
                resultIntent.setAction(number);

            } else {
                //handle group chat
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                resultIntent.putExtra("Sender", number);
                resultIntent.putExtra("IS_GROUP", true);
                resultIntent.putExtra("grpname", title);
                // Group intents get a timestamp action so each post creates its own PendingIntent
                // under request code 0 rather than matching an earlier group's.
                resultIntent.setAction(Long.toString(System.currentTimeMillis()));

            }
            pending = PendingIntent.getActivity(context, 0, resultIntent, NotificationHelper.getPendingIntentFlag());

            Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // setNumber uses the line count as the badge number, e.g. 5 lines give 5.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setContentTitle(title)
                    .setContentText(mes_notify)
                    .setSound(defaultSoundUri)
                    .setSmallIcon(R.drawable.ic_status_bar)
                    .setContentIntent(pending)
                    .setChannelId(channelId)
                    .setNumber(lines.length)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setAutoCancel(true);

            NotificationManager notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.InboxStyle inboxStyle=new NotificationCompat.InboxStyle();

            // Moves events into the expanded layout, newest first
            for (int i = lines.length - 1; i >= 0; i--) {
                inboxStyle.addLine(lines[i]);
            }

            // Example: 10 lines give the summary "3 more"; 5 lines give just "5".
            if (lines.length>7){
                inboxStyle.setSummaryText((lines.length-7)+" more");
            }else{
                inboxStyle.setSummaryText(String.valueOf(lines.length));
            }

            builder.setStyle(inboxStyle);

            // Tagging by number replaces this contact's or group's previous summary instead of
            // stacking a new one.
            notificationmanager.notify(number, SINGLE_CHAT_NOTIFICATION_ID, builder.build());
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Posts a single untagged chat message alert that opens ChatAdvancedActivity for phonenumber;
     * a null displayname throws and is caught below.
     */
    public static void singleChatDisplayNotification(Context context, String phonenumber, String displayname, String msg){
        try{
            // Masking keeps the low 28 bits of the clock, so the cast always yields a non-negative
            // int that changes on each call and gives a new PendingIntent.
            int requestId = (int) (System.currentTimeMillis() & 0xfffffffL);
            String userName = displayname;
            // Only the part before the first "@" is shown, e.g. "name@domain" becomes "name".
            if(userName.contains("@")){
                String[] split = userName.split("@");
                userName = split[0];
            }
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = context.getString(R.string.app_name);
                int importance = NotificationManager.IMPORTANCE_HIGH;
                // Registers the same channel id as createChatChannel, here named after the app.
                NotificationChannel mChannel  = new NotificationChannel(channelId, name, importance);
                notificationManager.createNotificationChannel(mChannel);
            }
            // Clears any untagged notification with id 100 before posting.
            notificationManager.cancel(100);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                singleChatBuilder = new NotificationCompat.Builder(context, channelId);
            } else {
                singleChatBuilder = new NotificationCompat.Builder(context);
            }
            singleChatBuilder.setCategory(Notification.CATEGORY_MESSAGE);
            singleChatBuilder.setPriority(Notification.PRIORITY_MAX); // prior notification
            singleChatBuilder.setContentTitle(userName);
            singleChatBuilder.setContentText(msg);
            singleChatBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                    R.mipmap.ic_launcher));
            singleChatBuilder.setSmallIcon(R.drawable.ic_status_bar);
            singleChatBuilder.setColor(context.getResources().getColor(R.color.colorPrimary));

            singleChatBuilder.setAutoCancel(true);
            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            singleChatBuilder.setSound(notificationSound);
            singleChatBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);

            Intent notificationIntent = new Intent(context, ChatAdvancedActivity.class);
            notificationIntent.putExtra("contactNumber", "" + phonenumber);
            notificationIntent.putExtra("contactName", "" + userName);
            if (Constants.isVideoCallRunning){
                notificationIntent.putExtra("videoCallRunning", true);
            }
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(ChatAdvancedActivity.class);
            stackBuilder.addNextIntent(notificationIntent);
            PendingIntent intent = PendingIntent.getActivity(context, requestId, notificationIntent, NotificationHelper.getPendingIntentFlag());
            singleChatBuilder.setContentIntent(intent);

            // On API 26 and later the posted notification is built by the platform
            // Notification.Builder with just title, text, icon, tap intent and channel; below that
            // the fully configured singleChatBuilder is posted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                Notification notification = new Notification.Builder(context)
                        .setContentTitle(userName)
                        .setContentText(msg)
                        .setSmallIcon(R.drawable.ic_status_bar)
                        .setContentIntent(intent)
                        .setChannelId(channelId)
                        .build();
                mNotifyMgr.notify(SINGLE_CHAT_NOTIFICATION_ID, notification);
            } else {
                Notification notification = singleChatBuilder.build();
                notificationManager.notify(SINGLE_CHAT_NOTIFICATION_ID, notification);
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


}
