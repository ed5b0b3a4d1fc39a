/*
 * Stand-in for the video recorder screen of the com.qd.videorecorder module (only CONSTANTS.java of it is in
 * the tree), used because the recorder is a camera device with native FFmpeg that can't be had here.
 * It "records" by writing a short MP4 file (just its header box) into the app's cache dir and finishes
 * with RESULT_OK and the file's path in the String extra "path", as the callers read it.
 */
package com.qd.videorecorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FFmpegRecorderActivity extends Activity {

    /** An MP4 "ftyp" box: size 20, brand isom, version 0x200, compatible brand isom. */
    private static final byte[] MP4_HEADER = {
            0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm'};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File video = new File(getCacheDir(), "video_" + System.currentTimeMillis() + ".mp4");
        try {
            FileOutputStream out = new FileOutputStream(video);
            try {
                out.write(MP4_HEADER);
            } finally {
                out.close();
            }
            setResult(RESULT_OK, new Intent().putExtra("path", video.getAbsolutePath()));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
