/*
 * Stores rendered HTML in an S3 bucket under a configured key prefix, optionally gzip-compressing
 * the body first. Bucket, prefix, compression and an optional endpoint override are read from
 * configuration once, in the constructor.
 */
package com.syrolix.floodWidgets;

import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectMetadata;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

public class S3Uploader {
    
    protected boolean compress;
    protected String s3bucket;
    protected String s3base;
    
    protected Region region = Region.getRegion(Regions.EU_WEST_1);
    
    protected AmazonS3Client s3client;

    
    public S3Uploader() {
        
        compress = Configuration.getConfigBoolean(Configuration.COMPRESS_CONF, false);
        s3bucket = Configuration.getConfigString(Configuration.S3_BUCKET_CONF, null);
        s3base = Configuration.getConfigString(Configuration.S3_BASE_CONF, null);
        
        s3client = new AmazonS3Client();
        s3client.setRegion(region);
        String endpoint = Configuration.getConfigString(Configuration.S3_ENDPOINT_CONF, null);
        if (endpoint != null) {
            s3client.setEndpoint(endpoint);
        }
    }

    public void upload(String widgetName, String widget) throws IOException {
        // The key is the prefix, "/" and the name; for example, prefix "site" with
        // "widgets/widget-Kent-blue.html" gives "site/widgets/widget-Kent-blue.html".
        String objkey = s3base + "/" + widgetName;
        ObjectMetadata meta = new ObjectMetadata();
        meta.setContentType("text/html");
        byte[] bytes = widget.getBytes();
        if (compress) {
            meta.setContentEncoding("gzip");
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            // The gzip stream must be closed before toByteArray so that its trailer is written;
            // try-with-resources does that.
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(bytes);
            }
            bytes = zipped.toByteArray();
        }
        // The content length is set from the final byte count, whether compressed or not.
        meta.setContentLength( bytes.length );
        InputStream stream = new ByteArrayInputStream(bytes);
        
        s3client.putObject(s3bucket, objkey, stream, meta);
    }
}
