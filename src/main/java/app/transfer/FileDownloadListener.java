/*
 * Turns the transfer callbacks of one S3 download started by FileDownloadTask into database
 * updates, broadcasts and a hand-off to the task's owner. On completion it detaches itself, moves
 * a chat file to the path stored in its chat row, and passes the final path to onFileReady. On
 * error it deletes the partial file and reports failure. An empty chat id marks a download made
 * outside a chat: no progress is stored or sent for it, its file stays in the files directory, and
 * its failure is broadcast by file name. FileDownloadTask also calls reportFailure when setup
 * throws, so both failure paths send the same events.
 */
package app.transfer;

import android.content.Intent;
import android.database.Cursor;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.ca.Utils.CSEvents;

import java.io.File;

import config.AppConfig;
import database.CallLogDatabase;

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
        AppConfig.logger.info("Status completed with erorr TEST:" + file.getAbsolutePath());
        // The listener is removed from the observer before the cleanup below, so this transfer's
        // later callbacks no longer reach it.
        observer.cleanTransferListener();
        // Deletes whatever part of the file was written, so a failed download leaves no truncated
        // file under its name.
        if (file.exists()) file.delete();
        reportFailure(task.chatId, task.fileName);
    }

    /**
     * A chat download that failed is no longer pending, and the chat screens hear of it. A
     * requested download (no chat id) is reported failed by its file name.
     */
    static void reportFailure(String chatId, String fileName) {
        // An empty chat id means there is no chat row: only the file-name event is sent, and
        // neither the downloading set nor the database is touched.
        if (chatId.equals("")) {
            Intent intent = new Intent(CSEvents.CSFILE_DOWNLOADFILEFAILED);
            intent.putExtra("filename", fileName);
            AppLogger.broadcast(intent);
            return;
        }
        ChatFileTransfers.downloading.remove(chatId);
        CallLogDatabase.setChatInt(chatId, "chatfileautosendorrecv", 0);
        Intent intent = new Intent(CSEvents.CSCHAT_DOWNLOADFILEFAILED);
        intent.putExtra("chatid", chatId);
        AppLogger.broadcast(intent);
    }

    @Override
    public void onProgressChanged(int id, long current, long total) {
        // A non-chat download has no row to hold progress. A total of zero or less is skipped, so
        // the division below never runs with a zero divisor.
        if (task.chatId.equals("") || total <= 0) return;
        // Same arithmetic as the uploads: truncated, so 100 only when current equals total.
        int fileTransferPercentage = (int) ((current / (float) total) * 100);
        // For example, 999 of 1000 bytes gives 99.9, which is stored and broadcast as 99.
        CallLogDatabase.setChatInt(task.chatId, "transfer_percentage", fileTransferPercentage);
        Intent intent = new Intent(CSEvents.CSCHAT_DOWNLOADPROGRESS);
        intent.putExtra("chatid", task.chatId);
        intent.putExtra("transferpercentage", fileTransferPercentage);
        AppLogger.broadcast(intent);
    }

    @Override
    public void onStateChanged(int id, TransferState newState) {
        // Only COMPLETED is handled here; this method ignores every other state.
        if (newState == TransferState.COMPLETED) {
            AppConfig.logger.info("Status completed with id:" + task.fileName);
            observer.cleanTransferListener();
            // placeChatFile runs before onFileReady, so the owner gets the path where the file
            // ends up rather than the path in the files directory.
            task.owner.onFileReady(task.fileName, placeChatFile(), task.chatId);
        }
    }

    /**
     * A chat file is moved from the files directory to the download_file_path its row names
     * (CSChat.downloadFile sets it); the path the file ends at is returned.
     */
    private String placeChatFile() {
        String path = file.getAbsolutePath();
        if (task.chatId.equals("")) return path;
        // The chat leaves the downloading set on success too, as reportFailure does on failure.
        ChatFileTransfers.downloading.remove(task.chatId);
        try {
            Cursor cursor = CallLogDatabase.getChatCursorByFilter("chat_id", task.chatId);
            // With no row, or with the column empty, target is "" and the file stays where it was
            // downloaded.
            String target = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow("download_file_path")) : "";
            cursor.close();
            // The path comparison matters: with target equal to path, the copy would be followed
            // by deleting the only copy of the file.
            if (!target.equals("") && !target.equals(path)) {
                AppLogger.copy(file, new File(target));
                file.delete();
                path = target;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return path;
    }
}
