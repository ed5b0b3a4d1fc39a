/*
 * Binds each ReceiptInfo in the adapter's data to one list row. getItemResource names the row
 * layout, and getItemView fills its three text fields for the given position. The ViewHolder and
 * the recycled row are handed in through BaseAdapter's getItemView signature, so this class only
 * sets text on those views.
 */
package com.pelrenia.originalitytreasure.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.ReceiptInfo;

/**
 * 发票: what was bought, when, and the amount, in the trademark list's row layout.
 */
public class ReceiptInfoAdapter extends BaseAdapter<ReceiptInfo> {

    public ReceiptInfoAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemResource(int viewType) {
        return R.layout.adp_trademark_list_text;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        ReceiptInfo item = getItem(position);
        TextView content = holder.getView(R.id.tv_content);
        content.setText(item.getName());
        TextView time = holder.getView(R.id.tv_time);
        time.setText(item.getCtime());
        TextView status = holder.getView(R.id.tv_status);
        // The amount is joined to the 元 suffix by string concatenation, e.g. a money value of 12.5
        // shows as "12.5元".
        status.setText(item.getMoney() + "元");
        return convertView;
    }
}
