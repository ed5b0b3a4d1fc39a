/*
 * Prepares a picture for upload in three steps. onPreExecute makes sure the temp directory exists,
 * and doInBackground writes the shrunk copy through ImageUtil.getImage. onPostExecute then either
 * reports failure on the fragment or passes the file and the OriginalityInfo to
 * MainFrag.fileUpload. The path field is not final, so a subclass can point it at another file
 * before the shrink.
 */
package com.pelrenia.originalitytreasure.ui.main;

import android.os.AsyncTask;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.model.OriginalityInfo;
import com.pelrenia.originalitytreasure.util.ImageUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;

import java.io.File;

/**
 * Shrinks a photo off the main thread into its own temp file, named after the creation, and then
 * uploads that file through MainFrag.fileUpload. The camera's photo is already upright.
 */
class CameraImageTask extends AsyncTask<Void, Void, String> {

    final MainFrag frag;
    String path;
    private final OriginalityInfo info;

    CameraImageTask(MainFrag frag, String path, OriginalityInfo info) {
        this.frag = frag;
        this.path = path;
        this.info = info;
    }

    @Override
    protected void onPreExecute() {
        if (!new File(Constants.Directorys.TEMP).exists()) {
            Constants.makeDirectoryIngoreMedia(Constants.Directorys.TEMP);
        }
    }

    /**
     * The shrunk picture's path, or null when the picture could not be read.
     */
    @Override
    protected String doInBackground(Void... params) {
        // The file name follows info.name, e.g. a creation named "logo" is written to TEMP +
        // "logo.jpg".
        String tmpPic = Constants.Directorys.TEMP + info.name + ".jpg";
        try {
            ImageUtil.getImage(path, tmpPic);
        } catch (Exception e) {
            LogUtils.w(e);
            return null;
        }
        return new File(tmpPic).exists() ? tmpPic : null;
    }

    @Override
    protected void onPostExecute(String result) {
        if (result == null) {
            // The loading view is hidden here only on failure; on success it is left to the
            // upload.
            frag.hideLoadingView();
            frag.showShortToast(R.string.fail_to_get_picture);
        } else {
            frag.fileUpload(result, info);
        }
    }
}
