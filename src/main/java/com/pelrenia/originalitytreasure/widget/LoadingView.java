package com.pelrenia.originalitytreasure.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The loading overlay BaseActivity lays over its content: a spinner with an optional message on a
 * dimmed background.
 */
public class LoadingView extends LinearLayout {
    private TextView mMsgTV;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.parseColor("#66000000"));
        addView(new ProgressBar(context));
        mMsgTV = new TextView(context);
        mMsgTV.setTextColor(Color.parseColor("#FFFFFF"));
        mMsgTV.setTextSize(14);
        mMsgTV.setGravity(Gravity.CENTER);
        addView(mMsgTV);
        setMsg(null);
    }

    /**
     * An empty message hides the text and leaves the spinner alone.
     */
    public void setMsg(String msg) {
        mMsgTV.setText(msg);
        mMsgTV.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
    }
}
