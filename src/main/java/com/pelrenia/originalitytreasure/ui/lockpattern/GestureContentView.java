/*
 * Wraps a GestureDrawline in a frame and sizes it to a square the width of the display when it is
 * placed with setParentView. The constructor's arguments go straight to the drawline, and
 * clearDrawlineState forwards to it, so callers hold only this view.
 */
package com.pelrenia.originalitytreasure.ui.lockpattern;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The 3x3 pattern lock: a square as wide as the screen, holding the GestureDrawline that takes
 * the input. isVerify compares the drawn pattern with passWord; otherwise each pattern is reported
 * through onGestureCodeInput.
 */
public class GestureContentView extends FrameLayout {
    private GestureDrawline gestureDrawline;

    public GestureContentView(Context context, boolean isVerify, String passWord,
                              GestureDrawline.GestureCallBack callBack) {
        super(context);
        gestureDrawline = new GestureDrawline(context, isVerify, passWord, callBack);
        addView(gestureDrawline, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the lock inside parent.
     */
    public void setParentView(ViewGroup parent) {
        int width = getResources().getDisplayMetrics().widthPixels;
        // Both sides come from the display width, e.g. 1080 px gives a 1080 by 1080 square,
        // whatever the parent's own size.
        parent.addView(this, new ViewGroup.LayoutParams(width, width));
    }

    /**
     * @see GestureDrawline#clearDrawlineState(long)
     */
    public void clearDrawlineState(long delayTime) {
        gestureDrawline.clearDrawlineState(delayTime);
    }
}
