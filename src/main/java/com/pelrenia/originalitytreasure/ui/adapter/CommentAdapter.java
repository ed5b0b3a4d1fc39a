/*
 * List adapter that fills an adp_comment row from each Comment: a head image, the commenter's
 * name, the comment text and its time.
 */
package com.pelrenia.originalitytreasure.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.Comment;
import com.pelrenia.originalitytreasure.util.DisplayImageOptionsUtil;

public class CommentAdapter extends BaseAdapter<Comment> {


    public CommentAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemResource(int index) {
        return R.layout.adp_comment;
    }

    @Override
    public View getItemView(int index, View convertView, ViewHolder vh) {

        Comment comment = getItem(index);
        final ImageView imageViewHead = vh.getView(R.id.comment_person_item);
        // Only a null path falls back to the bundled comment drawable; any non-null path, even an
        // empty one, goes to Universal Image Loader, which loads it asynchronously with the
        // rounded-corner options.
        if (comment.getImagePath() != null) {
            ImageLoader.getInstance().displayImage(comment.getImagePath(),
                    imageViewHead, DisplayImageOptionsUtil.picRoundCornerOptions);
        } else {
            imageViewHead.setImageResource(R.drawable.comment);
        }

        // All three text views are set on every bind, so a reused row shows the current comment's
        // values.
        TextView userName = vh.getView(R.id.comment_name_item);
        userName.setText(comment.getName());
        TextView contentText = vh.getView(R.id.comment_content_item);
        contentText.setText(comment.getCommentContent());
        TextView timeText = vh.getView(R.id.comment_time_item);
        timeText.setText(comment.getTime());

        return convertView;
    }
}
