/*
 * Holds one picture's file path and name, plus a small bitmap that is decoded lazily from the path
 * and left out of serialization. Equality and hashing follow the path. This lets the shared
 * selection and the album's contains checks recognise the same file across separate ImageItem
 * objects.
 */
package com.pelrenia.originalitytreasure.ui.album;

import android.graphics.Bitmap;

import com.pelrenia.originalitytreasure.util.ImageUtil;

import java.io.Serializable;

/**
 * 一张图片 (相册中的或刚拍的)
 */
public class ImageItem implements Serializable {

    /**
     * 缩略图的边长上限(px)
     */
    private static final int THUMB_SIZE = 256;

    private String imagePath;
    private String name;
    /**
     * Transient: after deserialization it is null, and getBitmap decodes it again from imagePath.
     */
    private transient Bitmap bitmap;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Decodes a small copy from imagePath the first time when none was set.
     */
    public Bitmap getBitmap() {
        if (bitmap == null && imagePath != null) {
            bitmap = ImageUtil.decodeSampled(imagePath, THUMB_SIZE);
        }
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Two items for the same file are equal, so a selection made earlier still matches the
     * items read again when the album reopens.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ImageItem)) {
            return false;
        }
        String other = ((ImageItem) o).imagePath;
        // Without a path only the very same object is equal, matching hashCode's fallback to
        // identity.
        return imagePath == null ? this == o : imagePath.equals(other);
    }

    @Override
    public int hashCode() {
        return imagePath == null ? super.hashCode() : imagePath.hashCode();
    }
}
