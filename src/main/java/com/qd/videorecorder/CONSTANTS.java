/*
 * Fixed video folders on external storage, read once at class load; the temp folder nests inside
 * the camera folder.
 */
package com.qd.videorecorder;

import android.os.Environment;

public class CONSTANTS {
    public static final String CAMERA_FOLDER_PATH = Environment.getExternalStorageDirectory().toString() + "/DCIM/video";
    public static final String TEMP_FOLDER_PATH = Environment.getExternalStorageDirectory().toString() + "/DCIM/video/Temp";
}
