/*
 * Binds each employee row on the selection screen: the real name, a checked or unchecked icon, and
 * a letter header shown only on the first row of each sort-letter group. getPositionForSection
 * finds the first row for a given letter; the side bar in SelectEmployeesAct uses it for jumping,
 * and getItemView uses it to decide where headers go.
 */
package com.pelrenia.originalitytreasure.ui.main.boss;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.EmployeeModel;

/**
 * Title: SelectEmployeesAdapter.class</br>
 * Description: 员工选择适配器 </br>
 *
 */
public class SelectEmployeesAdapter extends BaseAdapter<EmployeeModel> {

    public SelectEmployeesAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    public int getItemResource(int viewType) {
        return R.layout.item_select_employees;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        EmployeeModel item = getItem(position);

        TextView employeeName = (TextView) holder.getView(R.id.tv_item_select_employee_name);
        ImageView isCheckedIV = (ImageView) holder.getView(R.id.iv_item_select_employee_is_selected);
        TextView firstLetterOfName = (TextView) holder.getView(R.id.tv_item_select_employee_letter);

        // The header is shown only when this row is the first row with its letter. In sorted rows
        // A, A, B, headers appear at positions 0 and 2. This relies on the data being sorted by
        // sort letter.
        int section = item.getSortLetters().charAt(0);
        if (position == getPositionForSection(section)) {
            firstLetterOfName.setVisibility(View.VISIBLE);
            firstLetterOfName.setText(item.getSortLetters());
        } else {
            firstLetterOfName.setVisibility(View.GONE);
        }

        employeeName.setText(item.getRealName());

        if (item.isChecked()) {
            isCheckedIV.setImageResource(R.mipmap.icon_employee_selected);
        } else {
            isCheckedIV.setImageResource(R.mipmap.icon_employee_unselect_new);
        }

        return convertView;
    }

    /**
     * 根据分类首字母的Char值获取该首字母第一次出现的位置，没有则返回-1
     */
    public int getPositionForSection(int section) {
        // Scans the rows from the top and returns the index of the first one whose upper-cased
        // sort letter equals the given character, or -1 if no row matches. Because it is a linear
        // scan, each call costs time in proportion to the number of rows.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = getItem(i).getSortLetters().toUpperCase();

            char firstChar = sortStr.charAt(0);
            if (section == firstChar) {
                return i;
            }
        }

        return -1;
    }
}
