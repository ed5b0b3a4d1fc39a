/*
 * Binds each Trademark record to a row of the same layout the ToTestify adapter uses, filling in
 * the name, the creation time and a payment-status label.
 */
package com.pelrenia.originalitytreasure.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.Trademark;
import com.pelrenia.originalitytreasure.util.Util;

public class TrademarkListAdapter extends BaseAdapter<Trademark> {

    public TrademarkListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemResource(int position) {
        return R.layout.adp_trademark_list_text;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        Trademark item = getItem(position);
        TextView content = (TextView) holder.getView(R.id.tv_content);
        content.setText(item.getName());
        TextView time = (TextView) holder.getView(R.id.tv_time);
        time.setText(item.getCtime());
        TextView status = (TextView) holder.getView(R.id.tv_status);
        // Util.getPayState maps the item's raw pay-state value to display text. Unlike the
        // ToTestify list, no colour span is applied, so the status always uses the layout's
        // default style.
        String strPayState = Util.getPayState(item.getTrademarkPayState());
        status.setText(strPayState);
        return convertView;
    }

}
