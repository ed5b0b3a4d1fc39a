/*
 * One static helper that calls cancle on each handler it is given.
 */
package com.pelrenia.originalitytreasure.network;

import com.ixdavan.lib.http.AsyncHttpResponseHandler;

/**
 * 取消http请求的回调
 */
public class HttpHanderUtil {

    /**
     * A cancelled handler gets no further callback. Null handlers are skipped.
     */
    public static void cancel(AsyncHttpResponseHandler... handlers) {
        // A null array, as from cancel((AsyncHttpResponseHandler[]) null), is ignored, and a call
        // with no arguments does nothing.
        if (handlers == null) {
            return;
        }
        for (AsyncHttpResponseHandler handler : handlers) {
            if (handler != null) {
                handler.cancle();
            }
        }
    }
}
