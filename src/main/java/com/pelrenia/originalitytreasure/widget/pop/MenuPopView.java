/*
 * Items are collected with addAction, and the rows are built only in show(), so items added while
 * the menu is open appear at the next show. Each row's click listener holds that row's item and
 * position; it dismisses the menu first and then calls the listener, if one is set.
 */
package com.pelrenia.originalitytreasure.widget.pop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelrenia.originalitytreasure.model.ActionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down menu under an anchor view: one row per ActionItem (icon and title), the chosen row
 * highlighted; tapping a row closes the menu and reports the item and its position.
 */
public class MenuPopView extends PopupWindow {

    public interface OnItemClickedListener {
        void onItemClick(ActionItem item, int position);
    }

    private Context mContext;
    private LinearLayout mItemsLayout;
    /**
     * Kept in the order added. The index in this list is the position passed to the listener and
     * compared with selectedPosition.
     */
    private List<ActionItem> mActionItems = new ArrayList<ActionItem>();
    private OnItemClickedListener mListener;

    public MenuPopView(Context context) {
        super(context);
        mContext = context;
        mItemsLayout = new LinearLayout(context);
        mItemsLayout.setOrientation(LinearLayout.VERTICAL);
        mItemsLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        setContentView(mItemsLayout);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup takes input while open. With outside touches allowed and a
        // background drawable set, a tap outside dismisses it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void addAction(ActionItem action) {
        if (action != null) {
            mActionItems.add(action);
        }
    }

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        mListener = listener;
    }

    /**
     * Shows the menu below the anchor with the row at selectedPosition highlighted.
     */
    public void show(View anchor, int selectedPosition) {
        // Rows from an earlier show are dropped first; otherwise each show would add a second copy
        // of every row.
        mItemsLayout.removeAllViews();
        // 12 dp converted to pixels by the screen density, for example 24 px at density 2.
        int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
        for (int i = 0; i < mActionItems.size(); i++) {
            // Copied for the click listener below. A selected position outside the list, such as
            // -1, highlights no row.
            final int position = i;
            final ActionItem item = mActionItems.get(i);
            TextView rowTV = new TextView(mContext);
            rowTV.setText(item.getTitle());
            rowTV.setTextSize(15);
            rowTV.setGravity(Gravity.CENTER_VERTICAL);
            rowTV.setPadding(padding, padding, padding * 2, padding);
            rowTV.setCompoundDrawablePadding(padding / 2);
            rowTV.setCompoundDrawablesWithIntrinsicBounds(item.getDrawable(), null, null, null);
            rowTV.setTextColor(i == selectedPosition ? Color.parseColor("#55AFEC") : Color.parseColor("#333333"));
            rowTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mListener != null) {
                        mListener.onItemClick(item, position);
                    }
                }
            });
            mItemsLayout.addView(rowTV);
        }
        showAsDropDown(anchor);
    }
}
