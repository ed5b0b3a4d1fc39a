package com.pelrenia.originalitytreasure.api.response;

/**
 * The envelope of the company app's newer endpoints; the same keys as BaseResponse.
 */
public class BaseAppResponse<T> extends BaseResponse<T> {
}
