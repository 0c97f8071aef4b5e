/*
 * Writes rows directly with CallLogDatabase, then reads them back through CSDataProvider queries,
 * with no server involved. The column helper collects one column from every row, and chat builds a
 * chat row from positional values. The static AppConfig.forceLogout flag is reset after each test,
 * so the forced-logout case cannot leak into other tests.
 */
package com.ca.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import com.ca.app.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import config.AppConfig;
import database.CallLogDatabase;

/**
 * The local queries the jobs read through CSDataProvider return what the SDK stored: call logs,
 * chats by conversation and unread state, pending file transfers, and settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class CSDataProviderTest {

    @After
    public void clearForceLogout() {
        // forceLogout is static, so if the settings test failed midway without this reset,
        // getLoginstatus would stay false for the tests after it.
        AppConfig.forceLogout = false;
    }

    /**
     * Reads from the cursor's current position to the end, then closes it, so the cursor cannot be
     * used again afterwards.
     */
    static List<String> column(Cursor cursor, String column) {
        List<String> values = new ArrayList<String>();
        while (cursor.moveToNext()) values.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
        cursor.close();
        return values;
    }

    /**
     * Group chats also fill destination_groupid and use chattype 1, while one-to-one chats leave
     * the group ID empty. Both kinds group under the conversation value.
     */
    static void chat(String chatId, String conversation, boolean isGroup, int isSender, int status, long time,
                     int messageType, int autoTransfer, int percentage) {
        ContentValues values = new ContentValues();
        values.put("chat_id", chatId);
        values.put("destination_number", conversation);
        values.put("destination_groupid", isGroup ? conversation : "");
        values.put("chatgroupingidentifier", conversation);
        values.put("chattype", isGroup ? 1 : 0);
        values.put("isSender", isSender);
        values.put("status", status);
        values.put("time", time);
        values.put("message_type", messageType);
        values.put("chatfileautosendorrecv", autoTransfer);
        values.put("transfer_percentage", percentage);
        CallLogDatabase.insertChat(values);
    }

    @Test
    public void callLogRowsComeBackGroupedByNumberWithTheirDuration() {
        CallLogDatabase.insertCallLog("Ann", "100", "OUTGOING AUDIO CALL", 1000L, "0", "", "c1");
        CallLogDatabase.insertCallLog("Bob", "200", "OUTGOING PSTN CALL", 2000L, "0", "", "c2");
        CallLogDatabase.insertCallLog("Ann", "100", "INCOMING VIDEO CALL", 3000L, "0", "", "c3");
        // Targets the Ann/"100" row by its time stamp of 3000, the c3 call, and gives it a
        // duration of 42.
        CallLogDatabase.updateCallLog(3000L, "calllog_duration", "42");

        // Produces one row per number, 2 in all. The first row is number 100's newest call, c3 at
        // time 3000 ahead of Bob's 2000, and it carries a count of 2 for that number's two calls.
        Cursor grouped = CSDataProvider.getCallLogCursorGroupedByNumber();
        assertEquals(2, grouped.getCount());
        grouped.moveToFirst();
        assertEquals("c3", grouped.getString(grouped.getColumnIndexOrThrow("calllog_callid")));
        assertEquals("42", grouped.getString(grouped.getColumnIndexOrThrow("calllog_duration")));
        assertEquals(2, grouped.getInt(grouped.getColumnIndexOrThrow("calllog_count")));
        grouped.close();
        // Filtering by number returns the time-3000 call before the time-1000 call.
        assertEquals(List.of("INCOMING VIDEO CALL", "OUTGOING AUDIO CALL"),
                column(CSDataProvider.getCallLogCursorByFilter("calllog_number", "100"), "calllog_dir"));
    }

    @Test
    public void chatsComeBackByConversationAndUnreadOnlyWhenReceivedAndNotRead() {
        // The positional values are isSender, status and time: a1 was sent, a2 was received with
        // status 4, a3 was received with status 5, and g1 is a received group chat with status 2.
        chat("a1", "100", false, 1, 4, 1, 1, 0, 0);
        chat("a2", "100", false, 0, 4, 2, 1, 0, 0);
        chat("a3", "100", false, 0, 5, 3, 1, 0, 0);
        chat("b1", "200", false, 0, 4, 4, 1, 0, 0);
        chat("g1", "grp", true, 0, 2, 5, 1, 0, 0);

        // The filter returns rows in time order, 1, 2, 3.
        assertEquals(List.of("a1", "a2", "a3"), column(CSDataProvider.getChatCursorByFilter("destination_number", "100"), "chat_id"));
        // a1 drops out because it was sent, and a3 drops out because of its status 5.
        assertEquals(List.of("a2"), column(CSDataProvider.getChatCursorFilteredByNumberAndUnreadMessages("100"), "chat_id"));
        assertEquals(List.of("g1"), column(CSDataProvider.getChatCursorFilteredByNumberAndUnreadMessages("grp"), "chat_id"));
        // Returns one row per conversation, its newest chat, newest first: g1 at time 5, then b1
        // at 4, then a3 at 3.
        assertEquals(List.of("g1", "b1", "a3"), column(CSDataProvider.getChatCursorGroupedByRemoteId(), "chat_id"));
    }

    @Test
    public void pendingTransfersAreRunningFilesSplitIntoUploadsAndDownloads() {
        // The last three values are message type, auto-transfer flag and percentage. done-video is
        // at 100%, paused-video has the flag at 0, and text has type 1, so none of the three
        // counts as pending.
        chat("up-image", "100", false, 1, 1, 1, 4, 1, 40);
        chat("down-audio", "100", false, 0, 4, 2, 8, 1, 0);
        chat("down-doc", "grp", true, 0, 4, 3, 7, 1, 99);
        chat("done-video", "100", false, 1, 1, 4, 5, 1, 100);
        chat("paused-video", "100", false, 1, 1, 5, 5, 0, 10);
        chat("text", "100", false, 1, 1, 6, 1, 1, 0);

        // Uploads are the pending rows this side sent (isSender 1), and downloads are the ones it
        // received (isSender 0).
        assertEquals(List.of("up-image"), column(CSDataProvider.getChatCursorForPendingUploads(), "chat_id"));
        assertEquals(List.of("down-audio", "down-doc"), column(CSDataProvider.getChatCursorForPendingDownloads(), "chat_id"));
        // The combined list follows time order across both directions.
        assertEquals(List.of("up-image", "down-audio", "down-doc"), column(CSDataProvider.getChatCursorForPendingUPnDownloads(), "chat_id"));
    }

    @Test
    public void settingsRoundTripAndAForcedLogoutClearsTheStoredLogin() {
        assertFalse(CSDataProvider.getLoginstatus());
        CallLogDatabase.setSetting("setings_loginstatus", "1");
        CallLogDatabase.setSetting("setings_phoneNumber", "1001");
        // The int preference is stored with the string settings, so getSetting reads it back as
        // "1".
        CallLogDatabase.setIntPref("setings_videocalldrag_enable", 1);
        assertTrue(CSDataProvider.getLoginstatus());
        assertEquals("1001", CSDataProvider.getLoginID());
        assertEquals(1, CallLogDatabase.getIntPref("setings_videocalldrag_enable"));
        assertEquals("1", CallLogDatabase.getSetting("setings_videocalldrag_enable"));

        AppConfig.forceLogout = true;
        // The forced flag alone turns the status false, and the lines after it show that this also
        // overwrites the stored value with "0".
        assertFalse(CSDataProvider.getLoginstatus());
        AppConfig.forceLogout = false;
        assertFalse(CSDataProvider.getLoginstatus());
        assertEquals("0", CallLogDatabase.getSetting("setings_loginstatus"));
    }
}
