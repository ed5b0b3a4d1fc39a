/*
 * Detects Home key presses by listening for the system close-system-dialogs broadcast and
 * forwarding those whose reason extra is homekey to one listener. Call
 * registerHomeBroadcastReceiver with the listener first, and later call
 * unRegisterHomeBroadcastReceiver once on the same instance. Android rejects unregistering a
 * receiver that is not registered.
 */
package com.pelrenia.originalitytreasure.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

public class HomeObserver {

    private Context mContext;
    String SYSTEM_REASON = "reason";
    String SYSTEM_HOME_KEY = "homekey";
    String SYSTEM_HOME_KEY_LONG = "recentapps";

    private HomeBroadcastReceiver homeBroadcastReceiver;
    private OnClickHomeKeyListener onClickHomeKeyListener;

    public interface OnClickHomeKeyListener {
        public void onClick();
    }

    public class HomeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    String reason = intent.getStringExtra(SYSTEM_REASON);
                    // TextUtils.equals tolerates a null reason. Any other reason, including
                    // recentapps, is ignored.
                    if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                        onClickHomeKeyListener.onClick();
                    }
                }
            }
        }
    }

    public HomeObserver(Context context) {
        mContext = context;
        homeBroadcastReceiver = new HomeBroadcastReceiver();
    }

    /**
     * 注册广播监听
     */
    public void registerHomeBroadcastReceiver(OnClickHomeKeyListener mListener) {
        // The listener is stored before registering, so a delivered broadcast finds it already
        // set.
        onClickHomeKeyListener = mListener;
        mContext.registerReceiver(homeBroadcastReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /**
     * 反注册广播监听
     */
    public void unRegisterHomeBroadcastReceiver() {
        mContext.unregisterReceiver(homeBroadcastReceiver);
    }
}
