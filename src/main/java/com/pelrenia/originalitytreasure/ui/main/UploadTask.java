/*
 * The hash, the connectivity check and the local copy or save run in doInBackground, and
 * onPostExecute picks the next step from the returned Boolean. False means the creation was
 * already saved locally, so only the list needs reloading. True means an upload is due. It goes
 * straight to frag.upload when OSS credentials are stored; otherwise frag.getOSSInfo runs first,
 * with an ErrorActionListener that carries the path and info.
 */
package com.pelrenia.originalitytreasure.ui.main;

import android.content.Context;
import android.os.AsyncTask;

import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.model.OriginalityInfo;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.MD5;
import com.pelrenia.originalitytreasure.util.Util;

/**
 * MainFrag's file upload. The file is hashed off the main thread and kept on this device under its
 * md5; then it goes to OSS (fetching the credentials first when none are stored), and
 * UploadSuccessListener or RetryUploadListener hands the creation to the fragment's handler.
 * Offline, the file is saved as a local creation instead, listed as not yet saved to the server.
 */
class UploadTask extends AsyncTask<Void, Void, Boolean> {

    final MainFrag frag;
    private final OriginalityInfo info;
    private final String path;
    /**
     * Read from the fragment's activity in the constructor, so the task must be created while the
     * fragment is attached.
     */
    private final Context context;

    UploadTask(MainFrag frag, OriginalityInfo info, String path) {
        this.frag = frag;
        this.info = info;
        this.path = path;
        this.context = frag.getActivity().getApplicationContext();
    }

    /**
     * False when the creation was saved locally because there is no network.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        // Set on info before either branch, so both the local save and the upload carry the hash.
        info.md5 = MD5.toFileMD5(path);
        if (!HttpStateUtil.isConnect(context)) {
            try {
                frag.saveLocalOri(path, info);
                return false;
            } catch (Exception e) {
                // As in fileUploadThumbnail, a failed local save goes on to the upload.
                LogUtils.w(e);
            }
        } else {
            try {
                // Online, a failed copy is only logged and the upload still proceeds.
                Util.copyFile(info.md5, path, Constants.Directorys.DOCUMENT);
            } catch (Exception e) {
                LogUtils.w(e);
            }
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean upload) {
        // Never null here, because every path through doInBackground returns true or false.
        if (!upload) {
            frag.showShortToast("网络未连接,已将创意保存在未存证列表");
            // Code 5 hides the loading view and reloads, which shows the new local creation.
            frag.mHandler.sendEmptyMessage(5);
        } else if (Constants.getOssInfo() != null) {
            frag.upload("正在上传文件", path, new UploadSuccessListener(this, info));
        } else {
            frag.getOSSInfo(new ErrorActionListener(this, path, info));
        }
    }
}
