/*
 * Differs from FileMd5Task only in its upload listener.
 */
package com.pelrenia.originalitytreasure;

import com.pelrenia.originalitytreasure.model.PatentDetails;
import com.pelrenia.originalitytreasure.oss.OSSUtil;

/**
 * Same as FileMd5Task, run by CostAct right after the OSS credentials were fetched.
 */
class Md5ComputeTask extends FileMd5Task {

    Md5ComputeTask(CostAct activity, PatentDetails info, String path) {
        super(activity, info, path);
    }

    @Override
    OSSUtil.Listener listener(PatentDetails details) {
        return new RetryUploadResultListener(this, details);
    }
}
