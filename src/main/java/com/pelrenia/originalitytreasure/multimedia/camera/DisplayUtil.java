/*
 * Two static helpers that read the given Context's DisplayMetrics.
 */
package com.pelrenia.originalitytreasure.multimedia.camera;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与 dp 转换
 */
public class DisplayUtil {

    /**
     * 屏幕宽高(px), x 为宽, y 为高
     */
    public static Point getScreenMetrics(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    /**
     * dp 转 px, 四舍五入
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: density 1.5 and 15dp give 22.5 +
        // 0.5 = 23.0, so 23 px.
        return (int) (dipValue * scale + 0.5f);
    }
}
