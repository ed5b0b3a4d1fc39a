/*
 * Fixed string that SyncHttpClient returns from onRequestFailed to mark a failed request.
 */
package com.pelrenia.originalitytreasure.api;

public class SyncHttpStatus {

    /**
     * 请求失败 内容
     */
    public static final String HOST_LINK_FAILURE = "can_t resolve host";

}
