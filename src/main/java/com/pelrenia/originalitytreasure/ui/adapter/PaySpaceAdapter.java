/*
 * Binds each SpacePrices row and tints the one whose id equals mSelectId. setSelectId only stores
 * the id, so the list must be redrawn for the tint to move.
 */
package com.pelrenia.originalitytreasure.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.SpacePrices;

/**
 * 空间购买: one row per package, size and price; the row whose id is selected is tinted.
 */
public class PaySpaceAdapter extends BaseAdapter<SpacePrices> {

    private String mSelectId;

    public PaySpaceAdapter(Context context) {
        super(context);
    }

    public String getSelectId() {
        return mSelectId;
    }

    public void setSelectId(String selectId) {
        this.mSelectId = selectId;
    }

    @Override
    public int getItemResource(int viewType) {
        return R.layout.adp_trademark_list_text;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        SpacePrices item = getItem(position);
        TextView content = holder.getView(R.id.tv_content);
        content.setText(item.getSpace());
        TextView status = holder.getView(R.id.tv_status);
        // The price text gets 元 appended without parsing, so "9.9" shows as "9.9元".
        status.setText(item.getPrice() + "元");
        boolean selected = item.getId() != null && item.getId().equals(mSelectId);
        // Every row sets its background either way, because a recycled view would otherwise keep
        // an old tint. A null mSelectId or a null item id tints no row.
        convertView.setBackgroundColor(selected ? 0xFFD6E9FF : 0xFFFFFFFF);
        return convertView;
    }
}
