/*
 * Draws one row per order-state step as a point on a vertical timeline, with the point, the
 * connecting lines, the description and the update time. A status of 1 chooses the finished image
 * and colours, and any other status chooses the unfinished ones. The step's index decides whether
 * the line above is drawn, and its hasProcess flag decides whether the line below is drawn.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.OrderStateBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 申请专利->确认提交 之 查看订单状态：adapter
 * 
 */
public class OrderStateAdapter extends BaseAdapter<OrderStateBean> {

    public OrderStateAdapter(Context context) {
        super(context);
    }

    @Override
    public void addAllDataAndNotify(List<OrderStateBean> list) {
        // The base class adds the items, and the notify call makes the list redraw with them.
        super.addAllData(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemResource(int itemType) {
        // Every item type uses the same row layout.
        return R.layout.item_order_state;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        OrderStateBean orderState = getItem(position);

        ImageView pointIv = holder.getView(R.id.iv_item_order_state_point);
        // Only status 1 counts as finished; 0, 2 or any other value is drawn as unfinished.
        if (orderState.getStatus() == 1) {
            pointIv.setImageResource(R.drawable.point_order_state_finished);
        } else {
            pointIv.setImageResource(R.drawable.point_order_state_unfinished);
        }

        View upView = holder.getView(R.id.view_item_order_state_line_up);
        // The step with index 1 starts the timeline and has no line above it. INVISIBLE keeps the
        // line's space, so the point stays aligned with the other rows.
        if (orderState.getIndex() == 1) {
            upView.setVisibility(View.INVISIBLE);
        } else {
            upView.setVisibility(View.VISIBLE);
            if (orderState.getStatus() == 1) {
                upView.setBackgroundColor(mContext.getResources().getColor(R.color.line_order_state_finished));
            } else {
                upView.setBackgroundColor(mContext.getResources().getColor(R.color.line_order_state_unfinished));
            }
        }

        View bottomView = holder.getView(R.id.view_item_order_state_line_bottom);
        // The lower line is drawn only when hasProcess is 1, and it uses the same finished or
        // unfinished colour as the point.
        if (orderState.getHasProcess() == 1) {
            bottomView.setVisibility(View.VISIBLE);
            if (orderState.getStatus() == 1) {
                bottomView.setBackgroundColor(mContext.getResources().getColor(R.color.line_order_state_finished));
            } else {
                bottomView.setBackgroundColor(mContext.getResources().getColor(R.color.line_order_state_unfinished));
            }
        } else {
            // 后续没有子流程 隐藏下方连线
            bottomView.setVisibility(View.GONE);
        }

        TextView descTv = holder.getView(R.id.tv_item_order_state_desc);
        descTv.setText(orderState.getDesc());
        if (orderState.getStatus() == 1) {
            descTv.setTextColor(mContext.getResources().getColor(R.color.text_order_state_finished));
        } else {
            descTv.setTextColor(mContext.getResources().getColor(R.color.text_order_state_unfinished));
        }

        TextView timeTv = holder.getView(R.id.tv_item_order_state_time);
        // The text and time colours follow the same status rule as the point and the lines.
        timeTv.setText(formatTime(orderState.getUpdateTime()));
        if (orderState.getStatus() == 1) {
            timeTv.setTextColor(mContext.getResources().getColor(R.color.text_order_state_finished));
        } else {
            timeTv.setTextColor(mContext.getResources().getColor(R.color.text_order_state_unfinished));
        }

        return convertView;
    }

    /**
     * A null time gives an empty string. Otherwise the value is read as epoch milliseconds and
     * formatted in the device's default time zone, e.g. 0 in UTC gives "1970-01-01 00:00".
     */
    private String formatTime(Long time) {
        String str;
        if (time == null) {
            // 没有时间，显示空
            str = "";
        } else {
            Date d = new Date(time);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            str = sdf.format(d);
        }
        return str;
    }
}
