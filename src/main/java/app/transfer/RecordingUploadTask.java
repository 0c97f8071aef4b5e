/*
 * Uploads one call recording to AppConfig.recordingBucket under fileKey and attaches a
 * RecordingUploadListener to the transfer. The client setup matches the chat uploads: AppConfig
 * keys and region, no socket timeout, and the S3Endpoint override. A non-zero transferId is tried
 * with resume first, and a new upload starts if that gives no observer. The observer id is written
 * to the call-log row as recordingfiletransferid before the listener is attached. Any setup
 * exception is logged and broadcast as a failed recording upload, with call id, key and path.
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

final class RecordingUploadTask implements Runnable {
    final AppLogger owner;
    final String recordingPath;
    final String callId;
    /**
     * Zero means start a new upload; any other value is the id of an earlier transfer of this
     * recording.
     */
    final int transferId;
    final String fileKey;

    RecordingUploadTask(AppLogger owner, String recordingPath, String callId, int transferId, String fileKey) {
        this.owner = owner;
        this.recordingPath = recordingPath;
        this.callId = callId;
        this.transferId = transferId;
        this.fileKey = fileKey;
    }

    @Override
    public void run() {
        try {
            String accessKey = AppConfig.accessKey;
            String secretkey = AppConfig.secretKey;
            String BUCKET_NAME = AppConfig.recordingBucket;
            BasicAWSCredentials awsCredentials = new BasicAWSCredentials(accessKey, secretkey);
            ClientConfiguration cc = new ClientConfiguration();
            cc.setSocketTimeout(0);
            final AmazonS3 s3Client = new AmazonS3Client(awsCredentials, cc);
            s3Client.setRegion(Region.getRegion(AppConfig.region));
            S3Endpoint.apply(s3Client);
            final TransferUtility transferUtility = TransferUtility.builder().context(CACommonService.appContext).s3Client(s3Client).build();
            TransferNetworkLossHandler.getInstance(CACommonService.appContext);
            // There is no exists check here, unlike FileUploadTask. A missing file reaches upload
            // as it is, and the exception it raises is reported as a failed upload below.
            final File permfileUpload = new File(recordingPath);
            AppConfig.logger.info("Recording upload path:" + recordingPath);
            // A missing file reports length 0 here without throwing; the exception comes later,
            // from upload.
            AppConfig.logger.info("Recording upload size:" + permfileUpload.length());
            AppConfig.logger.info("Recording callid:" + callId);

            TransferObserver uploadobserver = null;

            // A stored transfer id means an earlier upload can be resumed
            if (transferId != 0) {
                // resume can give null, for example when the id is unknown to the utility, and
                // that leads to the new upload below.
                uploadobserver = transferUtility.resume(transferId);
                AppConfig.logger.info("File ctrls test: upload with old attempted");
            }

            // The same as uploadobserver == null: transferId 0 always starts a new upload, and
            // transferId 12 starts one only if resuming 12 gave nothing.
            if (transferId == 0 || (transferId != 0 && uploadobserver == null)) {
                uploadobserver = transferUtility.upload(BUCKET_NAME, this.fileKey, permfileUpload);
                AppConfig.logger.info("File ctrls test: upload with old attempted but continued as new");
            }

            if (uploadobserver != null) {
                // Storing the id lets a later RecordingUploadTask, given it back, resume this
                // transfer.
                CallLogDatabase.updateCallLogByCallIdAndFilter(callId, "recordingfiletransferid", uploadobserver.getId());
                uploadobserver.setTransferListener(new RecordingUploadListener(this, uploadobserver, s3Client, BUCKET_NAME));
            }
        } catch (Exception e) {
            // Setup failures are reported as RecordingUploadListener.onError reports a failed
            // transfer.
            AppLogger.logException(e);
            Intent intent = new Intent(CSEvents.CSCALL_UPLOADCALLRECORDFILEFAILED);
            intent.putExtra("callid", callId);
            intent.putExtra("filekey", fileKey);
            intent.putExtra("filepath", recordingPath);
            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
        }
    }
}
