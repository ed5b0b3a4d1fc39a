/*
 * Builds the header view for a creation details screen, one static factory per kind of creation.
 * Most kinds go through getIconView, which inflates a single ImageView layout and sets a local
 * image. The picture and video kinds also go through getRemoteImageView, which starts an
 * asynchronous ImageLoader download over that local placeholder. The text kind builds a centred
 * TextView in code, and the audio kind returns its inflated layout as it is. Each call returns a
 * new view with no parent, which the caller must add to its own container.
 */
package com.pelrenia.originalitytreasure.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrenia.originalitytreasure.util.DisplayImageOptionsUtil;

/**
 * The header view of a details screen, by the kind of creation it shows. The audio view holds
 * iv_audio_icon, iv_audio_icon_anim and tv_audio_time for the caller to drive.
 */
public class OriginalityDetailsHeaderViews {

    /**
     * More than one creation.
     */
    public static View getMultimediaView(Context context) {
        return getIconView(context, R.mipmap.folder);
    }

    /**
     * An encrypted creation: its content is not shown.
     */
    public static View getImageView(Context context) {
        return getIconView(context, R.drawable.bg_picture);
    }

    public static View getPicView(Context context, String url) {
        return getRemoteImageView(context, url, R.mipmap.file_icon_picture);
    }

    public static View getAudioView(Context context, String url) {
        // Inflated with a null root, so the layout's root layout params are not applied until the
        // caller adds the view to a parent.
        return LayoutInflater.from(context).inflate(R.layout.widget_ori_header_audio, null);
    }

    public static View getVideoView(Context context, String thumbnail) {
        return getRemoteImageView(context, thumbnail, R.mipmap.icon_document_video);
    }

    public static View getTXTView(Context context, String name) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        // The padding is in raw pixels, while setTextSize(16) is in sp.
        text.setPadding(24, 48, 24, 48);
        text.setTextSize(16);
        text.setText(name);
        return text;
    }

    public static View getFileView(Context context, String url) {
        return getIconView(context, R.mipmap.icon_original_display_other);
    }

    private static View getIconView(Context context, int resId) {
        // The cast holds only while the root of widget_ori_header_image is an ImageView.
        ImageView image = (ImageView) LayoutInflater.from(context).inflate(R.layout.widget_ori_header_image, null);
        image.setImageResource(resId);
        return image;
    }

    /**
     * Shows the placeholder, then the picture at url without its query string.
     */
    private static View getRemoteImageView(Context context, String url, int placeholder) {
        ImageView image = (ImageView) getIconView(context, placeholder);
        // A null or empty url leaves the placeholder showing and starts no load.
        if (!TextUtils.isEmpty(url)) {
            // Cuts at the first '?', so "a/b.jpg?x=1" gives "a/b.jpg"; a url without '?' is used
            // unchanged.
            String path = url.contains("?") ? url.substring(0, url.indexOf("?")) : url;
            ImageLoader.getInstance().displayImage(path, image, DisplayImageOptionsUtil.picRoundCornerOptions);
        }
        return image;
    }
}
