/*
 * Holds the STS values with getters only. FederationTokenGetter fills it with Gson from the
 * response's data field.
 */
package com.pelrenia.originalitytreasure.oss;

/**
 * OSS STS 临时令牌, as the server's getToken answers it in "data".
 */
public class FederationToken {

    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    /**
     * 过期时间 (epoch ms)
     */
    private long expiration;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public long getExpiration() {
        return expiration;
    }
}
