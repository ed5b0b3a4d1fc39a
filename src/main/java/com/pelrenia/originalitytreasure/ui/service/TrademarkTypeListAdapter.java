/*
 * Fills one trademark_type_list_item row per TrademarkTypeBean. The first field is wrapped between
 * the R.string.but and R.string.kind texts, and the second and third fields are shown as they are.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.TrademarkTypeBean;

public class TrademarkTypeListAdapter extends BaseAdapter<TrademarkTypeBean> {
    /**
     * Kept so that getItemView can resolve the two wrapper strings.
     */
    private Context context;

    public TrademarkTypeListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getItemResource(int viewType) {
        return R.layout.trademark_type_list_item;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder viewHolder) {
        TrademarkTypeBean item = getItem(position);
        TextView textView1 = (TextView) viewHolder.getView(R.id.trademark_type_list_item_first);
        // The strings are joined as but + first + kind. For example, a first value of "9" becomes
        // the but text, then "9", then the kind text, with no spaces added.
        String firstStr = context.getString(R.string.but) + item.getFirst() + context.getString(R.string.kind);
        textView1.setText(firstStr);
        TextView textView2 = (TextView) viewHolder.getView(R.id.trademark_type_list_item_second);
        textView2.setText(item.getSecond());
        TextView textView3 = (TextView) viewHolder.getView(R.id.trademark_type_list_item_third);
        textView3.setText(item.getThird());

        return convertView;
    }
}
