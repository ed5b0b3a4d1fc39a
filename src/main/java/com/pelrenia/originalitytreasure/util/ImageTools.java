package com.pelrenia.originalitytreasure.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class ImageTools {

    /**
     * 加水印: the picture at path, decoded into a mutable copy, with mark written across its lower
     * left corner in half-transparent white. Text size follows the picture width.
     */
    public static Bitmap makeWareMark(String path, String mark) {
        Bitmap src = BitmapFactory.decodeFile(path);
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        src.recycle();
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setAlpha(128);
        paint.setTextSize(result.getWidth() / 10f);
        canvas.drawText(mark, result.getWidth() / 20f, result.getHeight() - result.getWidth() / 20f, paint);
        return result;
    }
}
