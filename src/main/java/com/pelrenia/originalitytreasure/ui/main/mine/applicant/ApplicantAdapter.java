/*
 * Binds each applicant row by putting the applicant's name into the applicant_name text view of
 * the item_applicant_list layout; BaseAdapter supplies the list items, the view holder and the
 * recycled view that is returned.
 */
package com.pelrenia.originalitytreasure.ui.main.mine.applicant;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.ApplicantBean;

public class ApplicantAdapter extends BaseAdapter<ApplicantBean> {

    public ApplicantAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemResource(int viewType) {
        return R.layout.item_applicant_list;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        // getItem reads the list held by BaseAdapter, so rows show whatever data the owning screen
        // last added.
        ApplicantBean applicantBean = getItem(position);
        if (applicantBean == null) {
            return null;
        } else {
            TextView applicantNameTV = (TextView) holder.getView(R.id.applicant_name);
            applicantNameTV.setText(applicantBean.getName());
        }
        return convertView;
    }

}
