/*
 * The two callbacks SyncHttpClient.execute calls, one of them once per request, before get or post
 * returns: success with status and body, or failure with the error.
 */
package com.ixdavan.lib.http;

/**
 * Receives the outcome of a SyncHttpClient request, on the thread that made it.
 */
public interface ResponseHandlerInterface {

    void sendSuccessMessage(int statusCode, String content);

    /**
     * content is the error body, or null when no answer came.
     */
    void sendFailureMessage(Throwable error, String content);
}
