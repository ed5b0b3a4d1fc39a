/*
 * Binds OrderMessage items to adp_message_stub_item rows through the base adapter's ViewHolder,
 * which hands back the row's child views by id. getItemView only fills and returns the given
 * convertView; it never inflates a row itself. The unread dot, the title fallback and the plain
 * text fields are set again on every call, so a recycled row never keeps the previous message's
 * state.
 */
package com.pelrenia.originalitytreasure.ui.main.messages;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.OrderMessage;

/**
 * 临时消息列表: title, content, date, and a red dot for unread (state "2") messages.
 */
public class StubListAdapter extends BaseAdapter<OrderMessage> {

    public StubListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemResource(int viewType) {
        return R.layout.adp_message_stub_item;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        OrderMessage item = getItem(position);
        if (item == null) {
            return null;
        }
        TextView titleTV = (TextView) holder.getView(R.id.tv_message_stub_item_title);
        TextView contentTV = (TextView) holder.getView(R.id.tv_message_stub_item_content);
        TextView dateTV = (TextView) holder.getView(R.id.tv_message_stub_item_date);
        ImageView redPointIV = (ImageView) holder.getView(R.id.iv_message_stub_item_icon);

        // INVISIBLE keeps the dot's space, so rows line up whether read or not.
        redPointIV.setVisibility("2".equals(item.getState()) ? View.VISIBLE : View.INVISIBLE);
        // A null or empty title falls back to the fixed label, so every row shows some title.
        if (!TextUtils.isEmpty(item.getTitleStr())) {
            titleTV.setText(item.getTitleStr());
        } else {
            titleTV.setText("临时消息");
        }
        // Content and time are set on every call because a recycled row still holds the text of
        // the message it showed before.
        contentTV.setText(item.getContent());
        dateTV.setText(item.getCtime());
        return convertView;
    }
}
