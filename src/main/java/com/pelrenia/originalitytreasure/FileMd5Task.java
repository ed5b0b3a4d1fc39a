/*
 * Runs after ImageProcessTask has written the processed photo. In the background it builds a new
 * PatentDetails copying the id and number from the stored info, adding the path, size and file
 * MD5. On the main thread it passes the path to CostAct.upload with the listener from listener.
 * Md5ComputeTask reuses all of this and changes only that listener.
 */
package com.pelrenia.originalitytreasure;

import android.os.AsyncTask;

import com.pelrenia.originalitytreasure.model.PatentDetails;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.util.Md5Util;

import java.io.File;

/**
 * Used by CostAct when the OSS credentials are already cached. Builds new details for the patent
 * (id, number, path, size in bytes, file MD5), then uploads the file; the listener posts message
 * 2 with the object key so the main thread saves it.
 */
class FileMd5Task extends AsyncTask<Void, Void, PatentDetails> {
    /**
     * Package-private so the upload listeners can reach the activity.
     */
    final CostAct activity;
    private final PatentDetails info;
    private final String path;

    FileMd5Task(CostAct activity, PatentDetails info, String path) {
        this.activity = activity;
        this.info = info;
        this.path = path;
    }

    @Override
    protected PatentDetails doInBackground(Void... params) {
        // A fresh object; the info passed in is only read, never changed.
        PatentDetails details = new PatentDetails();
        File file = new File(path);
        details.setId(info.getId());
        details.setNumber(info.getNumber());
        details.setPath(path);
        // The size in bytes as a decimal string; File.length gives 0 when the file is missing.
        details.setSize(String.valueOf(file.length()));
        // Reading the whole file for the digest is why this runs in doInBackground.
        details.setMd5(Md5Util.getFileMD5(file));
        return details;
    }

    @Override
    protected void onPostExecute(PatentDetails details) {
        // The loading view stays up: the upload shows its progress in it.
        activity.upload("上传费用减缓比例图：", path, listener(details));
    }

    /**
     * The override point: Md5ComputeTask returns a RetryUploadResultListener here, this class an
     * UploadResultListener.
     */
    OSSUtil.Listener listener(PatentDetails details) {
        return new UploadResultListener(this, details);
    }
}
