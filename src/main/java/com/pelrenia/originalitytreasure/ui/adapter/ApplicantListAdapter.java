/*
 * List adapter that shows each Proposer's name and, when present, card number in an
 * applicant_list_item row.
 */
package com.pelrenia.originalitytreasure.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.Proposer;

public class ApplicantListAdapter extends BaseAdapter<Proposer> {

    public ApplicantListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemResource(int parent) {
        return R.layout.applicant_list_item;
    }

    @Override
    public View getItemView(int index, View convertView, ViewHolder vh) {
        Proposer person = getItem(index);

        TextView nameTV = vh.getView(R.id.applicant_person_name);
        nameTV.setText(person.getName());

        TextView idTV = vh.getView(R.id.card_id);
        // TextUtils.isEmpty treats null and an empty string alike, so either one hides the field;
        // GONE also removes its space from the layout.
        if (TextUtils.isEmpty(person.getCardnum())) {
            idTV.setVisibility(View.GONE);
        } else {
            // Visibility is set back explicitly because a reused row may have been hidden for an
            // earlier Proposer.
            idTV.setVisibility(View.VISIBLE);
            idTV.setText(person.getCardnum());
        }
        return convertView;
    }
}
