package com.pelrenia.originalitytreasure.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照/相册图片处理: 旋转与压缩
 */
public class ImageUtil {

    /**
     * 压缩后图片长边的最大像素
     */
    private static final int MAX_SIDE = 1280;

    /**
     * 照片是否需要旋转 (exif 中带有旋转角度)
     */
    public static boolean needRotate(String path) {
        return BitmapUtil.readPictureDegree(path) != 0;
    }

    /**
     * 按 exif 角度把 srcPath 旋转为正向后存到 destPath (jpg). Failures are logged and leave
     * destPath unwritten.
     */
    public static void rotatedBitmap(Context context, String srcPath, String destPath) {
        int degree = BitmapUtil.readPictureDegree(srcPath);
        Bitmap bitmap = decodeSampled(srcPath, MAX_SIDE);
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        save(rotated, destPath, 100);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        rotated.recycle();
    }

    /**
     * 压缩 srcPath (长边不超过 MAX_SIDE, jpg 质量 80) 后存到 destPath
     */
    public static void getImage(String srcPath, String destPath) {
        Bitmap bitmap = decodeSampled(srcPath, MAX_SIDE);
        if (bitmap == null) {
            return;
        }
        save(bitmap, destPath, 80);
        bitmap.recycle();
    }

    /** The picture at path, shrunk by powers of two until its long side is at most maxSide. */
    public static Bitmap decodeSampled(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private static void save(Bitmap bitmap, String destPath, int quality) {
        File file = new File(destPath);
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
        } catch (IOException e) {
            LogUtils.w(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtils.w(e);
                }
            }
        }
    }
}
