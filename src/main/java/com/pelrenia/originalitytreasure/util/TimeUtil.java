/*
 * Reports elapsed whole seconds about once a second through a Handler. start records the start
 * time and queues the first tick, each tick computes the seconds since start and re-queues itself,
 * and stop removes pending ticks. The Handler binds to the Looper of the thread that builds the
 * instance, so newInstance must run on a Looper thread, and callbacks arrive there.
 */
package com.pelrenia.originalitytreasure.util;

import android.os.Handler;
import android.os.Message;

public class TimeUtil {
    private Listener mListener;
    private long mVoiceStartTime;
    private long mVoiceTime;

    public static TimeUtil newInstance() {
        TimeUtil timeUtil = new TimeUtil();
        return timeUtil;
    }

    private TimeUtil() {
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void start() {
        mVoiceStartTime = System.currentTimeMillis();
        // The first callback comes after about one second, so 0 is never reported by a tick.
        mHandler.sendEmptyMessageDelayed(1, 1000);
    }

    public void stop() {
        mHandler.removeCallbacksAndMessages(null);
        mVoiceTime = 0;
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            long time = System.currentTimeMillis();
            // Integer division truncates: 2.9 s elapsed reports 2.
            mVoiceTime = (time - mVoiceStartTime) / 1000;
            // With no listener the tick is not re-queued, so counting stops until start is called
            // again; setting a listener later does not resume it.
            if (mListener != null) {
                mListener.onTimeCallback(mVoiceTime);
                mHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    };

    public interface Listener {
        void onTimeCallback(long time);
    }
}
