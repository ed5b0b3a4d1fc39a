/*
 * Stand-in for the old Aliyun OSS Android SDK (com.alibaba.sdk.android.oss, 1.x API), used because only the
 * new 2.x API is served (as an AAR). A working replacement: files are PUT over HTTP to
 * http://<hostId>/<bucketName>/<objectKey>, where the app's backend stand-in serves storage. Only the members the app uses.
 */
package com.alibaba.sdk.android.oss.storage;

import android.util.Base64;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.OSSResponseInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OSSFile {

    private final OSSBucket bucket;
    private final String objectKey;
    private String uploadFilePath;
    private String contentType;
    private boolean checkMd5sum;
    /** x-oss-* headers, sorted by name as the signature needs them. */
    private final Map<String, String> ossHeaders = new TreeMap<String, String>();

    public OSSFile(OSSBucket bucket, String objectKey) {
        this.bucket = bucket;
        this.objectKey = objectKey;
    }

    public void setUploadFilePath(String filePath, String contentType) throws FileNotFoundException {
        if (filePath == null || !new File(filePath).isFile()) {
            throw new FileNotFoundException(filePath);
        }
        this.uploadFilePath = filePath;
        this.contentType = contentType == null ? "application/octet-stream" : contentType;
    }

    public void enableUploadCheckMd5sum() {
        checkMd5sum = true;
    }

    public void addXOSSMetaHeader(String name, String value) {
        ossHeaders.put(name.toLowerCase(Locale.US), value);
    }

    /**
     * http://<hostId>/<bucketName>/<objectKey>; the storage stand-in serves it without a signature.
     * A key that is already an http(s) address (the server hands out file URLs) is that address.
     */
    public String getResourceURL(String accessId, int expirySeconds) throws IOException {
        // The accessId and expirySeconds arguments are ignored here, so the address carries no
        // signature and no expiry. The SDK's getResourceURL signs the address for that access key
        // and that period.
        if (objectKey.startsWith("http://") || objectKey.startsWith("https://")) {
            return objectKey;
        }
        StringBuilder url = new StringBuilder("http://").append(bucket.getService().getGlobalDefaultHostId())
                .append('/').append(encode(bucket.getBucketName()));
        for (String segment : objectKey.split("/", -1)) {
            url.append('/').append(encode(segment));
        }
        return url.toString();
    }

    /** PUTs the file on a background thread; the callback is called on that thread. */
    public TaskHandler ResumableUploadInBackground(final SaveCallback callback) {
        final TaskHandler handler = new TaskHandler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This is one plain PUT of the whole file from its first byte, with no parts
                    // and no saved progress to resume from. The SDK's resumable upload sends the
                    // file in parts and can carry on after an interruption.
                    int status = upload(handler, callback);
                    if (handler.isCancelled()) {
                        return;
                    }
                    if (status / 100 == 2) {
                        callback.onSuccess(objectKey);
                    } else {
                        callback.onFailure(objectKey, new OSSException(new OSSResponseInfo(status)));
                    }
                } catch (Exception e) {
                    if (!handler.isCancelled()) {
                        callback.onFailure(objectKey, new OSSException(e));
                    }
                }
            }
        }, "oss-upload").start();
        return handler;
    }

    private int upload(TaskHandler handler, SaveCallback callback) throws Exception {
        if (uploadFilePath == null) {
            throw new FileNotFoundException("no upload file set for " + objectKey);
        }
        OSSService service = bucket.getService();
        OSSFederationToken token = service.getGlobalDefaultStsTokenGetter().getFederationToken();
        File file = new File(uploadFilePath);
        int total = (int) file.length();
        SimpleDateFormat rfc1123 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        rfc1123.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = rfc1123.format(new Date(service.getCurrentTimeMillis()));
        String contentMd5 = checkMd5sum ? md5Base64(file) : "";

        Map<String, String> headers = new TreeMap<String, String>(ossHeaders);
        headers.put("x-oss-security-token", token.getSecurityToken());
        StringBuilder stringToSign = new StringBuilder("PUT\n").append(contentMd5).append('\n')
                .append(contentType).append('\n').append(date).append('\n');
        for (Map.Entry<String, String> header : headers.entrySet()) {
            stringToSign.append(header.getKey()).append(':').append(header.getValue()).append('\n');
        }
        stringToSign.append('/').append(bucket.getBucketName()).append('/').append(objectKey);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(token.getAccessKeySecret().getBytes("UTF-8"), "HmacSHA1"));
        String signature = Base64.encodeToString(mac.doFinal(stringToSign.toString().getBytes("UTF-8")), Base64.NO_WRAP);

        HttpURLConnection connection = (HttpURLConnection) new URL(getResourceURL(token.getAccessKeyId(), 0)).openConnection();
        handler.setConnection(connection);
        try {
            connection.setConnectTimeout(service.getClientConfiguration().getConnectTimeout());
            connection.setReadTimeout(service.getClientConfiguration().getSocketTimeout());
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(total);
            connection.setRequestProperty("Content-Type", contentType);
            connection.setRequestProperty("Date", date);
            if (checkMd5sum) {
                connection.setRequestProperty("Content-MD5", contentMd5);
            }
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            connection.setRequestProperty("Authorization", "OSS " + token.getAccessKeyId() + ":" + signature);

            InputStream in = new FileInputStream(file);
            OutputStream out = connection.getOutputStream();
            try {
                byte[] buffer = new byte[8192];
                int sent = 0;
                int read;
                while (!handler.isCancelled() && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    sent += read;
                    callback.onProgress(objectKey, sent, total);
                }
            } finally {
                in.close();
                out.close();
            }
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    private static String md5Base64(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
    }

    private static String encode(String segment) throws IOException {
        return URLEncoder.encode(segment, "UTF-8").replace("+", "%20");
    }
}
