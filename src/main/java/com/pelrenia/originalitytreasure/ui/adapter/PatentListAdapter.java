/*
 * Binds each PatentList to one row: patentname to tv_content, ctime to tv_time, and paystates,
 * turned into text by Util.getPayState, to tv_status.
 */
package com.pelrenia.originalitytreasure.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.PatentList;
import com.pelrenia.originalitytreasure.util.Util;

/**
 * 我的专利: name, time and pay state per row, in the trademark list's row layout.
 */
public class PatentListAdapter extends BaseAdapter<PatentList> {

    public PatentListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemResource(int viewType) {
        // Shares adp_trademark_list_text with the trademark list, so that layout must keep the ids
        // tv_content, tv_time and tv_status.
        return R.layout.adp_trademark_list_text;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        PatentList item = getItem(position);
        TextView content = holder.getView(R.id.tv_content);
        content.setText(item.getPatentname());
        TextView time = holder.getView(R.id.tv_time);
        time.setText(item.getCtime());
        TextView status = holder.getView(R.id.tv_status);
        status.setText(Util.getPayState(item.getPaystates()));
        return convertView;
    }
}
