/*
 * Starts one S3 download into the app's files directory and attaches a FileDownloadListener that
 * handles what follows. It builds a new client from the given keys, with the region from AppConfig
 * and the endpoint from S3Endpoint, then a TransferUtility bound to the application context. The
 * observer id goes into the chat row as chatfiletransferid before the listener is attached. Any
 * setup exception, a rejected file name among them, is logged and reported through
 * FileDownloadListener.reportFailure, the same route a failed transfer takes.
 */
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
import database.CallLogDatabase;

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
            // A socket timeout of 0 means the client has no read timeout, so a slow transfer is
            // not cut off while it waits for data.
            cc.setSocketTimeout(0);
            final AmazonS3 s3Client = new AmazonS3Client(awsCredentials, cc);
            s3Client.setRegion(Region.getRegion(AppConfig.region));
            S3Endpoint.apply(s3Client);
            final TransferUtility transferUtility = TransferUtility.builder().context(CACommonService.appContext).s3Client(s3Client).build();
            // Creates the SDK's network-loss handler, which pauses transfers when connectivity is
            // lost and resumes them when it returns.
            TransferNetworkLossHandler.getInstance(CACommonService.appContext);

            // Throws for a name that leaves the files directory. The catch below logs it and
            // reports the download as failed; no download starts.
            final File file = fileInFilesDir(fileName);
            TransferObserver observer = transferUtility.download(bucket, fileName, file);
            // Kept like an upload's, so the download of a chat row can be cancelled.
            CallLogDatabase.setChatInt(chatId, "chatfiletransferid", observer.getId());
            observer.setTransferListener(new FileDownloadListener(this, observer, file));
        } catch (Exception e) {
            AppLogger.logException(e);
            FileDownloadListener.reportFailure(chatId, fileName);
        }
    }

    /**
     * Joins the name to the files directory and canonicalises the result, which resolves ".." and
     * symbolic links. "photo.jpg" passes as files/photo.jpg, but "../x" and "a/../../x" resolve
     * outside it and throw. An empty name resolves to the directory itself and is rejected too.
     */
    private static File fileInFilesDir(String name) throws IOException {
        File base = CACommonService.appContext.getFilesDir();
        File target = new File(base.getPath()+'/'+name);
        // The trailing separator makes a sibling directory whose name begins with the same text,
        // such as a "files2" beside "files", fail the prefix test.
        if (!target.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator)) {
            throw new IOException("File name outside files directory: " + name);
        }
        return target;
    }

}
