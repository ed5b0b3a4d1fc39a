/*
 * List adapter that shows each Group's real name and create count in an adp_group_item row, using
 * two text views looked up through the holder.
 */
package com.pelrenia.originalitytreasure.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.Group;

public class GroupAdapter extends BaseAdapter<Group> {


    public GroupAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemResource(int type) {
        return R.layout.adp_group_item;
    }

    /**
     * Both fields are set on every bind, so a recycled row does not keep an earlier group's
     * values.
     */
    @Override
    public View getItemView(int index, View convertView, ViewHolder vh) {
        Group item = getItem(index);

        TextView nameTV = vh.getView(R.id.item_group_name);
        nameTV.setText(item.getRealname());

        TextView createNumTV = vh.getView(R.id.item_group_num);
        createNumTV.setText(item.getCreateNum());

        return convertView;
    }
}
