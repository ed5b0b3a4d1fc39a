/*
 * List adapter that binds each Receiver to an address_list_item row, showing its name, phone and
 * address in three text views.
 */
package com.pelrenia.originalitytreasure.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.Receiver;

public class AddressListAdapter extends BaseAdapter<Receiver> {

    public AddressListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemResource(int type) {
        return R.layout.address_list_item;
    }

    /**
     * Looks up the three text views through the holder and fills them from the Receiver at this
     * index, then returns convertView.
     */
    @Override
    public View getItemView(int index, View convertView, ViewHolder vh) {
        Receiver info = getItem(index);

        TextView nameTV = vh.getView(R.id.address_name);
        nameTV.setText(info.getName());

        TextView phoneTV = vh.getView(R.id.address_phone);
        phoneTV.setText(info.getTel());

        TextView addTV = vh.getView(R.id.address_add);
        addTV.setText(info.getAddress());

        return convertView;
    }
}
