/*
 * Binds OriginalityList items to rows with a checkbox, a type-dependent thumbnail and overlay
 * icon, the name, a storage label and a formatted creation time. Checked state lives in a
 * position-to-Boolean map that callers reach through getIsSelected and setIsSelected.
 * getItemViewType reduces each item's type to 1, 2, 3, 4 or 6, and getItemView switches on that
 * value.
 */
package com.pelrenia.originalitytreasure.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.OriginalityList;
import com.pelrenia.originalitytreasure.util.DisplayImageOptionsUtil;
import com.pelrenia.originalitytreasure.util.Util;

import java.text.ParseException;
import java.util.HashMap;

public class MultiSelectAdapter extends BaseAdapter<OriginalityList> {

    /**
     * Maps a row position to whether its checkbox is checked; callers can change entries through
     * the getter, and the change shows on the next bind.
     */
    private HashMap<Integer, Boolean> isSelected;

    private int originalitySum;

    public MultiSelectAdapter(Context context, int originalitySum) {
        super(context);
        this.originalitySum = originalitySum;
        isSelected = new HashMap<Integer, Boolean>();
        // 初始化数据
        initData();
    }

    //初始化 isSelected 的数据
    private void initData() {
        // The loop runs to originalitySum inclusive, so a sum of 3 fills positions 0, 1, 2 and 3,
        // four entries in all.
        for (int i = 0; i <= originalitySum; i++) {
            getIsSelected().put(i, false);
        }
    }


    public HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    /**
     * Replacing the map bypasses initData, so the new map must itself hold an entry for each
     * position that gets bound.
     */
    public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public int getItemResource(int type) {
        return R.layout.adp_multi_select_originality;
    }

    @Override
    public View getItemView(int index, View convertView, ViewHolder vh) {
        OriginalityList item = getItem(index);
        ImageView picThumb = vh.getView(R.id.iv_pic);
        ImageView picTag = vh.getView(R.id.iv_play);
        CheckBox mCbSelected = vh.getView(R.id.iv_originality_selected);
        // get returns null for a position with no entry, and unboxing that for setChecked throws
        // NullPointerException.
        mCbSelected.setChecked(getIsSelected().get(index));

        switch (getItemViewType(index)) {
            case 2:
                String locationPath = item.getLocation();
                if (!TextUtils.isEmpty(locationPath)) {
                    // Everything from the first question mark on is dropped before loading, so
                    // "a/b.jpg?x=1" becomes "a/b.jpg". An empty location skips loading.
                    if (locationPath.contains("?")) {
                        locationPath = locationPath.substring(0,locationPath.indexOf("?"));
				    }
                    ImageLoader.getInstance().displayImage(
                            locationPath, picThumb,
                            DisplayImageOptionsUtil.picRoundCornerOptions);

                }
                picTag.setVisibility(View.GONE);
                break;
            // Audio rows use fixed drawables for both the overlay and the thumbnail, with no
            // loading.
            case 3:
                picTag.setVisibility(View.VISIBLE);
                picTag.setImageResource(R.drawable.ic_audio2);
                picThumb.setImageResource(R.drawable.bg_audio);
                break;
            case 4:
                // Video rows load the thumbnail field, cut at the query string the same way, and
                // show a play icon overlay.
                if (!TextUtils.isEmpty(item.getThumbnail())) {
                    String path = item.getThumbnail();
                    if (path.contains("?")) {
                        path = path.substring(0, path.indexOf("?"));
                    }
                    ImageLoader.getInstance().displayImage(
							path, picThumb,
                            DisplayImageOptionsUtil.picRoundCornerOptions);
                }
                picTag.setVisibility(View.VISIBLE);
                picTag.setImageResource(R.drawable.new_video_start);
                break;
            case 6:
                picThumb.setImageResource(R.drawable.bg_thumb_txt);
                picTag.setVisibility(View.GONE);
                break;

            // Type 1 covers every type not listed above and shows the folder thumbnail with no
            // overlay.
            default:
                picTag.setVisibility(View.GONE);
                picThumb.setImageResource(R.drawable.bg_thumb_folder);
                break;
        }

        TextView mTvTitle = vh.getView(R.id.tv_orininality_title);
        if (!TextUtils.isEmpty(item.getName())) {
            mTvTitle.setText(item.getName());
        }
        TextView mTvStatus = vh.getView(R.id.tv_status);
        // A storage label equal to 已存证 gets the 保密 prefix and two spaces; any other label is shown
        // as is.
        if ("已存证".equals(item.getStorageCard())) {
            mTvStatus.setText("保密  "+item.getStorageCard());
        } else {
            mTvStatus.setText(item.getStorageCard());
        }
        TextView mTvTime = vh.getView(R.id.tv_time);
        // A ParseException from time formatting is printed and the time text is left as it was.
        try {
            mTvTime.setText(Util.getOriListShowTime(item.getCtime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        int type = Util.String2Int(getItem(position).getType());

        switch (type) {
            case 2:
                return 2;

            case 3:
                return 3;

            case 4:
                return 4;

            case 6:
                return 6;

            default:
                return 1;
        }
    }
}
