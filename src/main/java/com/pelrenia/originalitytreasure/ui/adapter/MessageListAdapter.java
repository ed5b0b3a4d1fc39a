/*
 * List adapter for messages that marks each row by its state: state "2" gets a red dot and a bold
 * title, state "1" gets no dot and normal weight. Row clicks and long clicks go to listeners the
 * caller supplies, with the Message as the row's tag.
 */
package com.pelrenia.originalitytreasure.ui.adapter;

import android.content.Context;
import android.text.TextPaint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.Message;

/**
 * 消息列表适配器
 */

public class MessageListAdapter extends BaseAdapter<Message> {

    private View.OnClickListener mClickLis;
    private View.OnLongClickListener mLongClickLis;


    public MessageListAdapter(Context context) {
        super(context);
    }

    public void setClickLis(View.OnClickListener clickLis) {
        this.mClickLis = clickLis;
    }

    public void setLongClickLis(View.OnLongClickListener longClickLis) {
        this.mLongClickLis = longClickLis;
    }

    @Override
    public int getItemResource(int parent) {
        return R.layout.adp_message_list;
    }

    @Override
    public View getItemView(int index, View convertView, ViewHolder vh) {
        TextView mTvMsgTitle = vh.getView(R.id.tv_message_content_item);
        TextView mTvTime = vh.getView(R.id.tv_message_time_item);
        View mRlMsgItem = vh.getView(R.id.rl_message_item);
        ImageView mIvRedPoint = vh.getView(R.id.iv_red_point);

        Message message = getItem(index);
        String state = message.getState();

        //已接收
        if ("2".equals(state)) {
            // Fake bold is a flag on the title view's own paint, so it stays on that view after
            // this bind until it is cleared.
            mIvRedPoint.setVisibility(View.VISIBLE);
            TextPaint tp = mTvMsgTitle.getPaint();
            tp.setFakeBoldText(true);
        }
        //已阅读
        else if ("1".equals(state)) {
            // INVISIBLE hides the dot but keeps its space in the layout. A state other than "1" or
            // "2" leaves the dot and weight as a reused row last had them.
            mIvRedPoint.setVisibility(View.INVISIBLE);
            TextPaint tp = mTvMsgTitle.getPaint();
            tp.setFakeBoldText(false);
        }

        mRlMsgItem.setOnClickListener(mClickLis);
        mRlMsgItem.setOnLongClickListener(mLongClickLis);
        mRlMsgItem.setTag(message);

        mTvTime.setText(message.getTime());
        mTvMsgTitle.setText(message.getTitle());

        return convertView;
    }
}
