/*
 * Shows the album's pictures in a grid and mirrors a selection list held by the caller. Each cell
 * loads its image from the file path, and its toggle and check mark are set from whether the item
 * is in selectedDataList. A tap is passed to the registered OnItemClickListener with the cell's
 * position and its new checked state. The adapter itself never changes selectedDataList, so the
 * listener must update that list and the check mark for a change to show.
 */
package com.pelrenia.originalitytreasure.ui.album;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.jalneto.enterprise.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.util.DisplayImageOptionsUtil;

import java.util.ArrayList;

/**
 * 相册图片网格适配器; a tap toggles the picture and is reported to OnItemClickListener, which
 * decides whether it is added to the selection.
 */
public class AlbumGridViewAdapter extends BaseAdapter<ImageItem> {

    /**
     * The caller's own list. contains() on it uses ImageItem.equals, so items match by file path.
     */
    private ArrayList<ImageItem> selectedDataList;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(ToggleButton view, int position, boolean isChecked, ImageView chooseBt);
    }

    public AlbumGridViewAdapter(Context context, ArrayList<ImageItem> dataList,
            ArrayList<ImageItem> selectedDataList) {
        super(context);
        // The caller's list is used as it is, so changes to it show after the next notify.
        mData = dataList;
        this.selectedDataList = selectedDataList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getItemResource(int viewType) {
        return R.layout.adp_album_grid_item;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        ImageView chooseBt = holder.getView(R.id.album_grid_choose);
        ToggleButton toggleButton = holder.getView(R.id.album_grid_toggle);
        ImageItem item = getItem(position);
        ImageLoader.getInstance().displayImage("file://" + item.getImagePath(),
                (ImageView) holder.getView(R.id.album_grid_image), DisplayImageOptionsUtil.imageOption);

        // The checked state is reset on every bind because the row view and its toggle are reused
        // for other positions.
        boolean selected = selectedDataList.contains(item);
        toggleButton.setChecked(selected);
        chooseBt.setVisibility(selected ? View.VISIBLE : View.GONE);
        // The position rides on the tag, because the views are recycled between rows.
        toggleButton.setTag(position);
        toggleButton.setOnClickListener(new ToggleClickListener(chooseBt));
        return convertView;
    }

    private class ToggleClickListener implements View.OnClickListener {
        private ImageView chooseBt;

        ToggleClickListener(ImageView chooseBt) {
            this.chooseBt = chooseBt;
        }

        @Override
        public void onClick(View view) {
            ToggleButton toggleButton = (ToggleButton) view;
            int position = (Integer) toggleButton.getTag();
            // The size check drops taps on a cell whose position no longer exists after the data
            // shrank. With no listener set, the toggle only flips its own state.
            if (mOnItemClickListener != null && position < mData.size()) {
                mOnItemClickListener.onItemClick(toggleButton, position, toggleButton.isChecked(), chooseBt);
            }
        }
    }
}
