/*
 * Works out a starting crop frame for a bitmap and hands it to the view, then later cuts that
 * frame out of the bitmap and can write the result as a JPEG. crop() stores the bitmap that
 * cropAndSave() cuts, so it must run first. A rotation builds a turned copy on a background
 * executor; on the handler's thread it then shows that copy and frames it again, which replaces
 * the held bitmap. cropCancel() sets a flag that this last step checks, and the next crop() clears
 * it.
 */
package com.pelrenia.originalitytreasure.widget.imageCrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;

import com.ixdavan.lib.plugin.imageCrop.GLRequestExecutor;
import com.ixdavan.lib.plugin.imageCrop.Messages;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops a picture shown in a CropImageView with a frame of the ratio ptWidth:ptHeight. Rotation
 * runs off the main thread and is framed by Messages.SHOW_PROGRESS / REMOVE_PROGRESS sent to the
 * caller's handler.
 */
public class CropImage {
    private CropImageView mImageView;
    private Handler mHandler;
    /**
     * Frame width over height; for example, 3:4 gives 0.75.
     */
    private float mAspect;
    private Bitmap mBitmap;
    private boolean mCancelled;

    public CropImage(Context context, CropImageView imageView, Handler handler, int ptWidth, int ptHeight) {
        this.mImageView = imageView;
        this.mHandler = handler;
        // The cast makes the division fractional; with ints, 3 / 4 would give 0.
        this.mAspect = (float) ptWidth / ptHeight;
    }

    /**
     * Shows bitmap with a centred frame covering 80% of the largest frame that fits it.
     */
    public void crop(Bitmap bitmap) {
        mCancelled = false;
        mBitmap = bitmap;
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        // The frame is bounded by either the width or the height at this aspect, whichever is
        // tighter. Example: a 1000x500 bitmap at aspect 1 gives min(1000, 500) * 0.8 = 400, so a
        // 400x400 frame at left 300, top 50.
        float frameWidth = Math.min(width, height * mAspect) * 0.8f;
        float frameHeight = frameWidth / mAspect;
        float left = (width - frameWidth) / 2, top = (height - frameHeight) / 2;
        mImageView.setCropRect(new RectF(left, top, left + frameWidth, top + frameHeight), mAspect);
    }

    /**
     * Turns the picture clockwise by degree and frames it afresh.
     */
    public void startRotate(final float degree) {
        if (mBitmap == null) {
            return;
        }
        // Captured now, so the background job turns the bitmap held when the rotation was asked
        // for, even if mBitmap is replaced meanwhile.
        final Bitmap source = mBitmap;
        mHandler.sendEmptyMessage(Messages.SHOW_PROGRESS);
        GLRequestExecutor.doAsync(new Runnable() {
            @Override
            public void run() {
                Matrix matrix = new Matrix();
                matrix.setRotate(degree);
                final Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
                // The result is posted back to the handler's thread before the view is touched.
                // REMOVE_PROGRESS is sent even when cancelled, so the progress shown at the start
                // is always closed.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mCancelled) {
                            mImageView.setImageBitmapResetBase(rotated, true);
                            crop(rotated);
                        }
                        mHandler.sendEmptyMessage(Messages.REMOVE_PROGRESS);
                    }
                });
            }
        });
    }

    /**
     * Drops the frame; a rotation still running is not shown.
     */
    public void cropCancel() {
        mCancelled = true;
        mImageView.setCropRect(null, mAspect);
    }

    /**
     * @return the part of the picture inside the frame
     */
    public Bitmap cropAndSave() {
        RectF frame = mImageView.getCropRect();
        Rect rect = new Rect();
        frame.round(rect);
        // Rounding can push the frame a pixel past the picture; clipping it to the bitmap keeps
        // createBitmap within the bitmap's bounds.
        rect.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        return Bitmap.createBitmap(mBitmap, rect.left, rect.top, rect.width(), rect.height());
    }

    /**
     * Writes bitmap as JPEG to path.
     *
     * @return path, or null when it could not be written
     */
    public String saveToLocal(Bitmap bitmap, String path) {
        File file = new File(path);
        // A bare file name has no parent, and then no directories are made.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            return path;
        } catch (IOException e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
