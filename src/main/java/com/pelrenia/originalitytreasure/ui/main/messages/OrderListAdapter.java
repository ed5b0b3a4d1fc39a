/*
 * Binds each OrderMessage to one row of the message layout: a red dot for unread non-system
 * messages, an optional selection checkbox, the title, the content and the time. Callers set flag
 * and selectedIds. When flag is 1, checkboxes appear, ticked for ids found in selectedIds.
 * setSelectedIds redraws at once, while setFlag takes effect on the next redraw.
 */
package com.pelrenia.originalitytreasure.ui.main.messages;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.OrderMessage;

import java.util.List;

public class OrderListAdapter extends BaseAdapter<OrderMessage> {

    /**
     * Only the value 1 shows checkboxes; any other value, including the default 0, hides them.
     */
    private int flag;

    /**
     * Holds the caller's list reference, so changes the caller makes later appear on the next
     * redraw.
     */
    private List<String> selectedIds;

    public OrderListAdapter(Context context) {
        super(context);
    }

    /**
     * 设置标识
     */
    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * 设置存储选择的Id列表
     */
    public void setSelectedIds(List<String> selectedIds) {

        this.selectedIds = selectedIds;
        notifyDataSetChanged();
    }

    @Override
    public int getItemResource(int viewType) {
        return R.layout.act_messages_order_item;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        View view = convertView;

        OrderMessage item = getItem(position);
        if (item == null) {
            return null;
        }

        TextView contentTV = (TextView) holder
                .getView(R.id.iv_messages_order_item_content); // 内容

        ImageView redPointIV = (ImageView) holder
                .getView(R.id.iv_messages_order_item_icon); // 未读消息

        TextView dateTV = (TextView)holder.getView(R.id.iv_messages_order_item_date);

        TextView titleTV = (TextView)holder.getView(R.id.iv_messages_order_item_title);

        CheckBox selectedCk = (CheckBox) holder.getView(R.id.cb_message_delete);

        // The dot shows only for state "2" with typeSys not "1". INVISIBLE rather than GONE keeps
        // its space, so the row layout does not shift.
        if ("2".equals(item.getState()) && !"1".equals(item.getTypeSys())) {   // 未读消息以及非系统消息显示图标
            redPointIV.setVisibility(View.VISIBLE);
        } else {
            redPointIV.setVisibility(View.INVISIBLE);
        }

        if (flag == 1) {

            selectedCk.setVisibility(View.VISIBLE);

            // A null selectedIds means no row is checked. Both branches set the checked state
            // explicitly because row views are reused.
            if ((selectedIds != null) && selectedIds.contains(item.getId())) {

                selectedCk.setChecked(true);

            } else {

                selectedCk.setChecked(false);
            }


        } else {

            selectedCk.setVisibility(View.GONE);
        }

        // A title sent by the server wins. Otherwise the message type picks a fallback string, and
        // types other than these four set no title here.
        if (!TextUtils.isEmpty(item.getTitleStr())) {
            titleTV.setText(item.getTitleStr());
        } else {

            switch (item.getType()) {
                case "5":
                    titleTV.setText(R.string.message_about_copyright);
                    break;
                case "3":
                    titleTV.setText(R.string.message_about_trademark);
                    break;

                case "4":
                    titleTV.setText(R.string.message_about_patent);
                    break;
                case "10":
                    titleTV.setText(R.string.message_about_provisional);
                    break;


            }

        }


        contentTV.setText(item.getContent());
        dateTV.setText(item.getCtime());
        view.setTag(holder);
        return view;
    }


}
