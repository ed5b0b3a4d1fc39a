package com.pelrenia.originalitytreasure.util;

public class ResponseUtil {
    /**
     * The exception is unchecked, so callers need no throws clause; a null response stops them
     * here.
     */
    public static void checkResponse(Object response) throws NullPointerException {
        if (response == null) {
            throw new NullPointerException("json格式错误！");
        }
    }
}
