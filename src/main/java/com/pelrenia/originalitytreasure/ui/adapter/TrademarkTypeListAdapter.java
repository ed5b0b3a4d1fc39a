/*
 * Fills each row of the trademark-type list with the three text fields of a TrademarkType, using a
 * row layout separate from the other adapters.
 */
package com.pelrenia.originalitytreasure.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.TrademarkType;

public class TrademarkTypeListAdapter extends BaseAdapter<TrademarkType> {

    public TrademarkTypeListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemResource(int position) {
        return R.layout.trademark_type_list_item;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        // The fields are copied in order into their own TextViews. Each holder lookup by id
        // expects trademark_type_list_item to contain all three ids.
        TrademarkType item = getItem(position);
        TextView first = (TextView) holder.getView(R.id.trademark_type_list_item_first);
        first.setText(item.getFirst());
        TextView second = (TextView) holder.getView(R.id.trademark_type_list_item_second);
        second.setText(item.getSecond());
        TextView third = (TextView) holder.getView(R.id.trademark_type_list_item_third);
        third.setText(item.getThird());

        return convertView;
    }
}
