/*
 * Runs the inherited send directly on the calling thread with a snapshot of the shared headers,
 * then reports the Answer two ways. An optional ResponseHandlerInterface is called first, then the
 * body, or onRequestFailed's result, is returned.
 */
package com.ixdavan.lib.http;

/**
 * The blocking form of AsyncHttpClient (same headers, timeout and cookies): a request runs on the
 * calling thread, so it must not be the UI thread.
 */
public class SyncHttpClient extends AsyncHttpClient {

    /**
     * @return the response body, or onRequestFailed's answer when the request fails
     */
    public String get(String url, RequestParams params) {
        // The body can be null even on success, when the server sent none.
        return execute("GET", url, params, null);
    }

    public String post(String url, RequestParams params) {
        return execute("POST", url, params, null);
    }

    public void get(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        execute("GET", url, params, responseHandler);
    }

    public void post(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        execute("POST", url, params, responseHandler);
    }

    /**
     * What get/post return when the request fails; null unless a subclass says otherwise.
     */
    public String onRequestFailed(Throwable error, String content) {
        return null;
    }

    private String execute(String method, String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        // No handler start or main-thread posting: both the callback and the return value happen
        // on this thread.
        Answer answer = send(method, url, params, headersNow());
        // send counts a status of 300 or more as an error, so a 404 takes the failure path with
        // the server's error body.
        if (answer.error == null) {
            if (responseHandler != null) {
                responseHandler.sendSuccessMessage(answer.code, answer.body);
            }
            return answer.body;
        }
        if (responseHandler != null) {
            responseHandler.sendFailureMessage(answer.error, answer.body);
        }
        // The body is passed along so a subclass can return or parse the server's error text.
        return onRequestFailed(answer.error, answer.body);
    }
}
