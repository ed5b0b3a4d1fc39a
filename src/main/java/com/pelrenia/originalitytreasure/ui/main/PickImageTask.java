/*
 * Extends CameraImageTask with an orientation step. It then delegates to the parent's
 * doInBackground with the path, which may have been replaced.
 */
package com.pelrenia.originalitytreasure.ui.main;

import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.model.OriginalityInfo;
import com.pelrenia.originalitytreasure.util.ImageUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;

import java.util.Date;

/**
 * A picture picked from the gallery: turned upright first when it needs it, then shrunk and
 * uploaded as CameraImageTask does.
 */
class PickImageTask extends CameraImageTask {

    PickImageTask(MainFrag frag, String path, OriginalityInfo info) {
        super(frag, path, info);
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            if (ImageUtil.needRotate(path)) {
                // A millisecond timestamp name keeps each rotated copy apart. The TEMP directory
                // was already made in onPreExecute.
                String rotated = Constants.Directorys.TEMP + new Date().getTime() + ".jpg";
                ImageUtil.rotatedBitmap(frag.getActivity(), path, rotated);
                // Replacing path makes the parent shrink the rotated copy instead of the picked
                // file.
                path = rotated;
            }
        } catch (Exception e) {
            LogUtils.w(e);
            return null;
        }
        return super.doInBackground(params);
    }
}
