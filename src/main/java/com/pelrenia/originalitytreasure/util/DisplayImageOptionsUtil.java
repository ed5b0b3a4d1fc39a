/*
 * Holds prebuilt, shared display settings for the image loader, one static field per kind of
 * picture. withPlaceholder supplies the common grey placeholders plus memory and disk caching, and
 * each field adds its own scale type, rounded corners or RGB_565 format. RGB_565 uses 2 bytes per
 * pixel instead of 4 because it has no alpha.
 */
package com.pelrenia.originalitytreasure.util;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * ImageLoader 显示配置. Placeholders are plain grey until real art exists.
 */
public class DisplayImageOptionsUtil {

    /**
     * One color shared by the loading, empty and failed states in every option built from
     * withPlaceholder.
     */
    private static final int PLACEHOLDER_COLOR = 0xFFDDDDDD;

    /**
     * 列表中的圆角缩略图
     */
    public static final DisplayImageOptions picRoundCornerOptions = withPlaceholder()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new RoundedBitmapDisplayer(10))
            .build();

    /**
     * 作品详情中的图片
     */
    public static final DisplayImageOptions imageOption = withPlaceholder()
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * loadImage 加载原图 (大图浏览, 委托书)
     */
    public static final DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * 服务页广告图
     */
    public static final DisplayImageOptions serviceImageOptions = withPlaceholder()
            .imageScaleType(ImageScaleType.EXACTLY)
            .build();

    /**
     * 营业执照等证件图
     */
    public static final DisplayImageOptions showLicenseOptions = serviceImageOptions;

    /** Grey while loading, for no address and on failure; cached in memory and on disk. */
    private static DisplayImageOptions.Builder withPlaceholder() {
        // Each call returns a new builder with new drawables, so one field's extra settings don't
        // reach another. imageOptions skips this builder and shows nothing while loading or after
        // a failure. showLicenseOptions is the same object as serviceImageOptions.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(new ColorDrawable(PLACEHOLDER_COLOR))
                .showImageForEmptyUri(new ColorDrawable(PLACEHOLDER_COLOR))
                .showImageOnFail(new ColorDrawable(PLACEHOLDER_COLOR))
                .cacheInMemory(true).cacheOnDisk(true);
    }
}
