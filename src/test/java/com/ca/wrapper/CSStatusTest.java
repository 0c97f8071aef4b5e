package com.ca.wrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import com.ca.Utils.CSConstants;
import com.ca.app.App;
import com.ca.dao.CSContact;

import database.CallLogDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import stubs.server.ObjectStore;
import stubs.server.StandInServer;

/**
 * Job 21, privacy: the chosen option is stored and read back, and the contacts allowed to see a
 * status follow it; each option keeps its own remembered list. Create, delete and purge: a status
 * fans out through the stand-in server to the allowed contacts only, the App's start-up purge
 * drops the day-old one, and a deleted status is gone. A photo status carries the key of its
 * uploaded file, which a viewer fetches byte for byte; removed with the receiver flag, a status
 * is removed at its viewers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class CSStatusTest {

    static List<String> numbers(Cursor cursor) {
        List<String> values = new ArrayList<String>();
        while (cursor.moveToNext()) values.add(cursor.getString(cursor.getColumnIndexOrThrow("contact_number")));
        cursor.close();
        return values;
    }

    @After
    public void stopServer() throws Exception {
        StandInServer.stop();
        SdkTestSupport.resetLocalBroadcasts();
    }

    @Test
    public void privacyOptionsDecideWhoSeesTheStatus() {
        ArrayList<CSContact> contacts = new ArrayList<CSContact>();
        for (String number : new String[]{"100", "200", "300"}) {
            contacts.add(new CSContact("Name " + number, number, 0, number, false, "", 0));
        }
        new CSClient().addContacts(contacts);
        CSStatus status = new CSStatus();

        assertTrue(status.setStatusPrivacy(CSConstants.STATUSPRIVACY.ALLAPPCONTACTSEXCEPT, new ArrayList<String>(List.of("200"))));
        assertEquals(CSConstants.STATUSPRIVACY.ALLAPPCONTACTSEXCEPT, status.getStatusPrivacy());
        assertEquals(List.of("100", "300"), numbers(CSStatus.getStatusContactCursor()));

        assertTrue(status.setStatusPrivacy(CSConstants.STATUSPRIVACY.SELECTEDAPPCONTACTS, new ArrayList<String>(List.of("300"))));
        assertEquals(CSConstants.STATUSPRIVACY.SELECTEDAPPCONTACTS, status.getStatusPrivacy());
        assertEquals(List.of("300"), numbers(CSStatus.getStatusContactCursor()));
        assertEquals(List.of("200"), numbers(CSStatus.getStatusExceptContactsCursor()));
        assertEquals(List.of("300"), numbers(CSStatus.getStatusSelectedContactCursor()));
    }

    @Test
    public void statusReachesAllowedContactsThenDayOldIsPurgedAndDeletedIsGone() throws Exception {
        // A status received two days ago, before the purge App.onCreate schedules 7 s after start.
        ContentValues old = new ContentValues();
        old.put("chat_id", "old-status");
        old.put("destination_number", "status_2");
        old.put("chattype", 2);
        old.put("message", "{}");
        old.put("time", System.currentTimeMillis() - 2 * 86400 * 1000L);
        old.put("isSender", 0);
        CallLogDatabase.insertChat(old);
        assertEquals(1, count(CSStatus.getStatusChatCursor(true)));

        StandInServer.start();
        ObjectStore store = new ObjectStore();
        store.start(ObjectStore.DEFAULT_PORT);
        try (ServerPeer bob = new ServerPeer("1002", "iml-1002"); ServerPeer carol = new ServerPeer("1003", "iml-1003")) {
            SdkTestSupport.login("1001", "iml-1001");
            ArrayList<CSContact> contacts = new ArrayList<CSContact>();
            contacts.add(new CSContact("Bob", "1002", 0, "1002", false, "", 1));
            contacts.add(new CSContact("Carol", "1003", 0, "1003", false, "", 1));
            new CSClient().addContacts(contacts);
            SdkTestSupport.waitFor(() -> count(CallLogDatabase.getContactsCursorByFlag("contact_isappcontact", 1)) == 2);
            CSStatus status = new CSStatus();
            status.setStatusPrivacy(CSConstants.STATUSPRIVACY.SELECTEDAPPCONTACTS, new ArrayList<String>(List.of("1002")));

            assertTrue(status.createStatus("on leave", "back monday", CSConstants.STATUSTYPE.TEXT, "", ""));
            JSONObject got = bob.readOp("msg");
            assertEquals(2, got.getInt("chattype"));
            assertEquals("back monday", new JSONObject(got.getString("message")).getString("caption"));
            assertEquals("on leave", new JSONObject(got.getString("message")).getString("messageorfilepath"));
            // Carol is not allowed: the first message she gets is the chat sent after the status.
            new CSChat().sendMessage("1003", "hi carol", false, "", "", "", "", false);
            assertEquals("hi carol", carol.readOp("msg").getString("message"));

            SdkTestSupport.waitFor(() -> count(CSStatus.getStatusChatCursor(true)) == 0);
            Cursor own = CSStatus.getStatusChatCursor(false);
            assertTrue(own.moveToFirst());
            String chatId = own.getString(own.getColumnIndexOrThrow("chat_id"));
            own.close();

            // A photo status goes out with the key of its uploaded file. Bob posts what he got as
            // his own status, and this device, as its viewer, fetches the file like a chat file.
            File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.jpg");
            Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
            Future<JSONObject> photoStatus = Executors.newSingleThreadExecutor().submit(() -> bob.readOp("msg"));
            assertTrue(status.createStatus(photo.getPath(), "sea", CSConstants.STATUSTYPE.PHOTO, "", ""));
            SdkTestSupport.waitFor(photoStatus::isDone);
            JSONObject sent = photoStatus.get();
            assertEquals(sent.getString("filekey"), new JSONObject(sent.getString("message")).getString("messageorfilepath"));
            bob.send(sent.put("to", "status_1002").put("chatid", "bob-photo").put("recipients", new JSONArray().put("1001")));
            SdkTestSupport.waitFor(() -> count(CSStatus.getStatusChatCursor(true)) == 1);
            new CSChat().downloadFile("bob-photo");
            SdkTestSupport.waitFor(() -> new File(downloadPath("bob-photo")).length() == photo.length());
            assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(downloadPath("bob-photo")).toPath()));

            // Removed with the receiver flag, the status is removed at its viewers: bob passes on
            // what he got for his own status, and it is gone here.
            assertTrue(status.deleteStatusMessagebyfilter("chat_id", chatId, true, true));
            assertEquals(1, count(CSStatus.getStatusChatCursor(false)));
            JSONObject removal = bob.readOp("msg");
            assertEquals(chatId, removal.getString("chatid"));
            bob.send(removal.put("to", "status_1002").put("chatid", "bob-photo").put("recipients", new JSONArray().put("1001")));
            SdkTestSupport.waitFor(() -> count(CSStatus.getStatusChatCursor(true)) == 0);
        } finally {
            store.stop();
        }
    }

    static String downloadPath(String chatId) {
        Cursor cursor = CallLogDatabase.getChatCursorByFilter("chat_id", chatId);
        String path = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow("download_file_path")) : "";
        cursor.close();
        return path;
    }

    static int count(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
