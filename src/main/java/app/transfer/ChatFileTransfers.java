package app.transfer;

import android.database.Cursor;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3Client;
import com.calbelia.services.CACommonService;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import config.AppConfig;
import database.CallLogDatabase;

/**
 * Starts and stops the file transfers of chat rows for CSChat. A row's file is stored in the chat
 * bucket under its chatfilename; an upload starts from upload_file_path (and sends the row's
 * message when it completes), a download ends at download_file_path.
 */
public class ChatFileTransfers {

    /** Chat ids whose download is running, so a second request for one does not start another. */
    static final Set<String> downloading = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Uploads the file of the own row chatId, resuming its stored transfer when there is one.
     * With thumbnailKey (images and videos) a thumbnail is uploaded under that key as well.
     */
    public static void upload(String chatId, String caption, String description, String messageId, boolean encrypted) {
        Cursor cursor = CallLogDatabase.getChatCursorByFilter("chat_id", chatId);
        if (cursor.moveToFirst()) {
            AppLogger owner = new AppLogger();
            uploadFile(owner, cursor, caption, description, messageId, encrypted);
            String thumbnailKey = cursor.getString(cursor.getColumnIndexOrThrow("thumbainalkey"));
            if (!thumbnailKey.equals("")) {
                AppLogger.transfers.execute(new ThumbnailUploadTask(owner, AppConfig.accessKey, AppConfig.secretKey,
                        thumbnailKey, cursor.getInt(cursor.getColumnIndexOrThrow("message_type")),
                        cursor.getString(cursor.getColumnIndexOrThrow("upload_file_path")), chatId, AppConfig.bucketName));
            }
        }
        cursor.close();
    }

    /**
     * Uploads the file of the own row the cursor stands on, resuming its stored transfer when
     * there is one; the row's message goes out when the upload completes.
     */
    static void uploadFile(AppLogger owner, Cursor cursor, String caption, String description, String messageId, boolean encrypted) {
        String fileKey = cursor.getString(cursor.getColumnIndexOrThrow("chatfilename"));
        boolean isGroup = !cursor.getString(cursor.getColumnIndexOrThrow("destination_groupid")).equals("");
        AppLogger.transfers.execute(new FileUploadTask(owner,
                cursor.getString(cursor.getColumnIndexOrThrow("upload_file_path")),
                cursor.getInt(cursor.getColumnIndexOrThrow("chatfiletransferid")), fileKey,
                cursor.getString(cursor.getColumnIndexOrThrow("chat_id")), isGroup ? "Group" : "Contact",
                AppConfig.currentUser.getId(), cursor.getInt(cursor.getColumnIndexOrThrow("message_type")), fileKey,
                cursor.getString(cursor.getColumnIndexOrThrow("content_type")), caption, description,
                String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("time"))), messageId, encrypted));
    }

    /**
     * Downloads the file of the received row chatId; nothing happens while its download runs.
     */
    public static void download(String chatId, String fileKey) {
        if (downloading.add(chatId)) {
            AppLogger.transfers.execute(new FileDownloadTask(new AppLogger(), AppConfig.accessKey, AppConfig.secretKey,
                    fileKey, AppConfig.bucketName, chatId));
        }
    }

    /**
     * Stops the running upload or download of chatId; its transfer id stays stored for a resume.
     */
    public static void cancel(String chatId) {
        try {
            Cursor cursor = CallLogDatabase.getChatCursorByFilter("chat_id", chatId);
            int transferId = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndexOrThrow("chatfiletransferid")) : 0;
            cursor.close();
            CallLogDatabase.setChatInt(chatId, "chatfileautosendorrecv", 0);
            downloading.remove(chatId);
            if (transferId != 0) {
                ClientConfiguration cc = new ClientConfiguration();
                AmazonS3Client s3Client = new AmazonS3Client(new BasicAWSCredentials(AppConfig.accessKey, AppConfig.secretKey), cc);
                s3Client.setRegion(Region.getRegion(AppConfig.region));
                S3Endpoint.apply(s3Client);
                TransferUtility.builder().context(CACommonService.appContext).s3Client(s3Client).build().cancel(transferId);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
