/*
 * Turns broadcasts carrying the custom received-message action into one formatted text string for
 * a single listener. registerMessageBroadcastReceiver stores the listener and registers the
 * receiver with priority 1000. The receiver reads the message and extras string extras, builds the
 * text and hands it on. Unregister on the same instance only after registering, since Android
 * rejects unregistering a receiver that was never registered.
 */
package com.pelrenia.originalitytreasure.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pelrenia.originalitytreasure.jpush.JPushUtil;

public class MessageObserver {

    public static final String MESSAGE_RECEIVED_ACTION = "com.jalneto.enterprise.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    private Context mContext;

    private MessageBroadcastReceiver messageBroadcastReceiver;
    private OnReceiveMessageListener onReceiveMessageListener;

    public interface OnReceiveMessageListener {
        public void onReceive(String messge);
    }

    private class MessageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                // For example, message "hi" with non-empty extras "k" gives "message : hi\nextras
                // : k\n". A null message prints as "message : null" through string concatenation.
                StringBuilder showMsg = new StringBuilder();
                showMsg.append("message : " + messge + "\n");
                if (!JPushUtil.isEmpty(extras)) {
                    showMsg.append("extras : " + extras + "\n");
                }
                onReceiveMessageListener.onReceive(showMsg.toString());
            }
        }
    }

    public MessageObserver(Context context) {
        mContext = context;
        messageBroadcastReceiver = new MessageBroadcastReceiver();
    }

    /**
     * 注册广播监听
     */
    public void registerMessageBroadcastReceiver(OnReceiveMessageListener mListener) {
        onReceiveMessageListener = mListener;
        IntentFilter filter = new IntentFilter();
        // Priority orders receivers only for ordered broadcasts, where 1000 puts this receiver
        // ahead of those with lower priorities.
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        mContext.registerReceiver(messageBroadcastReceiver, filter);
    }

    /**
     * 反注册广播监听
     */
    public void unRegisterMessageBroadcastReceiver() {
        mContext.unregisterReceiver(messageBroadcastReceiver);
    }

}
