/*
 * Passes each chat broadcast it receives to in-app local receivers. When neither the one-to-one
 * nor the group chat screen marks itself active, it also builds an inbox-style notification on a
 * worker thread. The worker finds a display name, reads the unread messages for the destination
 * number and turns each incoming one into a preview line. In groups, each line is prefixed with
 * the sender's contact name. It notifies only when the row with the broadcast's chat id is an
 * incoming message. Any exception in the worker is printed and dropped.
 */
package com.telvalin.mosipc5auto.chat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ca.wrapper.CSDataProvider;
import com.telvalin.mosipc5auto.chat.ui.ChatAdvancedActivity;
import com.telvalin.mosipc5auto.chat.utils.ChatNotificationHelper;
import com.telvalin.mosipc5auto.ui.GroupChatAdvancedActivity;

import java.util.ArrayList;

public class ChatReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // This runs before the screen check, so local receivers get the intent whether or not a
        // notification follows.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        if (!ChatAdvancedActivity.isChatScreenActive && !GroupChatAdvancedActivity.isGroupChatScreenActive) {
            // Cursor queries run on a new thread instead of the thread that calls onReceive.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Gives this worker thread its own Looper, so Handler-based APIs can be
                    // created on it.
                    Looper.prepare();
                    try {
                        // Holds the preview of the last incoming row handled. It becomes the
                        // notification's summary text and stays empty when there are no incoming
                        // rows.
                        String status = "";

                        String currentChatID = intent.getStringExtra("chatid");
                        String destinationNumber = intent.getStringExtra("destinationnumber");
                        String destinationName = intent.getStringExtra("destinationname");
                        int isGroupMessage = intent.getIntExtra("isgroupmessage", 0);

                        // For a one-to-one chat, an empty name falls back to the number. For a
                        // group, the destination number is looked up as a group_id and the name is
                        // taken from the first matching group row.
                        if (isGroupMessage == 0) {
                            if (destinationName.equals("")) {
                                destinationName = destinationNumber;
                            }
                        } else {
                            if (destinationName.equals("")) {
                                Cursor cursor = CSDataProvider.getGroupsCursorByFilter("group_id", destinationNumber);
                                if (cursor.getCount() > 0) {
                                    // Only the first row is read, because the break ends the loop
                                    // after one pass.
                                    while (cursor.moveToNext()) {
                                        destinationName = cursor.getString(cursor.getColumnIndexOrThrow("group_name"));
                                        break;
                                    }
                                }
                                cursor.close();
                            }
                        }

                        // sender flag of the message with the current chat id; a notification is shown only when it is 0
                        int currentChatSender = 1;
                        // Collects one preview line per incoming unread row, in cursor order.
                        ArrayList<String> messageList = new ArrayList<String>();
                        Cursor cursor = CSDataProvider.getChatCursorFilteredByNumberAndUnreadMessages(destinationNumber);
                        while (cursor.moveToNext()) {
                            int isSender = cursor.getInt(cursor.getColumnIndexOrThrow("isSender"));
                            String chatID = cursor.getString(cursor.getColumnIndexOrThrow("chat_id"));

                            // Only the first row with this id can set the flag to 0. After that,
                            // the check against 1 fails. A later row with the same id is used only
                            // if every earlier match had isSender 1.
                            if (chatID.equals(currentChatID)) {
                                if (currentChatSender == 1) {
                                    currentChatSender = isSender;
                                }
                            }

                            // Rows with isSender 0 are incoming and become preview lines. Outgoing
                            // rows only take part in the chat-id check above.
                            if (isSender == 0) {
                                String msg = cursor.getString(cursor.getColumnIndexOrThrow("message"));
                                int type = cursor.getInt(cursor.getColumnIndex("message_type"));
                                String groupChatSender = cursor.getString(cursor.getColumnIndexOrThrow("groupchatsender"));

                                // Types 0–2 show the message text and types 3–8 show a fixed
                                // label. Any other type leaves status as the previous row's
                                // preview, so that line is added a second time.
                                if (type == 0 || type == 1 || type == 2) {
                                    status = msg;
                                } else if (type == 3) {
                                    status = "Location Received";
                                } else if (type == 4) {
                                    status = "Image Received";
                                } else if (type == 5) {
                                    status = "Video Received";
                                } else if (type == 6) {
                                    status = "Contact Received";
                                } else if (type == 7) {
                                    status = "Document Received";
                                } else if (type == 8) {
                                    status = "Audio Received";
                                }


                                // The sender's number is replaced by the first matching contact
                                // name if there is one. For example, an image from an unknown
                                // number becomes "<number>:Image Received".
                                if (isGroupMessage == 1) {
                                    Cursor cr = CSDataProvider.getContactCursorByNumber(groupChatSender);
                                    if (cr.getCount() > 0) {
                                        while (cr.moveToNext()) {
                                            groupChatSender = cr.getString(cr.getColumnIndexOrThrow("contact_name"));
                                            break;
                                        }
                                    }
                                    cr.close();

                                    status = groupChatSender + ":" + status;
                                }

                                messageList.add(status);
                            }
                        }
                        cursor.close();

                        // No notification is shown when the chat id is not among the unread rows,
                        // or when its row is outgoing.
                        if (currentChatSender == 0) {
                            ChatNotificationHelper.notifyUserChatInBoxStyle(context, destinationNumber, messageList.toArray(new String[messageList.size()]),
                                    isGroupMessage, destinationName, status);
                        }
                    } catch (Exception e) {
                        // Errors such as a failed query or a missing column end the worker without
                        // showing a notification.
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }
}
