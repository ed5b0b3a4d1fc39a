/*
 * Binds each FollowedEmployee to a list row that shows the member's name, with the duty when
 * present, and the date of the last report. getItemView reads the views through the holder, and
 * two helpers build the displayed strings from the layout's format resources.
 */
package com.pelrenia.originalitytreasure.ui.main.boss;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.EmployeeModel;
import com.pelrenia.originalitytreasure.model.FollowedEmployee;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 已关注的员工
 */
public class FollowedEmployeesAdapter extends BaseAdapter<FollowedEmployee> {
    public FollowedEmployeesAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemResource(int type) {
        return R.layout.item_followed_employee;
    }

    @Override
    public View getItemView(final int position, View convertView, ViewHolder holder) {
        FollowedEmployee employee = getItem(position);
        // The name and duty come from the nested member, and the date comes from the
        // FollowedEmployee itself.
        EmployeeModel model = employee.getMember();

        // 姓名
        TextView realNameTV = holder.getView(R.id.tv_item_followed_employee_name);
        realNameTV.setText(formatRealNameAndDuty(model.getRealName(), model.getDuty()));

        // 更新日期
        TextView updateTimeTV = holder.getView(R.id.tv_item_followed_employee_date);
        updateTimeTV.setText(formatUpdateTime(employee.getLastReportTime()));

        return convertView;
    }

    private String formatRealNameAndDuty(String realName, String duty) {
        // A null duty leaves the bare real name, but an empty duty string still goes through the
        // format.
        if (duty != null) {
            String format = mContext.getString(R.string.format_followed_employee_realname_duty);
            realName = String.format(format, realName, duty);
        }
        return realName;
    }

    /**
     * 格式化修改时间
     */
    private String formatUpdateTime(Long updateTime) {
        String result;
        // A null time shows "暂无更新". Otherwise the epoch milliseconds are formatted as yyyy-MM-dd
        // in the device's default time zone; for example, 0L gives "1970-01-01" in a UTC zone.
        if (updateTime == null) {
            result = "暂无更新";
        } else {
            String format = mContext.getString(R.string.format_last_report_time);
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
            String timeStr = sf.format(new Date(updateTime));
            result = String.format(format, timeStr);
        }
        return result;
    }
}
