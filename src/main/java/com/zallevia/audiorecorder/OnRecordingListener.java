package com.zallevia.audiorecorder;

/**
 * Callbacks for one recording: completion with total time, errors, and elapsed-time updates.
 */
public interface OnRecordingListener {

    /**
     * 录制完成后回调
     *
     * @param fileName
     * @param totalTime 录音总时长
     */
    void onRecordingComplete(String fileName, long totalTime);

    /**
     * 当录音错误时回调
     *
     * @param e
     */
    void onRecordingError(Exception e);

    /**
     * 时间变化时回调
     *
     * @param curTime 时间改变
     */
    void onTimeChange(long curTime);
}
