package com.pelrenia.originalitytreasure.api.response;

/**
 * An envelope that also carries the trade flag of the business it returns.
 */
public class TradeFlagResponse<T> extends BaseResponse<T> {
}
