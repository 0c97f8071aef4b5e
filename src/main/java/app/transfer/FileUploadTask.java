/*
 * Uploads one chat file to AppConfig.bucketName under fileKey, resuming an earlier transfer when
 * it is given a non-zero transfer id. It builds a client from AppConfig's keys and region, resumes
 * the transfer or starts a new upload, stores the observer id in the chat row as
 * chatfiletransferid, and attaches a FileUploadListener. The listener reads this task's message
 * fields once the upload completes. If the path does not exist, nothing happens: there is no
 * transfer, no database write and no broadcast. A setup exception resets the stored id and sends
 * the same failure broadcast as FileUploadListener.onError.
 */
package app.transfer;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.ca.Utils.CSEvents;
import com.calbelia.services.CACommonService;

import java.io.File;

import database.CallLogDatabase;
import config.AppConfig;

final class FileUploadTask implements Runnable {
    final AppLogger owner;
    final String filePath;
    /**
     * Zero means start a new upload; any other value is the id of an earlier transfer to try
     * resuming.
     */
    final int transferId;
    final String fileKey;
    final String chatId;
    final String chatType;
    /**
     * This field and the ones after it are not read here. FileUploadListener passes them to the
     * owner's sender to build the message after the upload completes.
     */
    final String senderId;
    final int fileType;
    final String fileName;
    final String mimeType;
    final String caption;
    final String description;
    final String timestamp;
    final String messageId;
    final boolean encrypted;

    FileUploadTask(AppLogger owner, String filePath, int transferId, String fileKey, String chatId, String chatType, String senderId, int fileType, String fileName, String mimeType, String caption, String description, String timestamp, String messageId, boolean encrypted) {
        this.owner = owner;
        this.filePath = filePath;
        this.transferId = transferId;
        this.fileKey = fileKey;
        this.chatId = chatId;
        this.chatType = chatType;
        this.senderId = senderId;
        this.fileType = fileType;
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.caption = caption;
        this.description = description;
        this.timestamp = timestamp;
        this.messageId = messageId;
        this.encrypted = encrypted;
    }

    @Override
    public void run() {
        try {
            String accessKey = AppConfig.accessKey;
            String secretkey = AppConfig.secretKey;
            String BUCKET_NAME = AppConfig.bucketName;
            final File permfileUpload = new File(filePath);
            // length() returns 0 for a missing file, so this log line runs before the existence
            // check without throwing.
            AppConfig.logger.info("File size:" + permfileUpload.length());
            if (permfileUpload.exists()) {

                ClientConfiguration cc = new ClientConfiguration();
                cc.setSocketTimeout(0);
                BasicAWSCredentials awsCredentials = new BasicAWSCredentials(accessKey, secretkey);
                final AmazonS3 s3Client = new AmazonS3Client(awsCredentials, cc);
                s3Client.setRegion(Region.getRegion(AppConfig.region));
                S3Endpoint.apply(s3Client);

                final TransferUtility transferUtility = TransferUtility.builder().context(CACommonService.appContext).s3Client(s3Client).build();
                TransferNetworkLossHandler.getInstance(CACommonService.appContext);
                TransferObserver uploadobserver = null;

                // A stored transfer id means an earlier upload can be resumed
                if (transferId != 0) {
                    // resume can return null, for example when the id matches no transfer the
                    // utility knows of; the next block then falls back to a new upload.
                    uploadobserver = transferUtility.resume(transferId);
                    AppConfig.logger.info("File ctrls test: upload with old attempted");
                }

                // The condition amounts to uploadobserver == null. With transferId 0 it always
                // uploads; with transferId 7 it uploads only if resuming 7 gave nothing. The new
                // upload uses the same key, so it replaces the same object.
                if (transferId == 0 || (transferId != 0 && uploadobserver == null)) {
                    uploadobserver = transferUtility.upload(BUCKET_NAME, this.fileKey, permfileUpload);
                    AppConfig.logger.info("File ctrls test: upload with old attempted but continued as new");
                }

                if (uploadobserver != null) {

                    // This overwrites any older id, so a later attempt resumes this transfer and
                    // not the earlier one.
                    CallLogDatabase.setChatInt(chatId, "chatfiletransferid", uploadobserver.getId());
                    AppConfig.logger.info("File ctrls test: uploadobserver.getId():" + uploadobserver.getId());

                    uploadobserver.setTransferListener(new FileUploadListener(this, uploadobserver, s3Client, BUCKET_NAME));
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
            // Resetting to 0 makes the next attempt start a new upload instead of resuming the
            // failed one.
            CallLogDatabase.setChatInt(chatId, "chatfiletransferid", 0);

            Intent intent = new Intent(CSEvents.CSCHAT_UPLOADFILEFAILED);
            intent.putExtra("chatid", chatId);
            intent.putExtra("filekey", fileKey);
            intent.putExtra("filepath", filePath);
            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
        }
    }
}
