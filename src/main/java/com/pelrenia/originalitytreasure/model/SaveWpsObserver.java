/*
 * Listens for the broadcast sent when a WPS document is saved and passes the saved file's path to
 * a callback. Calls must come in order: register with a listener first, then unregister once; the
 * receiver is made once in the constructor and reused. Only broadcasts with the expected action
 * and a non-empty path reach the listener.
 */
package com.pelrenia.originalitytreasure.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

/***
 * 广播接收wps保存操作
 */
public class SaveWpsObserver {
    private static final String RECEIVER_WPS_FILE_SAVE = "cn.wps.moffice.file.save";
    private Context mContext;
    private SaveWpsBroadcastReceiver saveWpsBroadcastReceiver;

    private OnReceiveListener onReceiveListener;

    public SaveWpsObserver(Context context) {
        mContext = context;
        saveWpsBroadcastReceiver = new SaveWpsBroadcastReceiver();
    }

    public void registerSaveWpsBroadcastReceiver(OnReceiveListener onReceiveListener) {
        // Stored before registering, so a broadcast arriving right after registration finds the
        // listener already set.
        this.onReceiveListener = onReceiveListener;
        IntentFilter intentFilter = new IntentFilter();
        // A high priority makes this receiver among the first to get ordered broadcasts; it has no
        // effect on normal broadcasts.
        intentFilter.setPriority(1000);
        intentFilter.addAction(RECEIVER_WPS_FILE_SAVE);
        mContext.registerReceiver(saveWpsBroadcastReceiver, intentFilter);
    }

    /**
     * Must follow a register call; Android throws IllegalArgumentException when asked to
     * unregister a receiver that is not registered.
     */
    public void unRegisterMessageBroadcastReceiver() {
        mContext.unregisterReceiver(saveWpsBroadcastReceiver);
    }

    private class SaveWpsBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action again, even though the filter has only this one.
            if (RECEIVER_WPS_FILE_SAVE.equals(intent.getAction())) {
                String path = intent.getStringExtra("OpenFile");
                // Skips null or empty paths, so the listener never gets one; a null listener would
                // still throw here.
                if (!TextUtils.isEmpty(path)) {
                    onReceiveListener.onReceive(path);
                }
            }
        }
    }

    public interface OnReceiveListener {
        void onReceive(String path);
    }
}
