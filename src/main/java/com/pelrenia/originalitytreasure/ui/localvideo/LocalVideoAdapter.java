/*
 * Fills a grid from the given list of BucketEntry items, each showing its name and a thumbnail of
 * the video at its URL. A missing thumbnail is made by a background ThumbTask and stored back on
 * the entry, so later binds show it at once. The image view's tag links a finished task to the row
 * it was started for.
 */
package com.pelrenia.originalitytreasure.ui.localvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.base.BaseAdapter;

import java.util.ArrayList;

/**
 * 本地视频网格适配器: 视频缩略图 + 相册名称
 */
public class LocalVideoAdapter extends BaseAdapter<BucketEntry> {

    public LocalVideoAdapter(Context context, ArrayList<BucketEntry> data) {
        super(context);
        mData = data;
    }

    @Override
    public int getItemResource(int viewType) {
        return R.layout.adp_local_video_item;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        ImageView thumb = holder.getView(R.id.local_video_thumb);
        BucketEntry entry = getItem(position);
        ((TextView) holder.getView(R.id.local_video_name)).setText(entry.getBucketName());
        // The tag tells a finished thumbnail task whether the view still shows its entry.
        thumb.setTag(entry);
        // A null bitmap here clears the image the recycled view showed before, until the task
        // finishes.
        thumb.setImageBitmap(entry.getThumbBitmap());
        if (entry.getThumbBitmap() == null) {
            new ThumbTask(thumb, entry).execute();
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
            // Runs off the main thread. createVideoThumbnail returns null when it cannot read the
            // video, and then nothing is stored.
            return ThumbnailUtils.createVideoThumbnail(entry.getBucketUrl(),
                    MediaStore.Video.Thumbnails.MINI_KIND);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                entry.setThumbBitmap(bitmap);
                // If the recycled view now shows another entry, the bitmap is only kept on this
                // entry and appears on its next bind.
                if (imageView.getTag() == entry) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }
}
