package com.pelrenia.originalitytreasure.ui.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.jalneto.enterprise.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrenia.originalitytreasure.util.DisplayImageOptionsUtil;

import java.util.ArrayList;

/**
 * 相册图片网格适配器; a tap toggles the picture and is reported to OnItemClickListener, which
 * decides whether it is added to the selection.
 */
public class AlbumGridViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<ImageItem> dataList;
    private ArrayList<ImageItem> selectedDataList;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(ToggleButton view, int position, boolean isChecked, ImageView chooseBt);
    }

    public AlbumGridViewAdapter(Context context, ArrayList<ImageItem> dataList,
            ArrayList<ImageItem> selectedDataList) {
        inflater = LayoutInflater.from(context);
        this.dataList = dataList;
        this.selectedDataList = selectedDataList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adp_album_grid_item, parent, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.album_grid_image);
            holder.toggleButton = (ToggleButton) convertView.findViewById(R.id.album_grid_toggle);
            holder.chooseBt = (ImageView) convertView.findViewById(R.id.album_grid_choose);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageItem item = dataList.get(position);
        ImageLoader.getInstance().displayImage("file://" + item.getImagePath(), holder.imageView,
                DisplayImageOptionsUtil.imageOption);

        boolean selected = selectedDataList.contains(item);
        holder.toggleButton.setChecked(selected);
        holder.chooseBt.setVisibility(selected ? View.VISIBLE : View.GONE);
        // The position rides on the tag, because the views are recycled between rows.
        holder.toggleButton.setTag(position);
        holder.toggleButton.setOnClickListener(new ToggleClickListener(holder.chooseBt));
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
            if (mOnItemClickListener != null && position < dataList.size()) {
                mOnItemClickListener.onItemClick(toggleButton, position, toggleButton.isChecked(), chooseBt);
            }
        }
    }

    private class ViewHolder {
        ImageView imageView;
        ToggleButton toggleButton;
        ImageView chooseBt;
    }
}
