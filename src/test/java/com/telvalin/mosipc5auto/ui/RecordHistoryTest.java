/*
 * Fills the recordings database and folder, then checks RecordHistoryActivity's list, player
 * dialog, share and delete actions, and the text shown for durations. addRecording creates an
 * empty file under Constants.CALL_RECORDING_FILE_PATH plus a row that points at it, and tapOk
 * confirms the latest alert. Each test points external storage at the folder two levels above the
 * recordings path before any file is made. Each list is then measured and laid out by hand so that
 * its view holders exist for reading.
 */
package com.telvalin.mosipc5auto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ca.wrapper.SdkTestSupport;
import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.db.RecordingsDB;
import com.telvalin.mosipc5auto.utils.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/**
 * Job 20: the recording history lists the stored recordings newest first, plays one in the player
 * dialog, shares the selected one and deletes one (row and file) or all.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordHistoryTest {

    /**
     * Drops the application's receivers from the process-wide LocalBroadcastManager after each
     * test.
     */
    @After
    public void resetLocalBroadcasts() throws Exception {
        SdkTestSupport.resetLocalBroadcasts();
    }

    /**
     * Stores a row with the file's absolute path, the number, the duration as text in seconds and
     * the time, which orders the list. The file is empty, so playing it needs media info
     * registered separately. For example, a duration of "75" is shown as 01 Min 15 Sec.
     */
    static File addRecording(RecordingsDB db, String name, String number, long time, String duration) throws Exception {
        File file = new File(Constants.CALL_RECORDING_FILE_PATH, name);
        // Creates the recordings folder under the redirected external storage before the file
        // itself.
        file.getParentFile().mkdirs();
        file.createNewFile();
        ContentValues values = new ContentValues();
        values.put(RecordingsDB.KEY_PATH, file.getAbsolutePath());
        values.put(RecordingsDB.KEY_NUMBER, number);
        values.put(RecordingsDB.KEY_DURATION, duration);
        values.put(RecordingsDB.KEY_TIME, time);
        // Inserts through the helper's db field, so the row goes straight into the recordings
        // table.
        db.db.insert(RecordingsDB.TABLE_RECORDINGS, null, values);
        return file;
    }

    /**
     * Clicks OK on the latest dialog, then idles so the work posted by the confirmation finishes
     * before assertions run.
     */
    static void tapOk() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_alert_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recordingsArePlayedSharedAndDeleted() throws Exception {
        // The recordings folder is fixed when Constants loads, under that run's external storage.
        ShadowEnvironment.setExternalStorageDirectory(new File(Constants.CALL_RECORDING_FILE_PATH).getParentFile().getParentFile().toPath());
        RecordingsDB db = new RecordingsDB(RuntimeEnvironment.getApplication()).open();
        File older = addRecording(db, "older.wav", "1002", 1000L, "75");
        File newer = addRecording(db, "newer.wav", "1003", 9000L, "75");
        // A third row at time 5000 points at a file deleted at once, so 3 rows are stored but the
        // list must show only 2.
        addRecording(db, "gone.wav", "1004", 5000L, "75").delete();

        RecordHistoryActivity activity = Robolectric.buildActivity(RecordHistoryActivity.class).setup().get();
        RecyclerView list = activity.recyclerView;
        // measure(0, 0) passes unspecified specs; the layout then gives the list 1000 by 2000, so
        // view holders exist for both positions.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // The row whose file is gone is dropped; the newest comes first.
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("1003", ((TextView) first.findViewById(R.id.records_number_tv)).getText().toString());
        // 75 seconds is 1 minute and 15 seconds, shown as 01 Min 15 Sec.
        assertEquals("01 Min 15 Sec", ((TextView) first.findViewById(R.id.records_duration_tv)).getText().toString());

        // A tap plays the file in the player dialog.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", newer);
        // Registers 75000 ms of media with no preparation delay for the newer file's content URI,
        // so the shadow player can prepare and start it. The URI uses the app's ".provider"
        // FileProvider authority, the same URI share is expected to send.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, uri), new ShadowMediaPlayer.MediaInfo(75000, 0));
        first.findViewById(R.id.linear_record).performClick();
        Dialog player = activity.adapter.playerDialog;
        assertTrue(player.isShowing());
        assertEquals("1003", ((TextView) player.findViewById(R.id.record_player_contact_name)).getText().toString());
        assertTrue(activity.adapter.mediaPlayer.isPlaying());
        player.dismiss();

        // A long press selects the row; share sends its file.
        first.findViewById(R.id.linear_record).performLongClick();
        // The long press selects the row and shows the options bar.
        assertEquals(View.VISIBLE, activity.optionsLayout.getVisibility());
        activity.shareButton.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT, and its EXTRA_STREAM must
        // equal the URI built above.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(View.GONE, activity.optionsLayout.getVisibility());

        // Delete one: its row and file go.
        first.findViewById(R.id.linear_record).performLongClick();
        // Delete asks for confirmation. After OK, the newer recording's file and row are gone,
        // leaving 1 in the list and 1 in the database.
        activity.deleteButton.performClick();
        tapOk();
        assertEquals(View.GONE, activity.optionsLayout.getVisibility());
        assertFalse(newer.exists());
        assertEquals(1, activity.recyclerView.getAdapter().getItemCount());
        assertEquals(1, db.getAllRecordings().size());

        // Delete all.
        activity.clearAllIcon.performClick();
        tapOk();
        assertFalse(older.exists());
        assertEquals(0, activity.recyclerView.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.noRecordingsText.getVisibility());
    }

    @Test
    public void durationsOfAnHourOrWithoutAColonAreShown() throws Exception {
        // Same redirect as in the first test, since the folder path is fixed when Constants loads.
        ShadowEnvironment.setExternalStorageDirectory(new File(Constants.CALL_RECORDING_FILE_PATH).getParentFile().getParentFile().toPath());
        RecordingsDB db = new RecordingsDB(RuntimeEnvironment.getApplication()).open();
        // 3725 seconds is 3600 + 120 + 5, so it is shown as 1 Hr 02 Min 05 Sec. Its time of 9000
        // puts it first.
        addRecording(db, "long.wav", "1002", 9000L, "3725");
        // An empty duration at time 1000 sorts second, and its duration text stays empty.
        addRecording(db, "unknown.wav", "1003", 1000L, "");

        RecyclerView list = Robolectric.buildActivity(RecordHistoryActivity.class).setup().get().recyclerView;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("1 Hr 02 Min 05 Sec", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.records_duration_tv)).getText().toString());
        assertEquals("", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.records_duration_tv)).getText().toString());
    }
}
