/*
 * Builds JSON request frames and hands each one to ConnectionManager.send. Every frame starts from
 * frame(), which sets "op", and list arguments go through array(). Chat sends (sendMessage and
 * sendFileMessage) also touch the local chat table. They mark a row status 7 when send refuses the
 * frame, and a status post (chattype 2) is first written as an own row and addressed to the
 * recipients statusRecipients reads from the contact table. Group requests go through
 * sendGroupFrame and call signalling goes through sendCallFrame, so each public method only adds
 * its own fields. Any exception is passed to AppLogger.logException, and the boolean methods then
 * return false.
 */
package app.transfer;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.UUID;

import com.calbelia.googleproto.IamliveCommonClientServerMessage;

import connection.ConnectionManager;
import config.AppConfig;
import database.CallLogDatabase;

/**
 * Builds the request frames the SDK sends to the chat server (messages, receipts, typing,
 * presence, group requests and call signalling) and queues them on the shared connection. The
 * frame names and fields are those of the stand-in server (stubs/server/stubs/server/StandInServer.java).
 * Answers and pushes from the server are handled by AppLogger.onFrame.
 *
 * The methods that return a boolean return whether the frame could be queued, that is whether the
 * SDK has been initialised; the outcome arrives later as a broadcast.
 */
public class CallLogSender {

    /**
     * Each frame begins with only "op"; callers add every other field, and sendCallFrame writes
     * "op" itself into the object it is given instead of calling this.
     */
    static JSONObject frame(String op) throws Exception {
        JSONObject frame = new JSONObject();
        frame.put("op", op);
        return frame;
    }

    /**
     * A null list yields an empty array rather than failing, so the key is still present:
     * getPresence(null) sends "numbers": [].
     */
    static JSONArray array(List<String> values) {
        JSONArray array = new JSONArray();
        if (values != null) {
            for (String value : values) array.put(value);
        }
        return array;
    }

    /**
     * Sends a text message; chattype is 0 for a contact, 1 for a group and 2 for a status (to
     * "status_" + own id). A status goes to the app contacts allowed to see it (the
     * contact_isstatus_contact flag set by the status privacy) and is kept as an own status row.
     * An empty chatId gets a new one, which is returned.
     */
    public String sendMessage(String destination, String message, String chatId, int chattype) {
        // Message type 0 is passed when the caller gives none; the status row written below stores
        // message_type 0 in either case.
        return sendMessage(destination, message, chatId, chattype, 0);
    }

    /**
     * As above, carrying the message type of the chat row (1 text, 3 location, 6 contact) for the
     * recipients' row.
     */
    public String sendMessage(String destination, String message, String chatId, int chattype, int messageType) {
        try {
            // The id must be fixed before anything else, because the frame, the status row and the
            // failure marking all use it; null or "" becomes a random UUID.
            if (chatId == null || chatId.equals("")) chatId = UUID.randomUUID().toString();
            JSONObject frame = frame("msg");
            frame.put("to", destination);
            // Only chattype 1 sets "group"; a status (2) goes out with group false and relies on
            // "recipients" instead.
            frame.put("group", chattype == 1);
            frame.put("chatid", chatId);
            frame.put("chattype", chattype);
            frame.put("messagetype", messageType);
            frame.put("message", message);
            // For chattype 0 and 1 this method writes no row, so the row updated when sending
            // fails must already exist under chatId.
            if (chattype == 2) {
                // Recipients are read from the contact flags at send time, so a later privacy
                // change does not alter who got this frame.
                frame.put("recipients", statusRecipients());

                ContentValues values = new ContentValues();
                values.put("chat_id", chatId);
                values.put("destination_number", destination);
                values.put("chatgroupingidentifier", destination);
                values.put("chattype", 2);
                values.put("message_type", 0);
                values.put("message", message);
                values.put("time", AppConfig.clock.currentTime());
                values.put("isSender", 1);
                values.put("status", 0);
                // The own status row is inserted before the send so that setChatInt below finds it
                // when the frame is refused.
                CallLogDatabase.insertChat(values);
            }
            if (!ConnectionManager.send(frame)) {
                // Status 7 is the failed state. An exception thrown earlier skips this marking and
                // is only logged.
                CallLogDatabase.setChatInt(chatId, "status", 7);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        // The id is returned even after an exception, so a generated id still reaches the caller.
        return chatId;
    }

    /**
     * The app contacts allowed to see the own status (the contact_isstatus_contact flag set by the
     * status privacy).
     */
    static JSONArray statusRecipients() {
        JSONArray recipients = new JSONArray();
        // Only rows whose status flag is 1 are read; no matching rows gives an empty array.
        Cursor cursor = CallLogDatabase.getContactsCursorByFlag("contact_isstatus_contact", 1);
        while (cursor.moveToNext()) {
            // A contact needs contact_isappcontact 1 as well as the status flag, otherwise it is
            // skipped.
            if (cursor.getInt(cursor.getColumnIndexOrThrow("contact_isappcontact")) == 1) {
                recipients.put(cursor.getString(cursor.getColumnIndexOrThrow("contact_number")));
            }
        }
        // The cursor is closed only after the loop has read every row.
        cursor.close();
        return recipients;
    }

    /**
     * Tells the viewers of the own status chatId that it is removed; their devices delete it.
     */
    public void sendStatusRemoval(String chatId) {
        try {
            JSONObject frame = frame("msg");
            // The address repeats the own status destination form "status_" + own id used when a
            // status is posted.
            frame.put("to", "status_" + AppConfig.currentUser.getId());
            frame.put("chatid", chatId);
            frame.put("chattype", 2);
            frame.put("statusremoved", true);
            // The viewer list is read again now, so it follows the current flags rather than those
            // in force when the status was posted.
            frame.put("recipients", statusRecipients());
            // The send result is dropped and no local row changes here.
            ConnectionManager.send(frame);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sends the message of an uploaded file to the contact of the chat row chatId (of an own status
     * row, to the status viewers). The file itself is in the chat bucket under fileKey.
     */
    public void sendToContact(String chatId, String senderId, String fileKey, int fileType, String filePath, String fileName, String mimeType, String caption, String description, String thumbnailKey, String timestamp, String messageId, boolean encrypted) {
        // A thin entry point; isGroup false makes sendFileMessage read destination_number.
        sendFileMessage(false, chatId, senderId, fileKey, fileType, filePath, fileName, mimeType, caption, description, thumbnailKey, timestamp, messageId, encrypted);
    }

    public void sendToGroup(String chatId, String senderId, String fileKey, int fileType, String filePath, String fileName, String mimeType, String caption, String description, String thumbnailKey, String timestamp, String messageId, boolean encrypted) {
        // isGroup true makes sendFileMessage read destination_groupid and default chattype to 1.
        sendFileMessage(true, chatId, senderId, fileKey, fileType, filePath, fileName, mimeType, caption, description, thumbnailKey, timestamp, messageId, encrypted);
    }

    private void sendFileMessage(boolean isGroup, String chatId, String senderId, String fileKey, int fileType, String filePath, String fileName, String mimeType, String caption, String description, String thumbnailKey, String timestamp, String messageId, boolean encrypted) {
        try {
            // These defaults stay when no row has chatId: empty "to", size 0, chattype taken from
            // isGroup.
            String destination = "";
            long fileSize = 0;
            int chattype = isGroup ? 1 : 0;
            Cursor cursor = CallLogDatabase.getChatCursorByFilter("chat_id", chatId);
            if (cursor.moveToFirst()) {
                destination = cursor.getString(cursor.getColumnIndexOrThrow(isGroup ? "destination_groupid" : "destination_number"));
                // The row's chattype replaces the default, so a status row (2) gets recipients
                // below even though isGroup is false.
                chattype = cursor.getInt(cursor.getColumnIndexOrThrow("chattype"));
                fileSize = cursor.getLong(cursor.getColumnIndexOrThrow("file_size"));
                // An empty or null thumbnail key falls back to the row's thumbainalkey column,
                // spelled as the schema has it.
                if (thumbnailKey == null || thumbnailKey.equals("")) {
                    thumbnailKey = cursor.getString(cursor.getColumnIndexOrThrow("thumbainalkey"));
                }
            }
            // The cursor is closed before any frame is built.
            cursor.close();
            JSONObject frame = frame("msg");
            frame.put("to", destination);
            frame.put("group", isGroup);
            frame.put("chatid", chatId);
            frame.put("chattype", chattype);
            if (chattype == 2) frame.put("recipients", statusRecipients());
            frame.put("messagetype", fileType);
            // The caption is sent twice, as "message" and as "caption".
            frame.put("message", caption);
            frame.put("senderid", senderId);
            frame.put("filekey", fileKey);
            frame.put("filename", fileName);
            // The size comes from the stored row, not from the file on disk; a missing row sends
            // 0.
            frame.put("filesize", fileSize);
            frame.put("mimetype", mimeType);
            frame.put("caption", caption);
            frame.put("description", description);
            frame.put("thumbnailkey", thumbnailKey);
            frame.put("timestamp", timestamp);
            frame.put("messageid", messageId);
            frame.put("encrypted", encrypted);
            // A refused frame marks the row failed, as in sendMessage.
            if (!ConnectionManager.send(frame)) {
                CallLogDatabase.setChatInt(chatId, "status", 7);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Tells the sender of chatId that the message was delivered (4) or read (5).
     */
    public boolean sendReceipt(String to, String chatId, int status) {
        try {
            JSONObject frame = frame("receipt");
            frame.put("to", to);
            frame.put("chatid", chatId);
            // The status goes out as given, for example 5 from CSChat.sendReadReceipt; nothing is
            // checked or stored here.
            frame.put("status", status);
            return ConnectionManager.send(frame);
        } catch (Exception e) {
            AppLogger.logException(e);
            return false;
        }
    }

    public boolean sendTyping(String to, boolean isGroup, boolean isTyping) {
        try {
            JSONObject frame = frame("typing");
            frame.put("to", to);
            frame.put("group", isGroup);
            // Typing is fire-and-forget: no local state records it.
            frame.put("typing", isTyping);
            return ConnectionManager.send(frame);
        } catch (Exception e) {
            AppLogger.logException(e);
            return false;
        }
    }

    public boolean getPresence(List<String> numbers) {
        try {
            JSONObject frame = frame("presence");
            // The numbers go out as one array in a single frame.
            frame.put("numbers", array(numbers));
            return ConnectionManager.send(frame);
        } catch (Exception e) {
            AppLogger.logException(e);
            return false;
        }
    }

    /**
     * The value may be a JSON array, a string or a boolean; with a null key the frame holds only
     * "op" and "groupid".
     */
    boolean sendGroupFrame(String op, String groupId, String key, Object value) {
        try {
            JSONObject frame = frame(op);
            frame.put("groupid", groupId);
            // For example, deleteMember("g1", "n") sends
            // {"op":"deletemember","groupid":"g1","member":"n"}.
            if (key != null) frame.put(key, value);
            return ConnectionManager.send(frame);
        } catch (Exception e) {
            AppLogger.logException(e);
            return false;
        }
    }

    public void pullGroupDetails(String groupId) {
        // The send result is discarded, as in every group method except setAllowMembersToPost.
        sendGroupFrame("pullgroup", groupId, null, null);
    }

    public boolean pullGroupsList() {
        try {
            // The request carries no group id; it asks for the whole list.
            return ConnectionManager.send(frame("pullgroups"));
        } catch (Exception e) {
            AppLogger.logException(e);
            return false;
        }
    }

    public void addMembers(String groupId, List<String> members) {
        // A null list still sends "members": [].
        sendGroupFrame("addmembers", groupId, "members", array(members));
    }

    public void addAdmins(String groupId, List<String> admins) {
        sendGroupFrame("addadmins", groupId, "admins", array(admins));
    }

    public void deleteMember(String groupId, String member) {
        sendGroupFrame("deletemember", groupId, "member", member);
    }

    public void deleteAdmin(String groupId, String admin) {
        sendGroupFrame("deleteadmin", groupId, "admin", admin);
    }

    public void exitGroup(String groupId) {
        sendGroupFrame("exitgroup", groupId, null, null);
    }

    public void blockGroup(String groupId) {
        sendGroupFrame("blockgroup", groupId, null, null);
    }

    public void unblockGroup(String groupId) {
        sendGroupFrame("unblockgroup", groupId, null, null);
    }

    public void deleteGroup(String groupId) {
        sendGroupFrame("deletegroup", groupId, null, null);
    }

    public boolean setAllowMembersToPost(String groupId, boolean allow) {
        // The only group request whose boolean result reaches the caller.
        return sendGroupFrame("allowpost", groupId, "allow", allow);
    }

    /*
     * Each is relayed by the server to the other party as op "call" with the same "kind", plus
     * "from"; AppLogger.onCallFrame takes them there. */

    boolean sendCallFrame(String kind, String to, String callId, JSONObject fields) {
        try {
            // The caller's object is used and modified in place, and op, kind, to and callid
            // overwrite any keys of the same name.
            JSONObject frame = fields == null ? new JSONObject() : fields;
            frame.put("op", "call");
            frame.put("kind", kind);
            frame.put("to", to);
            frame.put("callid", callId);
            return ConnectionManager.send(frame);
        } catch (Exception e) {
            AppLogger.logException(e);
            return false;
        }
    }

    /** callType 1 voice, 2 video. */
    public boolean sendRinging(String callId, int callType, String number, boolean isLocalPlayingRinging) {
        try {
            JSONObject fields = new JSONObject();
            // Here calltype is an integer, while sendHold sends the enum's name string under the
            // same key.
            fields.put("calltype", callType);
            fields.put("localringing", isLocalPlayingRinging);
            // kind "ringing" goes to number, with the callId that ties the later frames together.
            return sendCallFrame("ringing", number, callId, fields);
        } catch (Exception e) {
            AppLogger.logException(e);
            return false;
        }
    }

    public boolean sendHold(String number, IamliveCommonClientServerMessage.callType callType, String callId, boolean isHold) {
        try {
            JSONObject fields = new JSONObject();
            // A null callType throws here, and the method returns false.
            fields.put("calltype", callType.name());
            fields.put("hold", isHold);
            return sendCallFrame("hold", number, callId, fields);
        } catch (Exception e) {
            AppLogger.logException(e);
            return false;
        }
    }

    /**
     * Only the offer carries "initiator"; time, recording and the account fields go to the other
     * party unchanged.
     */
    public boolean sendOffer(String number, int callType, String callId, String sdp, boolean isInitiator, long time, boolean recordingEnabled, String accountId, String accountToken) {
        try {
            JSONObject fields = new JSONObject();
            fields.put("calltype", callType);
            fields.put("sdp", sdp);
            fields.put("initiator", isInitiator);
            fields.put("time", time);
            fields.put("recording", recordingEnabled);
            fields.put("accountid", accountId);
            fields.put("accounttoken", accountToken);
            return sendCallFrame("offer", number, callId, fields);
        } catch (Exception e) {
            AppLogger.logException(e);
            return false;
        }
    }

    /**
     * Despite its name, this sends kind "answer", and "time" holds the answer time.
     */
    public boolean sendIncomingOffer(String number, int callType, String callId, String sdp, long answerTime, boolean recordingEnabled, String accountId, String accountToken) {
        try {
            JSONObject fields = new JSONObject();
            fields.put("calltype", callType);
            fields.put("sdp", sdp);
            fields.put("time", answerTime);
            fields.put("recording", recordingEnabled);
            fields.put("accountid", accountId);
            fields.put("accounttoken", accountToken);
            return sendCallFrame("answer", number, callId, fields);
        } catch (Exception e) {
            AppLogger.logException(e);
            return false;
        }
    }

    /**
     * candidateMessages travel as "removed"; a null list for either argument gives an empty array.
     */
    public boolean sendIceCandidates(String number, List<String> candidates, int callType, String callId, List<String> candidateMessages) {
        try {
            JSONObject fields = new JSONObject();
            fields.put("calltype", callType);
            // Each candidate string is copied into the array in list order.
            fields.put("candidates", array(candidates));
            fields.put("removed", array(candidateMessages));
            return sendCallFrame("ice", number, callId, fields);
        } catch (Exception e) {
            AppLogger.logException(e);
            return false;
        }
    }

    /**
     * Ends the call at the other party with the SIP-style cause (487 no answer, 415 no media...).
     */
    public boolean sendCallEnd(String number, int callType, String callId, long time, int causeCode, String causedBy, String accountId, String accountToken) {
        // The cause code and the causedBy text go out unchanged, next to the call's time.
        try {
            JSONObject fields = new JSONObject();
            fields.put("calltype", callType);
            fields.put("time", time);
            fields.put("causecode", causeCode);
            fields.put("causedby", causedBy);
            fields.put("accountid", accountId);
            fields.put("accounttoken", accountToken);
            return sendCallFrame("end", number, callId, fields);
        } catch (Exception e) {
            AppLogger.logException(e);
            return false;
        }
    }

    /**
     * Records on the call log row that its recording is stored under fileKey.
     */
    public void markRecordingUploaded(String callId, String fileKey) {
        // The transfer id is set to 0 and the percentage to 100; fileKey reaches only the log
        // line, not the row.
        CallLogDatabase.updateCallLogByCallIdAndFilter(callId, "recordingfiletransferid", 0);
        CallLogDatabase.updateCallLogByCallIdAndFilter(callId, "callog_transfer_percentage", 100);
        AppConfig.logger.info("Recording of call " + callId + " uploaded as " + fileKey);
    }
}
