/*
 * Binds each DailyReport to a list row, showing its creation time wrapped in the
 * format_write_report_time string resource, and its content text.
 */
package com.pelrenia.originalitytreasure.ui.main.report;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.DailyReport;

/**
 * 个人日志列表适配器
 * 
 */
public class PersonalReportsAdapter extends BaseAdapter<DailyReport> {

	public PersonalReportsAdapter(Context context) {
		super(context);
	}

	@Override
	public int getItemResource(int viewType) {
		return R.layout.item_personal_reports;
	}

	@Override
	public View getItemView(int position, View convertView, BaseAdapter.ViewHolder holder) {
		DailyReport model = getItem(position);

		// Views come from the holder supplied by BaseAdapter and the given convertView is
		// returned, so inflating from getItemResource happens outside this method.
		TextView timeTV = (TextView) holder
				.getView(R.id.tv_item_personal_reports_time);
		TextView contentTV = (TextView) holder
				.getView(R.id.tv_item_personal_reports_content);

		timeTV.setText(formatTime(model.getCtime()));
		contentTV.setText(model.getContent());
		return convertView;
	}

	/**
	 * The raw ctime string is substituted as-is into the format resource; no date parsing happens
	 * here.
	 */
	private String formatTime(String time) {
		String FORMAT = mContext.getString(R.string.format_write_report_time);
		return String.format(FORMAT, time);
	}
}
