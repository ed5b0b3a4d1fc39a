/*
 * A no-argument, no-result callback; implementers put the deferred work in action.
 */
package com.pelrenia.originalitytreasure.util;

/**
 * 回调: what to do once a check has passed.
 */
public interface CallBack {
    void action();
}
