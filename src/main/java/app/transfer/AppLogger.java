package app.transfer;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ca.Utils.CSEvents;
import com.ca.Utils.CSExplicitEvents;
import com.ca.Utils.CSConstants;
import com.ca.views.CSPercentFrameLayout;
import com.ca.views.CSSurfaceViewRenderer;
import com.calbelia.googleproto.IamliveCommonClientServerMessage;
import com.calbelia.services.CACommonService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.app.AppRTCAudioManager;
import org.webrtc.app.PeerConnectionClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cache.ProfilePhotoCache;
import config.AppConfig;
import connection.ConnectionManager;
import database.CallLogDatabase;
import model.GroupUpdate;
import app.ice.IceCandidateRecord;

/**
 * The SDK engine behind the wrappers. It takes every frame the chat server sends (onFrame): the
 * answers to init, login, contacts and group requests, and the pushes (messages, receipts, typing,
 * presence, group events, call signalling), stores what they carry in CallLogDatabase and reports
 * them as the LocalBroadcastManager events of CSEvents, or as explicit broadcasts (CSExplicitEvents)
 * to the receiver classes registered through CSClient. It also sends group requests, deletes status
 * messages and runs file transfers. The call engine has its own section at the end.
 */
public class AppLogger {

    public CallLogSender sender = new CallLogSender();

    static final ExecutorService transfers = Executors.newCachedThreadPool();

    /** Password of the login CSClient asked for, stored once the server accepts it. */
    public static volatile String pendingPassword = "";

    /** Server time minus local time, taken at login. */
    public static volatile long serverTimeOffset = 0;

    /** KYC downloads: object name to the path the caller asked for. */
    static final Map<String, String> downloadTargets = new ConcurrentHashMap<String, String>();

    public static void logError(Exception e) {
        AppConfig.logger.error("SDK error", e);
    }

    public static void logException(Exception e) {
        AppConfig.logger.error("SDK exception", e);
    }

    static void broadcast(Intent intent) {
        if (CACommonService.appContext == null) return;
        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
    }

    static void broadcastResult(String action, boolean success, int code, String groupId) {
        Intent intent = new Intent(action);
        intent.putExtra("RESULT", success ? "success" : "failure");
        intent.putExtra("RESULTCODE", code);
        if (groupId != null) intent.putExtra("groupid", groupId);
        broadcast(intent);
    }

    /**
     * Sends the intent to the receiver class registered for this kind of event (settings written
     * by CSClient.registerExplicitEventReceivers). With none registered it goes out as a local
     * broadcast instead.
     */
    static void sendExplicit(String receiverSetting, Intent intent) {
        String receiver = CallLogDatabase.getSetting(receiverSetting);
        if (receiver.equals("") || CACommonService.appContext == null) {
            broadcast(intent);
            return;
        }
        intent.setComponent(new ComponentName(CACommonService.appContext.getPackageName(), receiver));
        CACommonService.appContext.sendBroadcast(intent);
    }

    public static void onFrame(JSONObject frame) {
        String op = frame.optString("op");
        boolean success = frame.optString("result").equals("success");
        int code = frame.optInt("code");
        try {
            if (op.equals("init")) {
                Boolean announce = ConnectionManager.initAnnounce.poll();
                if ((announce != null && announce) || !success) {
                    broadcastResult(CSEvents.CSCLIENT_INITILIZATION_RESPONSE, success, code, null);
                }
            } else if (op.equals("login")) {
                onLogin(frame, success, code);
            } else if (op.equals("contacts")) {
                JSONArray appUsers = frame.optJSONArray("appusers");
                for (int i = 0; appUsers != null && i < appUsers.length(); i++) {
                    CallLogDatabase.updateContactByNumber(appUsers.getString(i), "contact_isappcontact", 1);
                }
                if (!success) AppConfig.pendingSync = true;
                broadcastResult(CSEvents.CSCLIENT_ADDCONTACT_RESPONSE, success, code, null);
                if (success) broadcast(new Intent(CSEvents.CSCONTACTS_CONTACTSUPDATED));
            } else if (op.equals("msg")) {
                onMessage(frame);
            } else if (op.equals("sent")) {
                onStatusChange(frame.optString("chatid"), success ? 1 : 7);
            } else if (op.equals("receipt")) {
                onGroupReceipt(frame);
                onStatusChange(frame.optString("chatid"), frame.optInt("status"));
            } else if (op.equals("typing")) {
                Intent intent = new Intent(CSEvents.CSCHAT_ISTYPING);
                intent.putExtra("istyping", frame.optBoolean("typing"));
                intent.putExtra("destinationnumber", frame.optString("from"));
                intent.putExtra("destinationgroupid", frame.optBoolean("group") ? frame.optString("to") : "");
                broadcast(intent);
            } else if (op.equals("presence")) {
                JSONArray list = frame.optJSONArray("list");
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject presence = list.getJSONObject(i);
                    Intent intent = new Intent(CSEvents.CSCHAT_GETPRESENCE_RESPONSE);
                    intent.putExtra("RESULT", "success");
                    intent.putExtra("presencenumber", presence.optString("number"));
                    intent.putExtra("presencestatus", presence.optString("status"));
                    intent.putExtra("lastseentime", presence.optLong("lastseen"));
                    broadcast(intent);
                }
            } else if (op.equals("groupevent")) {
                onGroupEvent(frame);
            } else if (op.equals("call") || op.equals("callfailed") || op.equals("callsent")) {
                onCallFrame(frame);
            } else if (op.equals("logout")) {
                AppConfig.logger.info("SDK: logged out");
            } else {
                onGroupReply(op, frame, success, code);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    static void onLogin(JSONObject frame, boolean success, int code) {
        Boolean announce = ConnectionManager.loginAnnounce.poll();
        if (success) {
            CallLogDatabase.setSetting("setings_loginstatus", "1");
            CallLogDatabase.setSetting("setings_phoneNumber", frame.optString("id"));
            if (announce != null && announce) {
                CallLogDatabase.setSetting("setings_randomid", pendingPassword);
            }
            serverTimeOffset = frame.optLong("time", AppConfig.clock.currentTime()) - AppConfig.clock.currentTime();
            AppConfig.forceLogout = false;
            if (announce != null && announce) {
                broadcastResult(CSEvents.CSCLIENT_LOGIN_RESPONSE, true, code, null);
            }
            if (AppConfig.pendingSync) flush();
        } else {
            CallLogDatabase.setSetting("setings_loginstatus", "0");
            broadcastResult(CSEvents.CSCLIENT_LOGIN_RESPONSE, false, code, null);
        }
    }

    /**
     * Sends what waited for a connection: the contacts (pendingSync) and the chat uploads that
     * stopped before completion (pendingUpload).
     */
    public static void flush() {
        try {
            if (AppConfig.pendingSync) {
                JSONArray numbers = new JSONArray();
                Cursor cursor = CallLogDatabase.getContactsCursor(false);
                while (cursor.moveToNext()) {
                    numbers.put(cursor.getString(cursor.getColumnIndexOrThrow("contact_number")));
                }
                cursor.close();
                JSONObject frame = CallLogSender.frame("contacts");
                frame.put("numbers", numbers);
                if (CallLogDatabase.getSetting("setings_loginstatus").equals("1") && ConnectionManager.send(frame)) {
                    AppConfig.pendingSync = false;
                }
            }
            if (AppConfig.pendingUpload) {
                AppConfig.pendingUpload = false;
                AppLogger owner = new AppLogger();
                Cursor cursor = CallLogDatabase.getChatCursorForPendingUploads(4, 5, 7, 8);
                while (cursor.moveToNext()) {
                    String chatId = cursor.getString(cursor.getColumnIndexOrThrow("chat_id"));
                    ChatFileTransfers.uploadFile(owner, cursor, cursor.getString(cursor.getColumnIndexOrThrow("message")), "", chatId, false);
                }
                cursor.close();
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /*
     * A received message becomes a chat row (isSender 0, status 4), the sender gets a delivery
     * receipt, and the chat receiver gets CSChatReceiver. Group rows carry the group id as
     * destination; status messages (chattype 2) are stored without a chat notice. A file message's
     * chatfilename is its object key, which is also the name it downloads under. */

    static String contactName(String number) {
        String name = "";
        Cursor cursor = CallLogDatabase.getContactByNumber(number);
        if (cursor.moveToFirst()) {
            name = cursor.getString(cursor.getColumnIndexOrThrow("contact_name"));
        }
        cursor.close();
        return name == null ? "" : name;
    }

    static void onMessage(JSONObject frame) {
        String chatId = frame.optString("chatid");
        String from = frame.optString("from");
        boolean isGroup = frame.optBoolean("group");
        int chattype = frame.optInt("chattype");
        int messageType = frame.optInt("messagetype");
        String destination = isGroup ? frame.optString("to") : from;
        // The poster removed the status with isreceiverdelete (CSStatus.deleteStatusMessagebyfilter).
        if (chattype == 2 && frame.optBoolean("statusremoved")) {
            CallLogDatabase.deleteStatusChats("chat_id", chatId, null, 0, false, true);
            return;
        }

        // Frames queued while offline may come again after a lost connection.
        Cursor existing = CallLogDatabase.getChatCursorByFilter("chat_id", chatId);
        boolean known = existing.getCount() > 0;
        existing.close();
        if (!known) {
            ContentValues values = new ContentValues();
            values.put("chat_id", chatId);
            values.put("destination_number", destination);
            values.put("destination_name", isGroup ? "" : contactName(from));
            values.put("destination_groupid", isGroup ? destination : "");
            values.put("chatgroupingidentifier", destination);
            values.put("chattype", chattype);
            values.put("message_type", messageType);
            values.put("message", frame.optString("message"));
            values.put("time", frame.optLong("time", AppConfig.clock.currentTime()));
            values.put("isSender", 0);
            values.put("status", 4);
            if (isGroup) {
                values.put("groupchatsender", from);
                values.put("groupchatsendername", contactName(from));
            }
            values.put("chatfilename", frame.optString("filekey"));
            values.put("content_type", frame.optString("mimetype"));
            values.put("file_size", frame.optLong("filesize"));
            values.put("thumbainalkey", frame.optString("thumbnailkey"));
            CallLogDatabase.insertChat(values);
        }
        if (chattype == 2) {
            return;
        }
        new CallLogSender().sendReceipt(from, chatId, 4);

        Intent intent = new Intent(CSExplicitEvents.CSChatReceiver);
        intent.putExtra("chatid", chatId);
        intent.putExtra("destinationnumber", destination);
        intent.putExtra("destinationname", isGroup ? "" : contactName(from));
        intent.putExtra("isgroupmessage", isGroup ? 1 : 0);
        intent.putExtra("chattype", messageType);
        sendExplicit("setings_chatreceiver", intent);
    }

    /**
     * Raises the status of an own message (1 sent, 4 delivered, 5 read; 7 failed) and reports it.
     */
    static void onStatusChange(String chatId, int status) {
        Cursor cursor = CallLogDatabase.getChatCursorByFilter("chat_id", chatId);
        if (cursor.moveToFirst()) {
            int current = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
            String destination = cursor.getString(cursor.getColumnIndexOrThrow("destination_number"));
            if (status == 7 || status > current) {
                CallLogDatabase.setChatInt(chatId, "status", status);
                Intent intent = new Intent(CSEvents.CSCHAT_CHATUPDATED);
                intent.putExtra("destinationnumber", destination);
                intent.putExtra("chatid", chatId);
                broadcast(intent);
            }
        }
        cursor.close();
    }

    /**
     * Keeps a member's receipt of an own group message for its message info (GroupMessageInfoActivity).
     */
    static void onGroupReceipt(JSONObject frame) {
        String chatId = frame.optString("chatid");
        Cursor cursor = CallLogDatabase.getChatCursorByFilter("chat_id", chatId);
        if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndexOrThrow("chattype")) == 1
                && cursor.getInt(cursor.getColumnIndexOrThrow("isSender")) == 1) {
            CallLogDatabase.setGroupChatMessageInfo(chatId, frame.optString("from"), frame.optInt("status"), AppConfig.clock.currentTime());
        }
        cursor.close();
    }

    /**
     * Sends a create ("creategroup") or edit ("editgroup") request. An edit that leaves the
     * picture as it is (isPicUpdated false) keeps the stored one.
     */
    public void sendGroupRequest(String groupName, String groupDesc, String groupPicPath, String request, String groupId, int groupType, boolean isPicUpdated) {
        try {
            JSONObject frame = CallLogSender.frame(request);
            frame.put("groupid", groupId);
            frame.put("name", groupName);
            frame.put("desc", groupDesc);
            frame.put("pic", groupPicPath);
            frame.put("picupdated", isPicUpdated);
            if (!ConnectionManager.send(frame)) {
                broadcastResult(request.equals("creategroup") ? CSEvents.CSGROUPS_CREATEGROUP_RESPONSE : CSEvents.CSGROUPS_UPDATEGROUPINFO_RESPONSE, false, 0, groupId);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Stores a group from the server: its row (group_type 3 when only admins may post), its
     * members with their roles, and its picture path as image "group_" + id.
     */
    static void storeGroup(JSONObject group) throws Exception {
        String groupId = group.getString("groupid");
        String pic = group.optString("pic");
        String picId = pic.equals("") ? "" : "group_" + groupId;
        if (!picId.equals("")) {
            CallLogDatabase.insertImage(picId, pic);
        }
        ProfilePhotoCache.remove("group_" + groupId);
        ContentValues values = new ContentValues();
        values.put("group_id", groupId);
        values.put("group_name", group.optString("name"));
        values.put("group_dec", group.optString("desc"));
        values.put("group_profile_pic", picId);
        values.put("group_type", group.optBoolean("allowpost", true) ? 0 : 3);
        values.put("group_is_active", 1);
        values.put("group_is_blocked", group.optBoolean("blocked") ? 1 : 0);
        CallLogDatabase.insertGroup(values);

        Set<String> admins = new HashSet<String>();
        JSONArray adminList = group.optJSONArray("admins");
        for (int i = 0; adminList != null && i < adminList.length(); i++) admins.add(adminList.getString(i));
        CallLogDatabase.deleteGroupContacts(groupId);
        JSONArray members = group.optJSONArray("members");
        for (int i = 0; members != null && i < members.length(); i++) {
            String member = members.getString(i);
            CallLogDatabase.insertGroupContact(groupId, member, admins.contains(member) ? "Admin" : "Member");
        }
    }

    /** The group is kept with its chats but no longer active; its member list is dropped. */
    static void leaveGroup(String groupId) {
        CallLogDatabase.updateGroupByFilter(groupId, "group_is_active", "0");
        CallLogDatabase.deleteGroupContacts(groupId);
    }

    static void onGroupReply(String op, JSONObject frame, boolean success, int code) throws Exception {
        String groupId = frame.optString("groupid");
        JSONObject group = frame.optJSONObject("group");
        if (success && group != null) {
            storeGroup(group);
        }
        if (op.equals("creategroup")) {
            broadcastResult(CSEvents.CSGROUPS_CREATEGROUP_RESPONSE, success, code, groupId);
        } else if (op.equals("editgroup")) {
            Object pending = AppConfig.pendingGroupUpdates.remove(groupId);
            if (success && pending instanceof GroupUpdate && CallLogDatabase.getSetting("setings_groupactivityinchat").equals("1")) {
                GroupUpdate update = (GroupUpdate) pending;
                postGroupActivity(groupId, update.nameMessage);
                postGroupActivity(groupId, update.statusMessage);
                postGroupActivity(groupId, update.pictureMessage);
            }
            broadcastResult(CSEvents.CSGROUPS_UPDATEGROUPINFO_RESPONSE, success, code, groupId);
            if (success) broadcastResult(CSEvents.CSGROUPS_GROUPINFO_UPDATED, true, code, groupId);
        } else if (op.equals("pullgroup")) {
            if (!success) {
                leaveGroup(groupId);
            }
            broadcastResult(CSEvents.CSGROUPS_PULLGROUPDETAILS_RESPONSE, success, code, groupId);
        } else if (op.equals("pullgroups")) {
            Set<String> current = new HashSet<String>();
            JSONArray groups = frame.optJSONArray("groups");
            for (int i = 0; groups != null && i < groups.length(); i++) {
                storeGroup(groups.getJSONObject(i));
                current.add(groups.getJSONObject(i).getString("groupid"));
            }
            if (success) {
                // Groups left or deleted while this device was away.
                Cursor cursor = CallLogDatabase.getGroupsCursor();
                while (cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndexOrThrow("group_id"));
                    if (!current.contains(id)) leaveGroup(id);
                }
                cursor.close();
            }
            broadcastResult(CSEvents.CSGROUPS_PULLMYGROUPLIST_RESPONSE, success, code, null);
        } else if (op.equals("addmembers")) {
            broadcastResult(CSEvents.CSGROUPS_ADDMEMBERS_TOGROUP_RESPONSE, success, code, groupId);
        } else if (op.equals("addadmins")) {
            broadcastResult(CSEvents.CSGROUPS_ADDADMINSTOGROUP_RESPONSE, success, code, groupId);
        } else if (op.equals("deletemember")) {
            broadcastResult(CSEvents.CSGROUPS_DELETEUSERFROMGROUP_RESPONSE, success, code, groupId);
        } else if (op.equals("deleteadmin")) {
            broadcastResult(CSEvents.CSGROUPS_DELADMINSTOGROUP_RESPONSE, success, code, groupId);
        } else if (op.equals("allowpost")) {
            if (success) broadcastResult(CSEvents.CSGROUPS_GROUPINFO_UPDATED, true, code, groupId);
        } else if (op.equals("exitgroup")) {
            if (success) leaveGroup(groupId);
            broadcastResult(CSEvents.CSGROUPS_EXITGROUP_RESPONSE, success, code, groupId);
        } else if (op.equals("blockgroup") || op.equals("unblockgroup")) {
            if (success) CallLogDatabase.updateGroupByFilter(groupId, "group_is_blocked", op.equals("blockgroup") ? "1" : "0");
            broadcastResult(op.equals("blockgroup") ? CSEvents.CSGROUPS_BLOCKGROUP_RESPONSE : CSEvents.CSGROUPS_UNBLOCKGROUP_RESPONSE, success, code, groupId);
        } else if (op.equals("deletegroup")) {
            if (success) {
                CallLogDatabase.deleteGroup(groupId);
                CallLogDatabase.deleteGroupContacts(groupId);
            }
            broadcastResult(CSEvents.CSGROUPS_DELETEGROUP_RESPONSE, success, code, groupId);
        } else {
            AppConfig.logger.info("SDK: unhandled frame " + op);
        }
    }

    /**
     * A change made by another member: stored, reported locally, and told to the group
     * notification receiver with groupid, groupname, event and a message.
     */
    static void onGroupEvent(JSONObject frame) throws Exception {
        String event = frame.optString("event");
        String groupId = frame.optString("groupid");
        String by = frame.optString("by");
        JSONObject group = frame.optJSONObject("group");
        String groupName = group != null ? group.optString("name") : "";
        if (groupName.equals("")) {
            Cursor cursor = CallLogDatabase.getGroupsCursorByFilter("group_id", groupId);
            if (cursor.moveToFirst()) groupName = cursor.getString(cursor.getColumnIndexOrThrow("group_name"));
            cursor.close();
        }
        String byName = contactName(by).equals("") ? by.split("@")[0] : contactName(by);
        String message;
        if (event.equals("removed")) {
            leaveGroup(groupId);
            broadcastResult(CSEvents.CSGROUPS_DELETEDFROMGROUP, true, 1, groupId);
            message = byName + " removed you";
        } else if (event.equals("deleted")) {
            leaveGroup(groupId);
            broadcastResult(CSEvents.CSGROUPS_GROUPDELETEDTOGROUP, true, 1, groupId);
            message = byName + " deleted the group";
        } else {
            if (group != null) storeGroup(group);
            broadcastResult(CSEvents.CSGROUPS_GROUPINFO_UPDATED, true, 1, groupId);
            message = event.equals("added") ? byName + " added you" : byName + " updated the group";
        }
        if (event.equals("updated")) {
            return;
        }
        Intent intent = new Intent(CSExplicitEvents.CSGroupNotificationReceiver);
        intent.putExtra("groupid", groupId);
        intent.putExtra("groupname", groupName);
        intent.putExtra("event", event);
        intent.putExtra("message", message);
        sendExplicit("setings_groupnotificationreceiver", intent);
    }

    /**
     * Posts a group notice into the group's chat, as an own row and a message to the members.
     */
    static void postGroupActivity(String groupId, String notice) {
        if (notice == null || notice.equals("")) return;
        String chatId = java.util.UUID.randomUUID().toString();
        ContentValues values = new ContentValues();
        values.put("chat_id", chatId);
        values.put("destination_number", groupId);
        values.put("destination_groupid", groupId);
        values.put("chatgroupingidentifier", groupId);
        values.put("chattype", 1);
        values.put("message_type", 0);
        values.put("message", notice);
        values.put("time", AppConfig.clock.currentTime());
        values.put("isSender", 1);
        values.put("status", 0);
        CallLogDatabase.insertChat(values);
        new CallLogSender().sendMessage(groupId, notice, chatId, 1);
    }

    /**
     * Deletes status rows whose filter column equals filterValue; own ones when senderDelete,
     * received ones when receiverDelete. With receiverDelete the viewers of the own ones are told
     * to delete them too.
     */
    public boolean deleteStatusMessages(String filter, String filterValue, boolean senderDelete, boolean receiverDelete) {
        try {
            Cursor cursor = CallLogDatabase.getChatCursorByFilter(filter, filterValue);
            while (receiverDelete && cursor.moveToNext()) {
                if (cursor.getInt(cursor.getColumnIndexOrThrow("chattype")) == 2 && cursor.getInt(cursor.getColumnIndexOrThrow("isSender")) == 1) {
                    sender.sendStatusRemoval(cursor.getString(cursor.getColumnIndexOrThrow("chat_id")));
                }
            }
            cursor.close();
            CallLogDatabase.deleteStatusChats(filter, filterValue, null, 0, senderDelete, receiverDelete);
            return true;
        } catch (Exception e) {
            logException(e);
            return false;
        }
    }

    /**
     * Deletes the status rows with filter = filterValue that are older than time in timeFilter.
     */
    public boolean deleteStatusMessages(String filter, int filterValue, String timeFilter, long time, boolean senderDelete, boolean receiverDelete) {
        try {
            CallLogDatabase.deleteStatusChats(filter, String.valueOf(filterValue), timeFilter, time, senderDelete, receiverDelete);
            return true;
        } catch (Exception e) {
            logException(e);
            return false;
        }
    }

    /**
     * Uploads the file at fileNameUri to the chat bucket under fileName (no chat message).
     */
    public void uploadFile(String fileNameUri, String fileName) {
        String path = fileNameUri.startsWith("file://") ? fileNameUri.substring(7) : fileNameUri;
        transfers.execute(new FileUploadTask(this, path, 0, fileName, "", "", AppConfig.currentUser.getId(),
                0, fileName, "", "", "", String.valueOf(AppConfig.clock.currentTime()), "", false));
    }

    /**
     * Downloads fileName from the chat bucket to fileNameUri.
     */
    public void downloadFile(String fileNameUri, String fileName) {
        String path = fileNameUri.startsWith("file://") ? fileNameUri.substring(7) : fileNameUri;
        downloadTargets.put(fileName, path);
        transfers.execute(new FileDownloadTask(this, AppConfig.accessKey, AppConfig.secretKey, fileName, AppConfig.bucketName, ""));
    }

    /**
     * A transfer has a local file ready: an uploaded thumbnail of chat row chatId (fileName is
     * its thumbnail key), a downloaded chat file, or a requested download (no chat id).
     */
    public void onFileReady(String fileName, String filePath, String chatId) {
        try {
            if (chatId == null || chatId.equals("")) {
                String target = downloadTargets.remove(fileName);
                if (target != null && !target.equals(filePath)) {
                    copy(new File(filePath), new File(target));
                    filePath = target;
                }
                Intent intent = new Intent(CSEvents.CSFILE_DOWNLOADFILEDONE);
                intent.putExtra("filename", fileName);
                intent.putExtra("filepath", filePath);
                broadcast(intent);
                return;
            }
            String thumbnailKey = "";
            String destination = "";
            Cursor cursor = CallLogDatabase.getChatCursorByFilter("chat_id", chatId);
            if (cursor.moveToFirst()) {
                thumbnailKey = cursor.getString(cursor.getColumnIndexOrThrow("thumbainalkey"));
                destination = cursor.getString(cursor.getColumnIndexOrThrow("destination_number"));
            }
            cursor.close();
            if (fileName.equals(thumbnailKey)) {
                CallLogDatabase.setChatString(chatId, "thumbfilepath", filePath);
                CallLogDatabase.setChatInt(chatId, "thumbainalstatus", 1);
                Intent intent = new Intent(CSEvents.CSCHAT_CHATUPDATED);
                intent.putExtra("destinationnumber", destination);
                intent.putExtra("chatid", chatId);
                broadcast(intent);
            } else {
                CallLogDatabase.setChatString(chatId, "download_file_path", filePath);
                CallLogDatabase.setChatInt(chatId, "transfer_percentage", 100);
                CallLogDatabase.setChatInt(chatId, "chatfiletransferid", 0);
                Intent intent = new Intent(CSEvents.CSCHAT_DOWNLOADFILEDONE);
                intent.putExtra("chatid", chatId);
                intent.putExtra("filepath", filePath);
                broadcast(intent);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    static void copy(File from, File to) throws Exception {
        if (to.getParentFile() != null) to.getParentFile().mkdirs();
        InputStream in = new FileInputStream(from);
        OutputStream out = new FileOutputStream(to);
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
        in.close();
        out.close();
    }

    // ---- call engine ----

    /* Calls run on the WebRTC engine (its stand-in org.webrtc.app.PeerConnectionClient here): one
     * CallState per call id holds the peer connection, the audio routing, the renderers and the
     * hold and recording state. Signalling goes out through CallLogSender; what the other party
     * sends comes back through onCallFrame. */

    static final Map<String, CallState> calls = new ConcurrentHashMap<String, CallState>();

    /** An outgoing call nobody answers is ended after this long. */
    static final int NO_ANSWER_TIMEOUT_MS = 60000;

    /** Media lost for this long ends the call as NoMedia. */
    static final int NO_MEDIA_TIMEOUT_MS = 30000;

    /** The EGL context the video renderers share, made on the first video call. */
    static EglBase rendererEglBase;

    static Handler mainHandler;

    static synchronized Handler mainHandler() {
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        return mainHandler;
    }

    static class CallState implements PeerConnectionClient.PeerConnectionEvents {
        final String callId;
        final String number;
        final String type;
        final boolean initiator;
        String accountId = "";
        String accountToken = "";
        PeerConnectionClient peerClient;
        AppRTCAudioManager audioManager;
        CSSurfaceViewRenderer localRenderer;
        CSSurfaceViewRenderer remoteRenderer;
        boolean answered = false;
        boolean connected = false;
        boolean ended = false;
        boolean localHold = false;
        boolean remoteHold = false;
        boolean audioEnabled = true;
        boolean videoEnabled = true;
        boolean frontCamera = true;
        boolean localOnTop = true;
        long answerTime;
        String recordingPath = null;
        Runnable noAnswerTask;
        Runnable noMediaTask;

        CallState(String callId, String number, String type, boolean initiator) {
            this.callId = callId;
            this.number = number;
            this.type = type;
            this.initiator = initiator;
        }

        /** The call type in the signalling: 1 voice, 2 video, 3 PSTN. */
        int signalType() {
            return type.equals("video") ? 2 : type.equals("pstn") ? 3 : 1;
        }

        @Override
        public void onLocalDescription(SessionDescription sdp) {
            boolean recorded = CSConstants.CALLRECORD.RECORD.toString().equals(AppConfig.callRecordSettings.get(callId));
            if (initiator) {
                new CallLogSender().sendOffer(number, signalType(), callId, sdp.description, true, AppConfig.clock.currentTime(), recorded, accountId, accountToken);
            } else {
                new CallLogSender().sendIncomingOffer(number, signalType(), callId, sdp.description, answerTime, recorded, accountId, accountToken);
            }
        }

        /**
         * Sent as the candidate line and as {"ice":{candidate, sdpMid, sdpMLineIndex}}, the form
         * the other side stores as an IceCandidateRecord.
         */
        @Override
        public void onIceCandidate(IceCandidate candidate) {
            try {
                JSONObject ice = new JSONObject();
                ice.put("candidate", candidate.sdp);
                ice.put("sdpMid", candidate.sdpMid);
                ice.put("sdpMLineIndex", candidate.sdpMLineIndex);
                JSONObject message = new JSONObject();
                message.put("ice", ice);
                List<String> lines = new ArrayList<String>();
                lines.add(candidate.sdp);
                List<String> messages = new ArrayList<String>();
                messages.add(message.toString());
                if (!CallLogDatabase.getSetting("setings_loginstatus").equals("1")) {
                    logCandidateWait();
                }
                new CallLogSender().sendIceCandidates(number, lines, signalType(), callId, messages);
            } catch (Exception e) {
                logError(e);
            }
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] candidates) {
            AppConfig.logger.info("SDK: call " + callId + " ICE candidates removed");
        }

        /**
         * Media is up: the no-media timer stops, the call is reported connected, and recording
         * starts when it was asked for with the call.
         */
        @Override
        public void onIceConnected() {
            connected = true;
            if (noMediaTask != null) mainHandler().removeCallbacks(noMediaTask);
            Intent intent = new Intent(CSEvents.CSCALL_MEDIACONNECTED);
            intent.putExtra("callid", callId);
            broadcast(intent);
            if (CSConstants.CALLRECORD.RECORD.toString().equals(AppConfig.callRecordSettings.get(callId)) && recordingPath == null) {
                new AppLogger().startRecording(callId, 0);
            }
        }

        @Override
        public void onIceDisconnected() {
            mediaLost();
        }

        @Override
        public void onPeerConnectionClosed() {
            AppConfig.logger.info("SDK: call " + callId + " peer connection closed");
        }

        @Override
        public void onPeerConnectionStatsReady(StatsReport[] reports) {
            AppConfig.logger.info("SDK: call " + callId + " stats: " + reports.length + " reports");
        }

        @Override
        public void onPeerConnectionError(String description) {
            AppConfig.logger.info("SDK: call " + callId + " peer connection error: " + description);
            mediaLost();
        }

        /**
         * Reports the media lost and ends the call as NoMedia unless it comes back in time.
         */
        void mediaLost() {
            if (ended) return;
            connected = false;
            Intent intent = new Intent(CSEvents.CSCALL_MEDIADISCONNECTED);
            intent.putExtra("callid", callId);
            broadcast(intent);
            if (noMediaTask == null) {
                noMediaTask = new Runnable() {
                    @Override
                    public void run() {
                        if (!connected && !ended) {
                            new CallLogSender().sendCallEnd(number, signalType(), callId, AppConfig.clock.currentTime(), 415, "NoMedia", accountId, accountToken);
                            finishCall(CallState.this, CSEvents.CSCALL_NOMEDIA, 415, "NoMedia");
                        }
                    }
                };
            }
            mainHandler().removeCallbacks(noMediaTask);
            mainHandler().postDelayed(noMediaTask, NO_MEDIA_TIMEOUT_MS);
        }
    }

    /**
     * Starts a call on the engine. An initiator sends an offer to number and waits for the answer;
     * otherwise sdp is the caller's offer and the answer goes back at once. mediaType is "audio",
     * "video" or "pstn" (brandPin and fromDid belong to PSTN calls); renderers and layouts only
     * to video calls. accountId and accountToken go with the signalling. The stream and screen
     * share parameters (streamName, streamUrl, screenShare, screenCaptureIntent) are null or false
     * from every SDK caller: those sessions run in app.calls.CallSession.
     */
    public void startCall(boolean isInitiator, String number, String mediaType, String sdp, String callId,
                          CSSurfaceViewRenderer localRenderer, CSSurfaceViewRenderer remoteRenderer,
                          CSPercentFrameLayout localLayout, CSPercentFrameLayout remoteLayout, String brandPin,
                          String accountId, String accountToken, String streamName, String streamUrl,
                          boolean screenShare, Intent screenCaptureIntent, String fromDid, String contextMessage,
                          String location) {
        try {
            final CallState call = new CallState(callId, number, mediaType, isInitiator);
            call.accountId = accountId == null ? "" : accountId;
            call.accountToken = accountToken == null ? "" : accountToken;
            call.localRenderer = localRenderer;
            call.remoteRenderer = remoteRenderer;
            calls.put(callId, call);
            AppConfig.callsCount = calls.size();
            AppConfig.dstNumber = number;
            if (localLayout != null || remoteLayout != null) {
                CSPercentFrameLayout.callid = callId;
            }
            AppConfig.logger.info("SDK: start " + mediaType + " call " + callId + (isInitiator ? " to " : " from ") + number
                    + " brandpin:" + brandPin + " fromdid:" + fromDid + " context:" + contextMessage + " location:" + location);

            // Video calls start on the speaker, the others on the earpiece (or a headset when one
            // is there).
            call.audioManager = new AppRTCAudioManager(CACommonService.appContext);
            routeAudio(call, mediaType.equals("video"), false);

            String audioCodec = CallLogDatabase.getSetting("setings_preferred_audio_codec");
            String videoCodec = CallLogDatabase.getSetting("setings_preferred_video_codec");
            int width = 320;
            int height = 240;
            try {
                width = Integer.parseInt(CallLogDatabase.getSetting("mediasettings_prefvideowidth"));
                height = Integer.parseInt(CallLogDatabase.getSetting("mediasettings_prefvideolength"));
            } catch (Exception e) {
                // no preferred size stored: 320x240
            }
            PeerConnectionClient.PeerConnectionParameters parameters = new PeerConnectionClient.PeerConnectionParameters(
                    mediaType.equals("video"), false, false, width, height, 15, 1000,
                    videoCodec.equals("") ? "VP8" : videoCodec, true, false, 32,
                    audioCodec.equals("") ? "opus" : audioCodec,
                    false, false, false, false, false, false, false, false, false, screenShare, null);
            call.peerClient = new PeerConnectionClient(CACommonService.appContext, rendererEglBase, parameters, call, callId);
            call.peerClient.createPeerConnectionFactory(new PeerConnectionFactory.Options());
            call.peerClient.createPeerConnection(remoteRenderer, localRenderer, null, null);

            if (isInitiator) {
                call.peerClient.createOffer();
                call.noAnswerTask = new Runnable() {
                    @Override
                    public void run() {
                        if (!call.answered && !call.ended) {
                            new CallLogSender().sendCallEnd(call.number, call.signalType(), call.callId, AppConfig.clock.currentTime(), 487, "NoAnswer", call.accountId, call.accountToken);
                            finishCall(call, CSEvents.CSCALL_NOANSWER, 487, "NoAnswer");
                        }
                    }
                };
                mainHandler().postDelayed(call.noAnswerTask, NO_ANSWER_TIMEOUT_MS);
            } else {
                call.answered = true;
                call.answerTime = AppConfig.clock.currentTime();
                call.peerClient.setRemoteDescription(new SessionDescription(SessionDescription.Type.OFFER, sdp));
                call.peerClient.createAnswer();
                // Candidates that came before the answer
                for (IceCandidateRecord record : AppConfig.incallCandidates) {
                    if (record.getCallId().equals(callId)) {
                        addRemoteCandidate(call, record.getCandidate());
                        AppConfig.incallCandidates.remove(record);
                    }
                }
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    static void addRemoteCandidate(CallState call, String message) {
        try {
            JSONObject ice = new JSONObject(message).getJSONObject("ice");
            call.peerClient.addRemoteIceCandidate(new IceCandidate(ice.optString("sdpMid"), ice.optInt("sdpMLineIndex"), ice.getString("candidate")));
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Ends the call here and tells remote (the other party's address) with the status and reason,
     * for example 200 "UserTerminated" or "UserBusy". A call that never started here (an incoming
     * call rejected before answering) is only told to the caller and marked ended.
     */
    public void endCall(String media, String remote, String callId, int status, String reason) {
        try {
            CallState call = calls.get(callId);
            int signalType = media.equals("video") ? 2 : media.equals("pstn") ? 3 : 1;
            new CallLogSender().sendCallEnd(remote, signalType, callId, AppConfig.clock.currentTime(), status, reason,
                    call == null ? "" : call.accountId, call == null ? "" : call.accountToken);
            if (call != null) {
                finishCall(call, CSEvents.CSCALL_CALLENDED, status, reason);
            } else {
                CallLogDatabase.updateCallLogByCallIdAndFilter(callId, "calllog_remotesdp", "CallEnded");
                Intent intent = new Intent(CSEvents.CSCALL_CALLENDED);
                intent.putExtra("callid", callId);
                intent.putExtra("endReason", reason);
                intent.putExtra("endStatus", status);
                broadcast(intent);
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Tears the call down once: timers, recording (then uploaded), peer connection, audio routing
     * and renderers; stores the talk time on the call log row and reports event.
     */
    static void finishCall(CallState call, String event, int status, String reason) {
        synchronized (call) {
            if (call.ended) return;
            call.ended = true;
        }
        calls.remove(call.callId);
        AppConfig.callsCount = calls.size();
        if (call.noAnswerTask != null) mainHandler().removeCallbacks(call.noAnswerTask);
        if (call.noMediaTask != null) mainHandler().removeCallbacks(call.noMediaTask);
        try {
            if (call.recordingPath != null) {
                call.peerClient.stopRecording(call.callId);
                String fileKey = new File(call.recordingPath).getName();
                transfers.execute(new RecordingUploadTask(new AppLogger(), call.recordingPath, call.callId, 0, fileKey));
            }
            call.peerClient.close(call.callId, reason.equals("UserTerminated"));
            call.audioManager.stop();
        } catch (Exception e) {
            logError(e);
        }
        final CSSurfaceViewRenderer local = call.localRenderer;
        final CSSurfaceViewRenderer remote = call.remoteRenderer;
        if (local != null || remote != null) {
            mainHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (local != null) local.release();
                        if (remote != null) remote.release();
                    } catch (Exception e) {
                        logError(e);
                    }
                }
            });
        }
        long seconds = call.answered ? (AppConfig.clock.currentTime() - call.answerTime) / 1000 : 0;
        CallLogDatabase.updateCallLogByCallIdAndFilter(call.callId, "calllog_duration", String.valueOf(seconds));
        logCallEnd();

        Intent intent = new Intent(event);
        intent.putExtra("callid", call.callId);
        intent.putExtra("dstnumber", call.number);
        intent.putExtra("endReason", reason);
        intent.putExtra("endStatus", status);
        broadcast(intent);
        broadcast(new Intent(CSEvents.CSCALL_CALLLOGUPDATED));
    }

    /**
     * Call signalling from the server: op "call" (relayed from the other party, with "kind" as
     * sent by CallLogSender: ringing, hold, offer, answer, ice, end), "callsent" (the server passed
     * a frame of this side on) or "callfailed" (the callee is not connected).
     */
    static void onCallFrame(JSONObject frame) {
        AppConfig.logger.info("SDK: call frame " + frame.optString("kind") + " for " + frame.optString("callid"));
        try {
            String callId = frame.optString("callid");
            String kind = frame.optString("kind");
            CallState call = calls.get(callId);
            if (call == null) toCallSession(frame);
            if (frame.optString("op").equals("callsent")) return;
            if (frame.optString("op").equals("callfailed")) {
                if (call != null && !call.answered) {
                    finishCall(call, CSEvents.CSCALL_CALLENDED, 480, "UserNotReachable");
                }
            } else if (kind.equals("offer")) {
                onIncomingCall(frame);
            } else if (kind.equals("ringing")) {
                if (call != null) {
                    Intent intent = new Intent(CSEvents.CSCALL_RINGING);
                    intent.putExtra("callid", callId);
                    intent.putExtra("iscallwaiting", false);
                    broadcast(intent);
                }
            } else if (kind.equals("answer")) {
                if (call != null && call.initiator && !call.answered) {
                    call.answered = true;
                    call.answerTime = AppConfig.clock.currentTime();
                    if (call.noAnswerTask != null) mainHandler().removeCallbacks(call.noAnswerTask);
                    CallLogDatabase.updateCallLogByCallIdAndFilter(callId, "calllog_remotesdp", frame.optString("sdp"));
                    // Reported before the answer is applied, so it comes ahead of the media event
                    Intent intent = new Intent(CSEvents.CSCALL_CALLANSWERED);
                    intent.putExtra("callid", callId);
                    broadcast(intent);
                    call.peerClient.setRemoteDescription(new SessionDescription(SessionDescription.Type.ANSWER, frame.optString("sdp")));
                }
            } else if (kind.equals("ice")) {
                // "removed" carries the {"ice":{..}} forms of the candidates (see onIceCandidate)
                JSONArray messages = frame.optJSONArray("removed");
                for (int i = 0; messages != null && i < messages.length(); i++) {
                    if (call != null) {
                        addRemoteCandidate(call, messages.getString(i));
                    } else {
                        AppConfig.incallCandidates.add(new IceCandidateRecord(callId, messages.getString(i)));
                    }
                }
                Intent intent = new Intent("sendIceCandidatesInDirectAVCallReqsuccess");
                intent.putExtra("callid", callId);
                broadcast(intent);
            } else if (kind.equals("hold")) {
                if (call != null) {
                    call.remoteHold = frame.optBoolean("hold");
                    Intent intent = new Intent(CSEvents.CSCALL_HOLD_UNHOLD_RESPONSE);
                    intent.putExtra("callid", callId);
                    intent.putExtra("hold", call.remoteHold);
                    broadcast(intent);
                }
            } else if (kind.equals("end")) {
                if (call != null) {
                    finishCall(call, CSEvents.CSCALL_CALLENDED, frame.optInt("causecode"), frame.optString("causedby"));
                } else {
                    onIncomingCallEnded(frame);
                }
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * A frame of a call not started here (an app.calls.CallSession) goes out as the broadcast the
     * session listens for: its offer or answer passed on, its call failed, the other party's
     * answer or end. Its ICE frames take the common broadcast in onCallFrame.
     */
    static void toCallSession(JSONObject frame) {
        String op = frame.optString("op");
        String kind = frame.optString("kind");
        String action = op.equals("callfailed") ? "directAudioVideoCallStartResfailure"
                : op.equals("callsent") && kind.equals("offer") ? "directAudioVideoCallStartRessuccess"
                : op.equals("callsent") && kind.equals("answer") ? "directAudioVideoCallAnswerRessuccess"
                : op.equals("call") && kind.equals("answer") ? "directAudioVideoCallAnswerReq"
                : op.equals("call") && kind.equals("end") ? "directAudioVideoCallEndReq" : null;
        if (action == null) return;
        Intent intent = new Intent(action);
        intent.putExtra("callid", frame.optString("callid"));
        intent.putExtra("dstnumber", frame.optString("to"));
        intent.putExtra("sdp", frame.optString("sdp"));
        broadcast(intent);
    }

    /**
     * An offer for a new call: a call log row holding the caller's SDP (the answer tasks wait
     * for it), then CSCallReceiver to the registered call receiver.
     */
    static void onIncomingCall(JSONObject frame) {
        String callId = frame.optString("callid");
        String from = frame.optString("from");
        int callType = frame.optInt("calltype");
        Cursor known = CallLogDatabase.getCallLogCursorByFilter("calllog_callid", callId);
        boolean isKnown = known.getCount() > 0;
        known.close();
        if (isKnown) return;
        String name = contactName(from);
        long time = frame.optLong("time", AppConfig.clock.currentTime());
        String direction = callType == 2 ? "INCOMING VIDEO CALL" : callType == 3 ? "INCOMING PSTN CALL" : "INCOMING AUDIO CALL";
        CallLogDatabase.insertCallLog(name.equals("") ? "Unknown" : name, from, direction, time, "0", frame.optString("sdp"), callId);
        broadcast(new Intent(CSEvents.CSCALL_CALLLOGUPDATED));

        Intent intent = new Intent(CSExplicitEvents.CSCallReceiver);
        intent.putExtra("callid", callId);
        intent.putExtra("srcnumber", from);
        intent.putExtra("sDstMobNu", AppConfig.currentUser.getId());
        intent.putExtra("callType", callType == 2 ? "video" : callType == 3 ? "pstn" : "audio");
        intent.putExtra("callactive", calls.size());
        intent.putExtra("callstarttime", time);
        sendExplicit("setings_callreceiver", intent);
    }

    /**
     * The caller ended a call not answered here: the row is marked ended (an answer task still
     * waiting stops), the screen is told, and an unanswered call goes to the missed call receiver.
     */
    static void onIncomingCallEnded(JSONObject frame) {
        String callId = frame.optString("callid");
        String from = frame.optString("from");
        Cursor cursor = CallLogDatabase.getCallLogCursorByFilter("calllog_callid", callId);
        boolean incoming = false;
        long time = AppConfig.clock.currentTime();
        if (cursor.moveToFirst()) {
            incoming = cursor.getString(cursor.getColumnIndexOrThrow("calllog_dir")).startsWith("INCOMING");
            time = cursor.getLong(cursor.getColumnIndexOrThrow("calllog_time"));
        }
        cursor.close();
        CallLogDatabase.updateCallLogByCallIdAndFilter(callId, "calllog_remotesdp", "CallEnded");
        Intent intent = new Intent(CSEvents.CSCALL_CALLENDED);
        intent.putExtra("callid", callId);
        intent.putExtra("endReason", frame.optString("causedby"));
        intent.putExtra("endStatus", frame.optInt("causecode"));
        broadcast(intent);
        if (incoming) {
            Intent missed = new Intent(CSExplicitEvents.CSCallMissed);
            missed.putExtra("callid", callId);
            missed.putExtra("number", from);
            missed.putExtra("name", contactName(from));
            missed.putExtra("time", time);
            sendExplicit("setings_callmissedreceiver", missed);
        }
    }

    public static void logCallEnd() {
        AppConfig.logger.info("SDK: call ended, calls running: " + calls.size());
    }

    public static void logCandidateWait() {
        AppConfig.logger.info("SDK: not logged in, ICE candidates wait for the login");
    }

    /** "audio", "video", "pstn", or "unknown" for a call not running here. */
    public static String getCallType(String callId) {
        CallState call = callId == null ? null : calls.get(callId);
        return call == null ? "unknown" : call.type;
    }

    public static boolean isRemoteHolded(String callId) {
        CallState call = calls.get(callId);
        return call != null && call.remoteHold;
    }

    public static boolean isLocalHolded(String callId) {
        CallState call = calls.get(callId);
        return call != null && call.localHold;
    }

    /**
     * Binds both renderers to the shared EGL context: the local preview mirrored and drawn over
     * the remote video, which fits inside its view.
     */
    public static void setupRenderers(CSSurfaceViewRenderer localRenderer, CSSurfaceViewRenderer remoteRenderer) {
        try {
            if (rendererEglBase == null) rendererEglBase = EglBase.create();
            localRenderer.init(rendererEglBase.getEglBaseContext(), null);
            remoteRenderer.init(rendererEglBase.getEglBaseContext(), null);
        } catch (Throwable e) {
            AppConfig.logger.error("SDK: renderers without EGL", e);
        }
        localRenderer.setZOrderMediaOverlay(true);
        localRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        localRenderer.setMirror(true);
        remoteRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        remoteRenderer.setMirror(false);
    }

    /**
     * The same, with the local preview as the view the draggable layout moves and taps on.
     */
    public static void setupDraggableRenderers(CSSurfaceViewRenderer localRenderer, CSSurfaceViewRenderer remoteRenderer) {
        setupRenderers(localRenderer, remoteRenderer);
        CSPercentFrameLayout.localRender = localRenderer;
    }

    /**
     * Makes the local preview a box of 30% by 25% in the top right corner of its draggable
     * layout; the remote video fills its own.
     */
    public static void applyDraggableLayout(CSSurfaceViewRenderer localRenderer, CSSurfaceViewRenderer remoteRenderer) {
        try {
            if (localRenderer.getLayoutParams() instanceof CSPercentFrameLayout.LayoutParams) {
                CSPercentFrameLayout.LayoutParams params = (CSPercentFrameLayout.LayoutParams) localRenderer.getLayoutParams();
                params.getPercentLayoutInfo().widthPercent = 0.3f;
                params.getPercentLayoutInfo().heightPercent = 0.25f;
                params.gravity = Gravity.TOP | Gravity.END;
                localRenderer.setLayoutParams(params);
            }
            remoteRenderer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * The recordings folder in the app's external files directory, made when missing.
     */
    public static String prepareRecordingFolder(String folder) {
        File dir = new File(CACommonService.appContext.getExternalFilesDir(null), folder);
        if (!dir.exists()) dir.mkdirs();
        return dir.getPath();
    }

    /**
     * enabled false mutes the microphone. With holdUse (hold and unhold) it also sets the local
     * hold state, and ending the hold keeps a mute the user chose.
     */
    public void setAudioEnabled(String type, boolean enabled, String callId, boolean holdUse) {
        CallState call = calls.get(callId);
        if (call == null) return;
        if (holdUse) {
            call.localHold = !enabled;
            call.peerClient.setAudioEnabled(enabled && call.audioEnabled);
        } else {
            call.audioEnabled = enabled;
            call.peerClient.setAudioEnabled(enabled && !call.localHold);
        }
    }

    public void setVideoEnabled(String type, boolean enabled, String callId, boolean holdUse) {
        CallState call = calls.get(callId);
        if (call == null) return;
        if (holdUse) {
            call.peerClient.setVideoEnabled1(enabled && call.videoEnabled, true, enabled);
        } else {
            call.videoEnabled = enabled;
            call.peerClient.setVideoEnabled1(enabled, false, enabled);
        }
    }

    public void setSpeakerEnabled(String type, boolean speaker, String callId) {
        CallState call = calls.get(callId);
        if (call != null) routeAudio(call, speaker, false);
    }

    public void setBluetoothEnabled(String type, boolean bluetooth, String callId) {
        CallState call = calls.get(callId);
        if (call != null) routeAudio(call, false, bluetooth);
    }

    /**
     * Bluetooth or the speaker when asked for; otherwise a Bluetooth or wired headset when
     * present, else the earpiece. The choice is reported as CSCALL_SELECTEDAUDIODEVICE.
     */
    static void routeAudio(CallState call, boolean speaker, boolean bluetooth) {
        Set<AppRTCAudioManager.AudioDevice> devices = call.audioManager.getAudioDevices();
        AppRTCAudioManager.AudioDevice device;
        if (bluetooth && devices.contains(AppRTCAudioManager.AudioDevice.BLUETOOTH)) {
            device = AppRTCAudioManager.AudioDevice.BLUETOOTH;
        } else if (speaker) {
            device = AppRTCAudioManager.AudioDevice.SPEAKER_PHONE;
        } else if (devices.contains(AppRTCAudioManager.AudioDevice.WIRED_HEADSET)) {
            device = AppRTCAudioManager.AudioDevice.WIRED_HEADSET;
        } else if (devices.contains(AppRTCAudioManager.AudioDevice.EARPIECE)) {
            device = AppRTCAudioManager.AudioDevice.EARPIECE;
        } else {
            device = AppRTCAudioManager.AudioDevice.SPEAKER_PHONE;
        }
        call.audioManager.selectAudioDevice(device);
        Intent intent = new Intent(CSEvents.CSCALL_SELECTEDAUDIODEVICE);
        intent.putExtra("callid", call.callId);
        intent.putExtra("AudioDevice", CSConstants.AudioDevice.valueOf(device.name()).ordinal());
        broadcast(intent);
    }

    /**
     * The result goes out as CSCALL_SEND_DTMF_TONE_RESPONSE.
     */
    public void sendDtmf(String type, String tone, String callId, int duration, int gap) {
        CallState call = calls.get(callId);
        boolean sent = call != null && call.peerClient.sendDTMF(tone, duration, gap);
        Intent intent = new Intent(CSEvents.CSCALL_SEND_DTMF_TONE_RESPONSE);
        intent.putExtra("callid", callId);
        intent.putExtra("tone", tone);
        intent.putExtra("RESULT", sent ? "success" : "failure");
        broadcast(intent);
    }

    /**
     * The camera in use changes between front and back; the preview is mirrored for the front.
     */
    public void switchCamera(String type, String callId) {
        final CallState call = calls.get(callId);
        if (call == null || call.localRenderer == null) return;
        call.frontCamera = !call.frontCamera;
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                call.localRenderer.setMirror(call.frontCamera);
            }
        });
    }

    /**
     * The local and the remote video change places: their layouts, and which one is drawn on top.
     */
    public void swapVideoViews(String type, String callId) {
        final CallState call = calls.get(callId);
        if (call == null || call.localRenderer == null || call.remoteRenderer == null) return;
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams localParams = call.localRenderer.getLayoutParams();
                call.localRenderer.setLayoutParams(call.remoteRenderer.getLayoutParams());
                call.remoteRenderer.setLayoutParams(localParams);
                call.localOnTop = !call.localOnTop;
                call.localRenderer.setZOrderMediaOverlay(call.localOnTop);
                call.remoteRenderer.setZOrderMediaOverlay(!call.localOnTop);
                CSPercentFrameLayout.localRender = call.localOnTop ? call.localRenderer : call.remoteRenderer;
            }
        });
    }

    /**
     * Holds (mutes and tells the other party) or resumes a PSTN call.
     */
    public void setHold(String type, boolean hold, String callId) {
        CallState call = calls.get(callId);
        if (call == null) return;
        call.localHold = hold;
        call.peerClient.setAudioEnabled(!hold && call.audioEnabled);
        new CallLogSender().sendHold(call.number, IamliveCommonClientServerMessage.callType.E_VOICECALL, callId, hold);
    }

    /**
     * Records the call into the recordings folder as <number>_<callId>.wav; the file is uploaded
     * when the call ends. A call whose media is not up yet is tried again once a second, retries
     * times. False when there is no such call or no retry is left.
     */
    public boolean startRecording(final String callId, final int retries) {
        CallState call = calls.get(callId);
        if (call == null) return false;
        if (!call.connected) {
            if (retries <= 0) return false;
            mainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startRecording(callId, retries - 1);
                }
            }, 1000);
            return true;
        }
        if (call.recordingPath != null) return true;
        String path = prepareRecordingFolder(AppConfig.recordingFolder) + File.separator
                + call.number.split("@")[0].replace("+", "") + "_" + callId + ".wav";
        call.peerClient.startRecording(path, callId, call.number);
        call.recordingPath = path;
        AppConfig.recordedCallIds.add(callId);
        AppConfig.recordedCallMap.put(callId, path);
        Intent intent = new Intent(CSEvents.CSCALL_RECORDING_STATUS);
        intent.putExtra("callid", callId);
        intent.putExtra("recording", true);
        intent.putExtra("filepath", path);
        broadcast(intent);
        return true;
    }
}
