/*
 * Handles the callbacks of one thumbnail upload started by ThumbnailUploadTask. On completion it
 * detaches and passes the local thumbnail path to the owner's onFileReady, with the task's file
 * name and chat id. On error it detaches and deletes the local thumbnail. Progress callbacks are
 * ignored, and no broadcast is sent from this class.
 */
package app.transfer;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.services.s3.AmazonS3;

import java.io.File;

import config.AppConfig;

final class ThumbnailUploadListener implements TransferListener {
    private final ThumbnailUploadTask task;
    private final TransferObserver observer;
    private final File thumbFile;
    private final AmazonS3 s3;

    ThumbnailUploadListener(ThumbnailUploadTask task, TransferObserver observer, File thumbFile, AmazonS3 s3) {
        this.task = task;
        this.observer = observer;
        this.thumbFile = thumbFile;
        this.s3 = s3;
    }

    @Override
    public void onError(int id, Exception ex) {
        AppConfig.logger.info("Status upload completed with error id:" + task.fileName);
        observer.cleanTransferListener();
        // Removing the JPEG on failure leaves no thumbnail on disk for an upload that never
        // completed.
        if (thumbFile.exists()) thumbFile.delete();
    }

    @Override
    public void onProgressChanged(int id, long current, long total) { }

    @Override
    public void onStateChanged(int id, TransferState newState) {
        if (newState == TransferState.COMPLETED) {
            AppConfig.logger.info("Status thumbainal upload completed with id:" + task.fileName);
            observer.cleanTransferListener();
            // The local thumbnail is kept on success and its path goes to onFileReady. The object
            // stays in the bucket for the recipients.
            task.owner.onFileReady(task.fileName, thumbFile.getAbsolutePath(), task.chatId);
        }
    }
}
