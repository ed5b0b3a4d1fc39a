/*
 * Stand-in for the old Aliyun OSS Android SDK (com.alibaba.sdk.android.oss, 1.x API), used because only the
 * new 2.x API is served (as an AAR). A working replacement: files are PUT over HTTP to
 * http://<hostId>/<bucketName>/<objectKey>, where the app's backend stand-in serves storage. Only the members the app uses.
 */
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.StsTokenGetter;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;

public class OSSService {

    private Context applicationContext;
    private String hostId;
    private AuthenticationType authenticationType;
    private StsTokenGetter stsTokenGetter;
    /** Server time minus device time, in seconds. */
    private long timeOffsetSec;
    private ClientConfiguration clientConfiguration = new ClientConfiguration();

    OSSService() {
    }

    public void setApplicationContext(Context context) {
        this.applicationContext = context;
    }

    public void setGlobalDefaultHostId(String hostId) {
        this.hostId = hostId;
    }

    public String getGlobalDefaultHostId() {
        return hostId;
    }

    /**
     * The type is only stored and signs no request, whereas the SDK uses the federation-token type
     * with the STS token getter to sign each upload.
     */
    public void setAuthenticationType(AuthenticationType authenticationType) {
        this.authenticationType = authenticationType;
    }

    public void setGlobalDefaultStsTokenGetter(StsTokenGetter stsTokenGetter) {
        this.stsTokenGetter = stsTokenGetter;
    }

    public StsTokenGetter getGlobalDefaultStsTokenGetter() {
        return stsTokenGetter;
    }

    public void setCustomStandardTimeWithEpochSec(long epochSec) {
        timeOffsetSec = epochSec - System.currentTimeMillis() / 1000;
    }

    /** The device clock corrected by the server time given to setCustomStandardTimeWithEpochSec. */
    public long getCurrentTimeMillis() {
        return System.currentTimeMillis() + timeOffsetSec * 1000;
    }

    public void setClientConfiguration(ClientConfiguration clientConfiguration) {
        this.clientConfiguration = clientConfiguration;
    }

    public ClientConfiguration getClientConfiguration() {
        return clientConfiguration;
    }

    public OSSBucket getOssBucket(String bucketName) {
        return new OSSBucket(this, bucketName);
    }

    public OSSFile getOssFile(OSSBucket bucket, String objectKey) {
        return new OSSFile(bucket, objectKey);
    }
}
