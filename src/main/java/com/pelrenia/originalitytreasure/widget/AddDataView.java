/*
 * Inflates a fixed layout into this LinearLayout and lets a caller set its label text and the
 * click handler of its inner row; the constructors do the inflating, and the two-argument init
 * fills the content afterwards.
 */
package com.pelrenia.originalitytreasure.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalneto.enterprise.R;

/**
 * 用于填加数据的View
 */

public class AddDataView extends LinearLayout {
    private LayoutInflater mInflater;
    private LinearLayout mLayout;
    private TextView nameView;


    public AddDataView(Context context) {
        super(context);
        init(context);
    }

    public AddDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Runs from both constructors, so nameView and mLayout are set before any call to init(int,
     * OnClickListener).
     */
    public void init(Context context) {
        mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.widage_add_data, null, false);
        addView(view);
        nameView = (TextView) view.findViewById(R.id.tv_page_name);
        mLayout = (LinearLayout) view.findViewById(R.id.ly_add_data);
    }


    /**
     * The listener goes on the inner row, not on this view, so only taps on that row trigger it.
     */
    public void init(int nameStringId, OnClickListener clickListener) {
        nameView.setText(nameStringId);
        mLayout.setOnClickListener(clickListener);
    }

}
