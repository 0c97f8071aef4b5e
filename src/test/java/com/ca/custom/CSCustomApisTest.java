/*
 * Runs CSCustomApis inside a Robolectric app and, for KYC files, against an ObjectStore on its
 * default port. The promotion test chains insert, list, update, filter and delete on one set of
 * three rows, so each assertion depends on what the step before it left. The KYC test uploads a
 * cache file and polls the store until the object appears. It then downloads that object and waits
 * for the CSFILE_DOWNLOADFILEDONE broadcast.
 */
package com.ca.custom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ca.wrapper.SdkTestSupport;
import com.ca.Utils.CSEvents;
import com.ca.app.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.server.ObjectStore;

/**
 * Job 22, promotions: stored notifications are listed newest first, updated by row id, found by
 * filter and deleted by list position. KYC: a file uploaded to the object store stand-in comes back
 * by its name to the given path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class CSCustomApisTest {

    /**
     * Reads promotion_title from each remaining row in cursor order, then closes the cursor, so a
     * cursor passed here cannot be read again.
     */
    static List<String> titles(Cursor cursor) {
        List<String> values = new ArrayList<String>();
        while (cursor.moveToNext()) values.add(cursor.getString(cursor.getColumnIndexOrThrow("promotion_title")));
        cursor.close();
        return values;
    }

    @After
    public void resetLocalBroadcasts() throws Exception {
        SdkTestSupport.resetLocalBroadcasts();
    }

    @Test
    public void promotionsAreStoredUpdatedAndDeletedByPosition() {
        CSCustomApis apis = new CSCustomApis();
        apis.insertpromotionalnotification("first", "b1", "i1", "1000", "http://127.0.0.1/1");
        apis.insertpromotionalnotification("second", "b2", "i2", "2000", "http://127.0.0.1/2");
        apis.insertpromotionalnotification("third", "b3", "i3", "3000", "http://127.0.0.1/3");
        // Inserted first, second, third and listed third, second, first, so the listing is newest
        // first.
        assertEquals(List.of("third", "second", "first"), titles(apis.getPromotionalMessageCursor()));

        // With a fresh database the inserts get ids 1, 2 and 3, so "1,3" marks "first" and "third"
        // as seen and leaves "second" alone.
        CSCustomApis.updatePromotionalMessageByFilterByRowId("1,3", "promotion_body", "seen");
        assertEquals(List.of("third", "first"), titles(CSCustomApis.getPromotionalMessageByFilter("promotion_body", "seen")));

        // Positions count from zero in the newest-first list third, second, first, so position 1
        // removes "second".
        CSCustomApis.deletePromotionalMessageByPosition(1);
        assertEquals(List.of("third", "first"), titles(apis.getPromotionalMessageCursor()));
        Cursor urls = CSCustomApis.getallurls();
        assertEquals(2, urls.getCount());
        urls.close();
    }

    @Test
    public void kycFileGoesToTheObjectStoreAndComesBack() throws Exception {
        ObjectStore store = new ObjectStore();
        store.start(ObjectStore.DEFAULT_PORT);
        try {
            final Intent[] done = new Intent[1];
            // Registered before either transfer starts, so the done broadcast cannot arrive
            // unheard.
            LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    done[0] = intent;
                }
            }, new IntentFilter(CSEvents.CSFILE_DOWNLOADFILEDONE));
            File passport = new File(RuntimeEnvironment.getApplication().getCacheDir(), "passport.txt");
            Files.write(passport.toPath(), "id 42".getBytes(StandardCharsets.UTF_8));
            CSCustomApis apis = new CSCustomApis();

            apis.uploadKYCFile("file://" + passport.getPath(), "kyc_1001_passport.txt");
            // Polls at most 200 times at 50 ms, about ten seconds, and idles the main looper each
            // turn so callbacks the upload posts there can run.
            for (int i = 0; i < 200 && store.get("chatfiles", "kyc_1001_passport.txt") == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("id 42", new String(store.get("chatfiles", "kyc_1001_passport.txt"), StandardCharsets.UTF_8));

            // The test never creates the kyc folder, yet the assertions below expect the download
            // to write to this path.
            File copy = new File(RuntimeEnvironment.getApplication().getFilesDir(), "kyc/passport.txt");
            apis.downloadKYCFile("file://" + copy.getPath(), "kyc_1001_passport.txt");
            for (int i = 0; i < 200 && done[0] == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(copy.getPath(), done[0].getStringExtra("filepath"));
            assertEquals("id 42", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
        } finally {
            // In finally, so a failed assertion does not leave the port bound for the next test.
            store.stop();
        }
    }
}
