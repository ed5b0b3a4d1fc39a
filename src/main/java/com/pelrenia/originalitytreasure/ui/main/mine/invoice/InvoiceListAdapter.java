/*
 * Binds InvoiceBean rows for a list, showing only each invoice's name in the item_my_invoices
 * layout.
 */
package com.pelrenia.originalitytreasure.ui.main.mine.invoice;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.InvoiceBean;

public class InvoiceListAdapter extends BaseAdapter<InvoiceBean> {
    public InvoiceListAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public int getItemResource(int type) {
        return R.layout.item_my_invoices;
    }

    @Override
    public View getItemView(int position, View convertView,
                            ViewHolder holder) {
        InvoiceBean item = getItem(position);
        if (item == null) {
            // A null item returns a null view instead of the reused row.
            convertView = null;
        } else {
            TextView name = (TextView) holder.getView(R.id.item_my_invoice_name);
            name.setText(item.getName());
        }
        return convertView;
    }

}
