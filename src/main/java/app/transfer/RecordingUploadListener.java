/*
 * Handles the callbacks of one call-recording upload started by RecordingUploadTask. It records
 * state in the call-log row found by call id, where the chat listeners use a chat row. Each
 * progress callback stores callog_transfer_percentage and broadcasts call id, key, path and
 * percentage. On completion it detaches, marks the recording uploaded through the owner's sender
 * and then broadcasts done. On error it detaches and broadcasts failure with the same identifiers.
 * Neither path changes the stored recordingfiletransferid.
 */
package app.transfer;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.services.s3.AmazonS3;
import com.ca.Utils.CSEvents;
import com.calbelia.services.CACommonService;

import database.CallLogDatabase;
import config.AppConfig;

final class RecordingUploadListener implements TransferListener {
    private final RecordingUploadTask task;
    private final TransferObserver observer;
    private final AmazonS3 s3;
    private final String bucket;

    RecordingUploadListener(RecordingUploadTask task, TransferObserver observer, AmazonS3 s3, String bucket) {
        this.task = task;
        this.observer = observer;
        this.s3 = s3;
        this.bucket = bucket;
    }

    @Override
    public void onError(int id, Exception ex) {
        AppConfig.logger.info("Status recording completed with error id:" + task.fileKey);
        ex.printStackTrace();
        // Detaching before the broadcast keeps this listener from handling the same transfer id
        // again.
        observer.cleanTransferListener();

        Intent intent = new Intent(CSEvents.CSCALL_UPLOADCALLRECORDFILEFAILED);
        intent.putExtra("callid", task.callId);
        intent.putExtra("filekey", task.fileKey);
        intent.putExtra("filepath", task.recordingPath);
        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
    }

    @Override
    public void onProgressChanged(int id, long current, long total) {
        int fileTransferPercentage = 0;
        // Float division keeps the fraction: 256 KB of 1024 KB gives 0.25 and then 25, truncated
        // toward zero.
        fileTransferPercentage = (int)((current / (float) total) * 100);
        // A failed call-log update is ignored so that the progress broadcast still goes out.
        try { CallLogDatabase.updateCallLogByCallIdAndFilter(task.callId, "callog_transfer_percentage", fileTransferPercentage); } catch (Exception e){}
        AppConfig.logger.info("Upload recording file Progress:"+fileTransferPercentage);

        Intent intent = new Intent(CSEvents.CSCALL_UPLOADCALLRECORDPROGRESS);
        intent.putExtra("callid", task.callId);
        intent.putExtra("filekey", task.fileKey);
        intent.putExtra("filepath", task.recordingPath);
        intent.putExtra("transferpercentage", fileTransferPercentage);
        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
    }

    @Override
    public void onStateChanged(int id, TransferState newState) {
        if (newState == TransferState.COMPLETED) {
            AppConfig.logger.info("Status recording upload completed with id:" + task.fileKey);
            observer.cleanTransferListener();
            // Marked before the done broadcast. The recording stays in the bucket under its key.
            task.owner.sender.markRecordingUploaded(task.callId, task.fileKey);

            Intent intent = new Intent(CSEvents.CSCALL_UPLOADCALLRECORDFILEDONE);
            intent.putExtra("callid", task.callId);
            intent.putExtra("filekey", task.fileKey);
            intent.putExtra("filepath", task.recordingPath);
            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
        }
    }
}
