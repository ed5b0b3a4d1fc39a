/*
 * Reads every image in the external media store and groups them into ImageBucket objects by album
 * name, caching the result in the single shared instance. Callers must call init with a Context
 * before getImagesBucketList, because the query uses the ContentResolver taken there. Later calls
 * reuse the cache until refresh is true. Buckets keep the order in which their first image was
 * met, because they are held in a LinkedHashMap.
 */
package com.pelrenia.originalitytreasure.ui.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 从系统媒体库读取图片, 按相册(文件夹)分组
 */
public class AlbumHelper {

    private static AlbumHelper instance;

    private ContentResolver cr;
    private LinkedHashMap<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
    /**
     * Set only after a query has finished. A null cursor leaves it false, so the next call queries
     * again.
     */
    private boolean hasBuildImagesBucketList = false;

    private AlbumHelper() {
    }

    public static AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    public void init(Context context) {
        // Only the first Context's resolver is kept; later init calls change nothing.
        if (cr == null) {
            cr = context.getContentResolver();
        }
    }

    /**
     * 图片相册列表. With refresh false an earlier result is reused; true reads the media store
     * again. Each bucket's images are in date-added order.
     */
    public List<ImageBucket> getImagesBucketList(boolean refresh) {
        if (refresh || !hasBuildImagesBucketList) {
            buildImagesBucketList();
        }
        // A new list on each call, so callers may reorder it without touching the cache. The
        // ImageBucket objects in it are the cached ones, not copies.
        return new ArrayList<ImageBucket>(bucketList.values());
    }

    private void buildImagesBucketList() {
        // Cleared first so that a refresh does not append to the earlier buckets.
        bucketList.clear();
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Images.Media.DATE_ADDED);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                String name = cursor.getString(1);
                String bucketName = cursor.getString(2);
                if (path == null) {
                    continue;
                }
                if (bucketName == null) {
                    // Older media stores may lack the bucket name; the folder name stands in.
                    File parent = new File(path).getParentFile();
                    // A path with no parent folder goes into the bucket with an empty name.
                    bucketName = parent == null ? "" : parent.getName();
                }
                ImageBucket bucket = bucketList.get(bucketName);
                if (bucket == null) {
                    bucket = new ImageBucket();
                    bucket.bucketName = bucketName;
                    bucket.imageList = new ArrayList<ImageItem>();
                    bucketList.put(bucketName, bucket);
                }
                ImageItem item = new ImageItem();
                item.setImagePath(path);
                item.setName(name);
                bucket.imageList.add(item);
                bucket.count++;
            }
        } finally {
            cursor.close();
        }
        hasBuildImagesBucketList = true;
    }
}
