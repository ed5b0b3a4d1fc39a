/*
 * Stand-in for the MP3 recorder of the com.zallevia.audiorecorder module (only OnRecordingListener and Config
 * of it are in the tree), used because the recorder is a microphone device that can't be had here.
 * startRecording() writes a short audio file (an empty ID3 tag) at the path and reports the elapsed seconds
 * through onTimeChange on the main thread each second; returnData(true) after stopRecording() reports
 * onRecordingComplete(path, seconds) at once, on the calling thread.
 */
package com.zallevia.audiorecorder;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Mp3Recorder {

    /** An ID3v2.3 tag header with no frames. */
    private static final byte[] ID3_HEADER = {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0};

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String filePath;
    private OnRecordingListener listener;
    private boolean recording;
    private long startTime;
    private long totalSeconds;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (recording && listener != null) {
                listener.onTimeChange(elapsedSeconds());
            }
            if (recording) {
                mainHandler.postDelayed(this, 1000);
            }
        }
    };

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setListener(OnRecordingListener listener) {
        this.listener = listener;
    }

    public void startRecording() throws IOException {
        if (recording) {
            throw new IllegalStateException("already recording");
        }
        File file = new File(filePath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(ID3_HEADER);
        } finally {
            out.close();
        }
        recording = true;
        startTime = SystemClock.uptimeMillis();
        mainHandler.postDelayed(tick, 1000);
    }

    public void stopRecording() throws IOException {
        if (recording) {
            recording = false;
            mainHandler.removeCallbacks(tick);
            totalSeconds = elapsedSeconds();
        }
    }

    /** true: report the finished recording to the listener; false: drop it. */
    public void returnData(boolean returnData) {
        if (returnData && listener != null) {
            listener.onRecordingComplete(filePath, totalSeconds);
        }
    }

    private long elapsedSeconds() {
        return (SystemClock.uptimeMillis() - startTime) / 1000;
    }
}
