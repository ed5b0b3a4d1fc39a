/*
 * Reads CostAct.mPicPath in the background and writes a corrected copy under
 * Constants.Directorys.TEMP. Rotation follows ImageUtil.needRotate. On the main thread it hides
 * the loading view and starts fileUpload with CostAct.info, or shows a toast when no file was
 * written.
 */
package com.pelrenia.originalitytreasure;

import android.os.AsyncTask;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.util.ImageUtil;

import java.io.File;

/**
 * Submit step of CostAct: turns the photo upright (exif angle) and shrinks it into a new temp
 * jpg, then hands that file to fileUpload with the patent details.
 */
class ImageProcessTask extends AsyncTask<Void, Void, String> {
    final CostAct activity;

    ImageProcessTask(CostAct activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Void... params) {
        String src = activity.mPicPath;
        // The millisecond timestamp gives each submit its own file, so an earlier temp file is
        // never overwritten.
        String path = Constants.Directorys.TEMP + System.currentTimeMillis() + "_cost.jpg";
        if (ImageUtil.needRotate(src)) {
            ImageUtil.rotatedBitmap(activity, src, path);
        } else {
            ImageUtil.getImage(src, path);
        }
        // Both write nothing when the photo can't be read.
        return new File(path).exists() ? path : null;
    }

    @Override
    protected void onPostExecute(String path) {
        // Hidden here because fileUpload takes over the loading view for the upload step.
        activity.hideLoadingView();
        if (path != null) {
            activity.fileUpload(path, CostAct.info);
        } else {
            activity.showToast(R.string.file_not_found_error);
        }
    }
}
