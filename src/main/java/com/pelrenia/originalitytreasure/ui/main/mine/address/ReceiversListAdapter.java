/*
 * Binds ReceiverBean items to the address list rows: BaseAdapter supplies the row layout from
 * getItemResource and a ViewHolder, and getItemView copies the name, address, postcode and phone
 * into that row's four text views.
 */
package com.pelrenia.originalitytreasure.ui.main.mine.address;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.ReceiverBean;

/**
 * 我的收件地址适配器
 *
 */
public class ReceiversListAdapter extends BaseAdapter<ReceiverBean> {
    public ReceiversListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemResource(int viewType) {
        return R.layout.item_recive_address;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        final ReceiverBean data = getItem(position);
        // A null item yields no row view instead of a filled one.
        if (data == null) {
            return null;
        }
        TextView nameTV = holder.getView(R.id.item_recive_address_name);
        nameTV.setText(data.getName());

        TextView addressTV = holder.getView(R.id.item_recive_address_address);
        addressTV.setText(data.getAddress());

        TextView postcodeTV = holder.getView(R.id.item_recive_address_postcode);
        postcodeTV.setText(data.getPostcode());

        TextView mobileTV = holder.getView(R.id.item_recive_address_mobile);
        mobileTV.setText(data.getTel());

        // The views were filled through the holder, so the convertView passed in is returned as
        // the row.
        return convertView;
    }
}
