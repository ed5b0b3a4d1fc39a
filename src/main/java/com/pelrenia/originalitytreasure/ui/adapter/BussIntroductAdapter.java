/*
 * List adapter that renders each BussIntroduct as one text view, with the introduction on the
 * first line and the phone on the second.
 */
package com.pelrenia.originalitytreasure.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.BussIntroduct;

public class BussIntroductAdapter extends BaseAdapter<BussIntroduct> {


    public BussIntroductAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemResource(int type) {
        return R.layout.adp_buss_introduct;
    }

    @Override
    public View getItemView(int index, View convertView, ViewHolder vh) {
        TextView mTvContent = vh.getView(R.id.tv_content);

        BussIntroduct item = getItem(index);
        // String concatenation turns a null introduction or phone into the text null rather than
        // failing.
        mTvContent.setText(item.getIntroduction() + "\n" + item.getPhone());

        return convertView;
    }
}
