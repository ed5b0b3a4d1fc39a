package com.pelrenia.originalitytreasure.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.Copyright;

public class CopyrightListAdapter extends BaseAdapter<Copyright> {

    public CopyrightListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemResource(int type) {
        return R.layout.adp_copyright_list;
    }

    @Override
    public View getItemView(int index, View convertView, ViewHolder vh) {
        Copyright cp = getItem(index);

        TextView nameTV = vh.getView(R.id.adp_copyright_item_name);
        nameTV.setText(cp.getCopyrightName());

        TextView statusTV = vh.getView(R.id.adp_copyright_item_status);
        statusTV.setText("2".equals(cp.getCopyrighttrade()) ? "已支付":"未支付");

        TextView timeTV = vh.getView(R.id.adp_copyright_item_time);
        timeTV.setText(cp.getCtime());

        return convertView;
    }

}
