/*
 * Handles the callbacks of one chat-file upload started by FileUploadTask. Each progress callback
 * stores a percentage in the chat row and sends a local broadcast with chat id, file key and path.
 * On completion the listener detaches and, unless AppConfig.chatOffline is set, sends the file
 * message through the owner's sender according to the chat type; offline it resets the stored
 * transfer id instead. An upload-done broadcast follows in either case. On error it resets the
 * transfer id and broadcasts the failure with the same three extras.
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

final class FileUploadListener implements TransferListener {
    private final FileUploadTask task;
    private final TransferObserver observer;
    private final AmazonS3 s3;
    private final String bucket;

    FileUploadListener(FileUploadTask task, TransferObserver observer, AmazonS3 s3, String bucket) {
        this.task = task;
        this.observer = observer;
        this.s3 = s3;
        this.bucket = bucket;
    }

    @Override
    public void onError(int id, Exception ex) {
        AppConfig.logger.info("Status upload file completed with error id:" + task.fileKey);
        ex.printStackTrace();
        observer.cleanTransferListener();
        // Zero is the value FileUploadTask reads as "no earlier transfer to resume".
        CallLogDatabase.setChatInt(task.chatId, "chatfiletransferid", 0);

        Intent intent = new Intent(CSEvents.CSCHAT_UPLOADFILEFAILED);
        intent.putExtra("chatid", task.chatId);
        intent.putExtra("filekey", task.fileKey);
        intent.putExtra("filepath", task.filePath);
        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
    }

    @Override
    public void onProgressChanged(int id, long current, long total) {
        int fileTransferPercentage = 0;
        // Dividing as float keeps the fraction: 3 MB of 4 MB gives 0.75 and then 75, where integer
        // division would give 0 until the upload finished.
        fileTransferPercentage = (int)((current / (float) total) * 100);
        // A database failure is ignored so that the progress broadcast below still goes out.
        try { CallLogDatabase.setChatInt(task.chatId, "transfer_percentage", fileTransferPercentage); } catch (Exception e){}
        AppConfig.logger.info("Upload file Progress:"+fileTransferPercentage);

        Intent intent = new Intent(CSEvents.CSCHAT_UPLOADPROGRESS);
        intent.putExtra("chatid", task.chatId);
        intent.putExtra("filekey", task.fileKey);
        intent.putExtra("filepath", task.filePath);
        intent.putExtra("transferpercentage", fileTransferPercentage);
        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
    }

    @Override
    public void onStateChanged(int id, TransferState newState) {
        if (newState == TransferState.COMPLETED) {
            AppConfig.logger.info("Status upload completed with id:" + task.fileKey);
            observer.cleanTransferListener();

            if (!AppConfig.chatOffline) {

                // A chat type that is neither "Contact" nor "Group" sends no message, but the done
                // broadcast below is still sent.
                if (task.chatType.equals("Contact")) {
                    task.owner.sender.sendToContact(task.chatId, task.senderId, task.fileKey, task.fileType, task.filePath, task.fileName, task.mimeType, task.caption, task.description, "", task.timestamp, task.messageId, task.encrypted);
                } else if (task.chatType.equals("Group")) {
                    task.owner.sender.sendToGroup(task.chatId, task.senderId, task.fileKey, task.fileType, task.filePath, task.fileName, task.mimeType, task.caption, task.description, "", task.timestamp, task.messageId, task.encrypted);
                }

            } else {
                // Offline, no message is sent, and the id is reset so that FileUploadTask will not
                // try to resume this finished transfer.
                CallLogDatabase.setChatInt(task.chatId, "chatfiletransferid", 0);
            }

            Intent intent = new Intent(CSEvents.CSCHAT_UPLOADFILEDONE);
            intent.putExtra("chatid", task.chatId);
            intent.putExtra("filekey", task.fileKey);
            intent.putExtra("filepath", task.filePath);
            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
            // The object stays in the bucket: the recipients download it under this key.
        }
    }
}
