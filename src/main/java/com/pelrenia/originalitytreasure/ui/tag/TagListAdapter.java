/*
 * Binds each Tag to a row built from one layout, showing its name and storing the Tag on the row's
 * container view. A flag of 1, fixed at construction, selects selection mode: the arrow is hidden
 * and a checkbox shows whether the tag's id is in the list given to setSelectedTagIds. Any other
 * flag just shows the arrow.
 */
package com.pelrenia.originalitytreasure.ui.tag;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.Tag;

import java.util.List;

/**
 * 标签列表Adapter
 */
public class TagListAdapter extends BaseAdapter<Tag> {

    //已被选中的标签Id
    private List<String> selectedTagIds;
    /**
     * Mode fixed at construction: 1 means selection mode and any other value means arrow mode.
     */
    private int flag;

    public TagListAdapter(Context context, int flag) {
        super(context);
        this.flag = flag;
    }

    /**
     * 设置已被选中的标签的ID
     * @param tagIds 已被选中的标签的ID集合
     */
    public void setSelectedTagIds(List<String> tagIds) {
        selectedTagIds = tagIds;
        // Rebinds every row so the checkboxes match the new list; the list is kept by reference.
        notifyDataSetChanged();
    }

    @Override
    public int getItemResource(int viewType) {
        return R.layout.adp_item_label_list;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {

        Tag tag = getItem(position);

        TextView labelName = (TextView) holder.getView(R.id.tv_label_name);

        LinearLayout mLayout = (LinearLayout) holder.getView(R.id.ly_add_data);

        // The Tag is attached to the container so code that holds only this view can read the
        // row's tag back with getTag.
        mLayout.setTag(tag);

        labelName.setText(tag.getName());

        ImageView arrowImage = (ImageView) holder.getView(R.id.iv_label_arrow);

        //当flag == 1时为选择模式：隐藏箭头入口，显示复选框
        if (flag == 1) {
            arrowImage.setVisibility(View.GONE);

            CheckBox checkBox = (CheckBox) holder.getView(R.id.cb_label_selected);
            checkBox.setVisibility(View.VISIBLE);

            // A null id list counts as nothing selected; with ids ["3","7"], a tag whose id is "7"
            // gets a checked box and any other tag an unchecked one.
            if (selectedTagIds != null && selectedTagIds.contains(tag.getId())) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }

        } else {
            // In arrow mode only the arrow's visibility is set; the checkbox visibility is not
            // touched here.
            arrowImage.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
