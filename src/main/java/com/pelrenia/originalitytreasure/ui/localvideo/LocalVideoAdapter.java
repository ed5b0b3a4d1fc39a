package com.pelrenia.originalitytreasure.ui.localvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalneto.enterprise.R;

import java.util.ArrayList;

/**
 * 本地视频网格适配器: 视频缩略图 + 相册名称
 */
public class LocalVideoAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<BucketEntry> mData;

    public LocalVideoAdapter(Context context, ArrayList<BucketEntry> data) {
        inflater = LayoutInflater.from(context);
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adp_local_video_item, parent, false);
            holder = new ViewHolder();
            holder.thumb = (ImageView) convertView.findViewById(R.id.local_video_thumb);
            holder.name = (TextView) convertView.findViewById(R.id.local_video_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BucketEntry entry = mData.get(position);
        holder.name.setText(entry.getBucketName());
        // The tag tells a finished thumbnail task whether the view still shows its entry.
        holder.thumb.setTag(entry);
        holder.thumb.setImageBitmap(entry.getThumbBitmap());
        if (entry.getThumbBitmap() == null) {
            new ThumbTask(holder.thumb, entry).execute();
        }
        return convertView;
    }

    /**
     * 在后台生成视频缩略图, kept on the entry so it is made once.
     */
    private static class ThumbTask extends AsyncTask<Void, Void, Bitmap> {
        private ImageView imageView;
        private BucketEntry entry;

        ThumbTask(ImageView imageView, BucketEntry entry) {
            this.imageView = imageView;
            this.entry = entry;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return ThumbnailUtils.createVideoThumbnail(entry.getBucketUrl(),
                    MediaStore.Video.Thumbnails.MINI_KIND);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                entry.setThumbBitmap(bitmap);
                if (imageView.getTag() == entry) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    private static class ViewHolder {
        ImageView thumb;
        TextView name;
    }
}
