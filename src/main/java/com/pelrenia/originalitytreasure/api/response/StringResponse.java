package com.pelrenia.originalitytreasure.api.response;

/**
 * An answer whose data nobody reads: only status, msg and the order keys.
 */
public class StringResponse extends BaseResponse<Object> {
}
