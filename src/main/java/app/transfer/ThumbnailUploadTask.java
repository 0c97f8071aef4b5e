/*
 * Makes a thumbnail of a chat media file, writes it as a JPEG into the files directory and uploads
 * it to the given bucket under fileName. The client comes from the keys passed in. The local path
 * goes through the same files-directory check as FileDownloadTask. The thumbnail maker is chosen
 * by mediaType, the bitmap is written and closed, and then the upload starts with a
 * ThumbnailUploadListener. If no bitmap is made, the chat row's thumbainalstatus is set to 1 and
 * no upload starts. Exceptions are only logged: that path sets no status and sends no broadcast.
 */
package app.transfer;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.calbelia.services.CACommonService;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import database.CallLogDatabase;
import config.AppConfig;

final class ThumbnailUploadTask implements Runnable {
    final AppLogger owner;
    final String accessKey;
    final String secretKey;
    final String fileName;
    final int mediaType;
    final String filePath;
    final String chatId;
    final String bucket;

    ThumbnailUploadTask(AppLogger owner, String accessKey, String secretKey, String fileName, int mediaType, String filePath, String chatId, String bucket) {
        this.owner = owner;
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.fileName = fileName;
        this.mediaType = mediaType;
        this.filePath = filePath;
        this.chatId = chatId;
        this.bucket = bucket;
    }

    @Override
    public void run() {
        try {
            BasicAWSCredentials awsCredentials = new BasicAWSCredentials(this.accessKey, this.secretKey);
            ClientConfiguration cc = new ClientConfiguration();
            cc.setSocketTimeout(0);
            final AmazonS3 s3Client = new AmazonS3Client(awsCredentials, cc);
            s3Client.setRegion(Region.getRegion(AppConfig.region));
            S3Endpoint.apply(s3Client);

            final TransferUtility transferUtility = TransferUtility.builder().context(CACommonService.appContext).s3Client(s3Client).build();
            TransferNetworkLossHandler.getInstance(CACommonService.appContext);

            // The path is checked before any thumbnail work, so a name that leaves the files
            // directory throws here and is only logged.
            final File thumbnailerfile = fileInFilesDir(fileName);

            Bitmap ThumbImage = null;
            // mediaType 4 goes through CallLogDatabase.createThumbnail at 96 by 96, and 5 through
            // the platform's video thumbnailer at MICRO_KIND. Any other value leaves the bitmap
            // null, as does a failed decode.
            if (mediaType == 4) ThumbImage = CallLogDatabase.createThumbnail(filePath, 96, 96);
            if (mediaType == 5) ThumbImage = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MICRO_KIND);

            if (ThumbImage == null) {
                AppConfig.logger.info("ERROR ERROR ERROR in creating Thumbnail");
                CallLogDatabase.setChatInt(chatId, "thumbainalstatus", 1);
            } else {
                // Quality 100 is the highest JPEG setting. The stream must be closed before the
                // upload reads the file, and is closed when writing fails too.
                try (OutputStream thumbfilestream = new BufferedOutputStream(new FileOutputStream(thumbnailerfile))) {
                    ThumbImage.compress(Bitmap.CompressFormat.JPEG, 100, thumbfilestream);
                }
                AppConfig.logger.info("Thumbnail size:"+thumbnailerfile.length());
                // The upload starts only after the try-with-resources has closed the stream, so it
                // reads the whole JPEG and not a partly flushed file.
                TransferObserver uploadthumbnailobserver = transferUtility.upload(bucket, fileName, thumbnailerfile);
                uploadthumbnailobserver.setTransferListener(new ThumbnailUploadListener(this, uploadthumbnailobserver, thumbnailerfile, s3Client));
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * The same check as in FileDownloadTask: the name is joined to the files directory,
     * canonicalised, and rejected unless the result lies inside the directory, as "thumb.jpg" does
     * and "../thumb.jpg" does not.
     */
    private static File fileInFilesDir(String name) throws IOException {
        File base = CACommonService.appContext.getFilesDir();
        File target = new File(base.getPath()+'/'+name);
        if (!target.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator)) {
            throw new IOException("File name outside files directory: " + name);
        }
        return target;
    }
}
