/*
 * Binds each ToTestify record to one row of the shared trademark list layout. The base adapter
 * supplies the item and a holder for looking up views, and getItemView fills in the name, the
 * creation time, a type-and-price line and a payment status. The status is built as a spannable so
 * it can be shown in red when the record has no payment time.
 */
package com.pelrenia.originalitytreasure.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.ToTestify;
import com.pelrenia.originalitytreasure.util.Util;

public class ToTestifyListAdapter extends BaseAdapter<ToTestify> {

    public ToTestifyListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemResource(int position) {
        return R.layout.adp_trademark_list_text;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        ToTestify item = getItem(position);
        TextView content = (TextView) holder.getView(R.id.tv_content);
        content.setText(item.getCname());
        TextView time = (TextView) holder.getView(R.id.tv_time);
        time.setText(item.getCtime());
        TextView privateEndTime = (TextView) holder.getView(R.id.tv_private_end_time);
        // Type and money are joined with no separator, so type "X" and money "30" show as the
        // label followed by "X30元".
        privateEndTime.setText("证书类型:" + item.getType() + item.getMoney() + "元");

        TextView status = (TextView) holder.getView(R.id.tv_status);
        //设置样式
        String strArt = Util.getPay(item.getPtime());
        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append(strArt);
        // Only a null or empty payment time turns the whole status string red. Each bind starts
        // from a fresh builder, so a recycled row never keeps the red from an earlier item.
        if (TextUtils.isEmpty(item.getPtime()))
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), 0, strArt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        status.setText(style);
        return convertView;
    }

}
