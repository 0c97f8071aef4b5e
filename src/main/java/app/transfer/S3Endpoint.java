package app.transfer;

import com.amazonaws.services.s3.AmazonS3;

/**
 * The setting that points the S3 clients at another object store: the system property
 * mosip.s3.endpoint (for example http://127.0.0.1:8052, the stand-in in stubs/server). Without it a
 * client keeps the AWS endpoint of its region.
 */
final class S3Endpoint {

    static void apply(AmazonS3 s3Client) {
        String endpoint = System.getProperty("mosip.s3.endpoint");
        if (endpoint != null && endpoint.length() > 0) {
            s3Client.setEndpoint(endpoint);
        }
    }
}
