package app.transfer;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import java.io.File;

import config.AppConfig;

final class FileDownloadListener implements TransferListener {
    private final FileDownloadTask task;
    private final TransferObserver observer;
    private final File file;

    FileDownloadListener(FileDownloadTask task, TransferObserver observer, File file) {
        this.task = task;
        this.observer = observer;
        this.file = file;
    }

    @Override
    public void onError(int id, Exception ex) {
        AppConfig.log.info("Status completed with erorr TEST:" + file.getAbsolutePath());
        observer.cleanTransferListener();
        // Removes whatever was written so a partial file is not left under the final name.
        if (file.exists()) file.delete();
    }

    @Override
    public void onProgressChanged(int id, long current, long total) { }

    @Override
    public void onStateChanged(int id, TransferState newState) {
        if (newState == TransferState.COMPLETED) {
            AppConfig.log.info("Status completed with id:" + task.fileName);
            observer.cleanTransferListener();
            // Unlike the upload listeners, nothing is deleted from the bucket after completion.
            task.owner.onFileReady(task.fileName, file.getAbsolutePath(), task.chatId);
        }
    }
}
