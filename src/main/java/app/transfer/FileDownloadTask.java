package app.transfer;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.calbelia.services.CACommonService;

import java.io.File;
import java.io.IOException;

import config.AppConfig;

/**
 * Downloads one object into the app files directory, using fileName both as the key and as the
 * local name.
 */
final class FileDownloadTask implements Runnable {
    final AppLogger owner;
    final String accessKey;
    final String secretKey;
    final String fileName;
    final String bucket;
    final String chatId;

    FileDownloadTask(AppLogger owner, String accessKey, String secretKey, String fileName, String bucket, String chatId) {
        this.owner = owner;
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.fileName = fileName;
        this.bucket = bucket;
        this.chatId = chatId;
    }

    @Override
    public void run() {
        try {
            BasicAWSCredentials awsCredentials = new BasicAWSCredentials(this.accessKey, this.secretKey);
            ClientConfiguration cc = new ClientConfiguration();
            cc.setSocketTimeout(0);
            final AmazonS3 s3Client = new AmazonS3Client(awsCredentials, cc);
            s3Client.setRegion(Region.getRegion(AppConfig.region));
            final TransferUtility transferUtility = TransferUtility.builder().context(CACommonService.a).s3Client(s3Client).build();
            TransferNetworkLossHandler.getInstance(CACommonService.a);

            // Throws for a name that leaves the files directory. The catch below only logs it, so
            // no download starts and no callback fires.
            final File file = fileInFilesDir(fileName);
            TransferObserver observer = transferUtility.download(bucket, fileName, file);
            observer.setTransferListener(new FileDownloadListener(this, observer, file));
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Same check as in ThumbnailUploadTask: the canonical path must lie under getFilesDir() plus a
     * separator, so "../x" is rejected.
     */
    private static File fileInFilesDir(String name) throws IOException {
        File base = CACommonService.a.getFilesDir();
        File target = new File(base.getPath()+'/'+name);
        if (!target.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator)) {
            throw new IOException("File name outside files directory: " + name);
        }
        return target;
    }

}
