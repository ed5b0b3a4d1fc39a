/*
 * Overrides the library client's failure hook so every failed request is answered with the fixed
 * SyncHttpStatus.HOST_LINK_FAILURE string, whatever the error.
 */
package com.pelrenia.originalitytreasure.api;

public class SyncHttpClient extends com.ixdavan.lib.http.SyncHttpClient {

    @Override
    public String onRequestFailed(Throwable error, String content) {
        return SyncHttpStatus.HOST_LINK_FAILURE;
    }
}
