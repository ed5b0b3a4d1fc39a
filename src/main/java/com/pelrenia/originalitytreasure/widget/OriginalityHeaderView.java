/*
 * Wraps an inflated header layout in a LinearLayout and keeps references to its text views.
 * Callers set the three counts through the setters and drive the not-certified panel through the
 * getters. Every view is looked up once in the constructor, and the fields are final.
 */
package com.pelrenia.originalitytreasure.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalneto.enterprise.R;

/**
 * The header of the older originality lists: the total, the counts with and without certificate,
 * and a hidden panel about creations not yet certified (its title, count and last time).
 */
public class OriginalityHeaderView extends LinearLayout {

    private final TextView mTotal;
    private final TextView mYes;
    private final TextView mNo;
    private final View mNoCertLayout;
    private final TextView mTitleNoCert;
    private final TextView mNoCertCount;
    private final TextView mLastNoCertTime;

    public OriginalityHeaderView(Context context) {
        super(context);
        // attachToRoot true places the layout's views inside this LinearLayout, which is why the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.widget_originality_header, this, true);
        mTotal = (TextView) findViewById(R.id.tv_header_total);
        mYes = (TextView) findViewById(R.id.tv_header_yes);
        mNo = (TextView) findViewById(R.id.tv_header_no);
        mNoCertLayout = findViewById(R.id.ly_header_no_cert);
        mTitleNoCert = (TextView) findViewById(R.id.tv_header_no_cert_title);
        mNoCertCount = (TextView) findViewById(R.id.tv_header_no_cert_count);
        mLastNoCertTime = (TextView) findViewById(R.id.tv_header_no_cert_time);
    }

    /**
     * Sets the total count; the text is shown as given, with no formatting.
     */
    public void setTextViewText(String text) {
        mTotal.setText(text);
    }

    public void setTextViewTextYes(String text) {
        mYes.setText(text);
    }

    public void setTextViewTextNo(String text) {
        mNo.setText(text);
    }

    /**
     * The count set by setTextViewTextNo.
     */
    public TextView getNoView() {
        return mNo;
    }

    /**
     * Returned so the caller can show or hide the whole not-certified panel; this class never
     * changes its visibility.
     */
    public View getNoCertLayout() {
        return mNoCertLayout;
    }

    public TextView getTitleNoCert() {
        return mTitleNoCert;
    }

    public TextView getNoCertCount() {
        return mNoCertCount;
    }

    public TextView getLastNoCertTime() {
        return mLastNoCertTime;
    }
}
