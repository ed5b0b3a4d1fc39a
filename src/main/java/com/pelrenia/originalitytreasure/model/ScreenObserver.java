/*
 * Wraps one BroadcastReceiver, registered at run time, that turns the three screen broadcasts into
 * calls on a single ScreenStateListener. requestScreenStateUpdate stores the listener and
 * registers the receiver. stopScreenStateUpdate unregisters that same receiver object, so both
 * calls must go through this instance. The receiver is created once in the constructor and reused
 * for every registration.
 */
package com.pelrenia.originalitytreasure.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports screen on, screen off and unlock (user present) through SCREEN_ON/SCREEN_OFF/
 * USER_PRESENT broadcasts. Request and stop on the same Context.
 */
public class ScreenObserver {

    private Context mContext;
    private ScreenBroadcastReceiver mScreenReceiver;
    private ScreenStateListener mScreenStateListener;

    public interface ScreenStateListener {
        public void onScreenOn();

        public void onScreenOff();

        public void onUserPresent();
    }

    /**
     * Dispatches by action string and ignores any other action. A receiver registered with
     * registerReceiver and no Handler runs on the main thread, so the listener methods run there
     * too.
     */
    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                mScreenStateListener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                mScreenStateListener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                mScreenStateListener.onUserPresent();
            }
        }
    }

    public ScreenObserver(Context context) {
        mContext = context;
        mScreenReceiver = new ScreenBroadcastReceiver();
    }

    /**
     * 开始监听屏幕状态
     */
    public void requestScreenStateUpdate(ScreenStateListener listener) {
        // Set before registering, because onReceive calls it unchecked.
        mScreenStateListener = listener;
        // SCREEN_ON and SCREEN_OFF are delivered only to receivers registered at run time, so this
        // filter has to be registered in code.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        mContext.registerReceiver(mScreenReceiver, filter);
    }

    /**
     * 停止监听屏幕状态
     */
    public void stopScreenStateUpdate() {
        // Pair each call with one request; unregistering twice throws IllegalArgumentException.
        mContext.unregisterReceiver(mScreenReceiver);
    }
}
