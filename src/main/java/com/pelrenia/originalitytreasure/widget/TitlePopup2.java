/*
 * A focusable drop-down menu whose two items share one click listener. setClickListener must be
 * called before setViewListener, because setViewListener reads the field at that moment.
 */
package com.pelrenia.originalitytreasure.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jalneto.enterprise.R;

/**
 * The title-bar menu of a group: 标签 (tv_folder_main) and 多选 (tv_multi_select). Both items go to
 * the click listener once setViewListener has run; the caller closes the menu.
 */
public class TitlePopup2 extends PopupWindow {

    private View.OnClickListener mClickListener;

    public TitlePopup2(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.widget_title_popup2, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A transparent background lets outside touches close the menu while the layout's own
        // background shows.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.mClickListener = clickListener;
    }

    public void setViewListener() {
        // If no listener was set, this passes null and clears any listener the items had.
        getContentView().findViewById(R.id.tv_folder_main).setOnClickListener(mClickListener);
        getContentView().findViewById(R.id.tv_multi_select).setOnClickListener(mClickListener);
    }

    /**
     * Opens the menu below anchor.
     */
    public void show(View anchor) {
        showAsDropDown(anchor);
    }
}
