package com.telvalin.mosipc5auto.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvalin.mosipc5auto.chat.utils.ChatNotificationHelper;

/**
 * The receiver the SDK is given by class name for group events made by other members (added,
 * removed, group deleted). It posts a notification titled with the group name that opens the
 * group's manage screen. The intent carries groupid, groupname, event and message.
 */
public class CSGroupNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String groupId = intent.getStringExtra("groupid");
            String groupName = intent.getStringExtra("groupname");
            String message = intent.getStringExtra("message");
            if (groupId == null || groupId.equals("")) {
                return;
            }
            String title = (groupName == null || groupName.equals("")) ? "Group" : groupName;
            ChatNotificationHelper.notifyGroupEventNotification(context, title, message == null ? "" : message, groupId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
