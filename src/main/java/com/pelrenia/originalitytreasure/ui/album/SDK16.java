/*
 * Wraps View.postOnAnimation, an API 16 call, so an action can run on the next animation frame.
 */
package com.pelrenia.originalitytreasure.ui.album;

import android.annotation.TargetApi;
import android.view.View;

/**
 * Contains the API 16 method call.
 */
@TargetApi(16)
public class SDK16 {
	public static void postOnAnimation(View target, Runnable action) {
		target.postOnAnimation(action);
	}
}
