/*
 * Stand-in for the old Aliyun OSS Android SDK (com.alibaba.sdk.android.oss, 1.x API), used because only the
 * new 2.x API is served (as an AAR). A working replacement: files are PUT over HTTP to
 * http://<hostId>/<bucketName>/<objectKey>, where the app's backend stand-in serves storage. Only the members the app uses.
 */
package com.alibaba.sdk.android.oss.model;

/**
 * An upload failure: OSS_EXCEPTION when the server answered with an error status (getOssRespInfo),
 * LOCAL_EXCEPTION when it failed on this side (getException / getLocalException).
 */
public class OSSException extends Exception {

    public enum ExceptionType {
        OSS_EXCEPTION, LOCAL_EXCEPTION
    }

    private final ExceptionType exceptionType;
    private final OSSResponseInfo ossRespInfo;
    private final Exception localException;

    public OSSException(OSSResponseInfo ossRespInfo) {
        super("OSS server answered " + ossRespInfo.getStatusCode());
        this.exceptionType = ExceptionType.OSS_EXCEPTION;
        this.ossRespInfo = ossRespInfo;
        this.localException = null;
    }

    public OSSException(Exception localException) {
        super(localException);
        this.exceptionType = ExceptionType.LOCAL_EXCEPTION;
        this.ossRespInfo = null;
        this.localException = localException;
    }

    public ExceptionType getExceptionType() {
        return exceptionType;
    }

    public OSSResponseInfo getOssRespInfo() {
        return ossRespInfo;
    }

    public Exception getException() {
        return exceptionType == ExceptionType.OSS_EXCEPTION ? this : localException;
    }

    public Exception getLocalException() {
        return localException;
    }
}
