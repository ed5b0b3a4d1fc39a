package com.pelrenia.originalitytreasure.model;

import com.pelrenia.originalitytreasure.api.response.BaseResponse;

/**
 * The answer to a pay-info request (patent, trademark, copyright): status, msg and the trade_flag and
 * orderNo that PayAct needs, all read from the common envelope.
 */
public class BuyPatentResponse extends BaseResponse<Object> {
}
