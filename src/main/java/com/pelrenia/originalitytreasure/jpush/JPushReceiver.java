/*
 * Handles only JPush custom-message broadcasts and ignores other JPush actions. It sets a global
 * flag in Constants. When MainAct reports being in the foreground, it re-broadcasts the message
 * text and extras under the action and keys defined by MessageObserver.
 */
package com.pelrenia.originalitytreasure.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.model.MessageObserver;
import com.pelrenia.originalitytreasure.ui.MainAct;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送的自定义消息: marks that a message was pushed (the bottom tabs show the red dot), and while
 * MainAct is in the foreground hands the message on to it.
 */
public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Constants.HAS_pushed = true;
            // When MainAct is not in the foreground nothing is forwarded; only the flag records
            // that a message came.
            if (MainAct.isForeground) {
                Intent msgIntent = new Intent(MessageObserver.MESSAGE_RECEIVED_ACTION);
                msgIntent.putExtra(MessageObserver.KEY_MESSAGE, intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
                msgIntent.putExtra(MessageObserver.KEY_EXTRAS, intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
                context.sendBroadcast(msgIntent);
            }
        }
    }
}
