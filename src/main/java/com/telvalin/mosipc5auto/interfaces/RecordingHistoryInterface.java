/*
 * Callback that deletes or shares one recording, given its id and layout.
 */
package com.telvalin.mosipc5auto.interfaces;

import android.widget.RelativeLayout;

public interface RecordingHistoryInterface {
    void deleteOrShareSingleRecordHistory(String recordingId, RelativeLayout layout);
}
