/*
 * Reads a photo's EXIF orientation tag through ExifInterface and maps it to one of four rotation
 * angles.
 */
package com.pelrenia.originalitytreasure.util;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * 图片工具
 */
public class BitmapUtil {

    /**
     * 读取照片 exif 中的旋转角度 (0, 90, 180 或 270); 0 when the file has no orientation or
     * can't be read.
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotation values map to an angle; normal, undefined, mirrored
            // and transposed orientations all fall through to the default of 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // Thrown by the ExifInterface constructor when the file can't be opened.
            LogUtils.w(e);
            return 0;
        }
    }
}
