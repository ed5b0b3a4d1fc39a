/*
 * A RelativeLayout for one image URL given at construction. It holds a zoomable PhotoView and a
 * DefaultView status overlay. Loading starts at once in init and starts again whenever the overlay
 * reports a tap. The loader callbacks move the overlay between the loading, error and showData
 * states and hand the decoded bitmap to the PhotoView. Taps on the image itself are passed on to
 * the optional caller listener.
 */
package com.pelrenia.originalitytreasure.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalneto.enterprise.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelrenia.originalitytreasure.util.DisplayImageOptionsUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PicShowItemView extends RelativeLayout {
    private String mUrl;
    private PhotoView mImg;
    private DefaultView mDefView;

    public interface OnViewTapListener {
        void onViewTap();
    }


    public PicShowItemView(Context context, String imgUrl, final OnViewTapListener listener) {
        super(context);
        mUrl = imgUrl;
        init(listener);
    }

    private void init(final OnViewTapListener listener) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout directly, so the findViewById calls
        // below search it.
        inflater.inflate(R.layout.widage_pic_show, this);
        mImg = (PhotoView) findViewById(R.id.iv_img);
        mDefView = (DefaultView) findViewById(R.id.def_view);
        // Each overlay tap issues a new loadImage for the same URL, which lets a failed load be
        // retried.
        mDefView.setListener(new DefaultView.OnTapListener() {
            @Override
            public void onTapAction() {
                displayImg();
            }
        });
        displayImg();
        mImg.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View v, float x, float y) {
                // The caller may pass null, in which case image taps are ignored.
                if (listener != null) {
                    listener.onViewTap();
                }
            }
        });
    }

    private void displayImg() {
        // loadImage is not bound to a view; the bitmap arrives only in onLoadingComplete, which
        // sets it on the PhotoView by hand.
        ImageLoader.getInstance().loadImage(mUrl, DisplayImageOptionsUtil.imageOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                mDefView.setStatus(DefaultView.Status.loading);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                mDefView.setStatus(DefaultView.Status.error);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                mDefView.setStatus(DefaultView.Status.showData);
                // The overlay is already switched to showData before the bitmap is set. An
                // exception here is only logged.
                try {
                    mImg.setImageBitmap(loadedImage);
                } catch (Exception e) {
                    LogUtils.w(e);
                }
            }

            // A cancelled load leaves the overlay in the loading state it entered at start.
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    public String getUrl() {
        return mUrl;
    }

}
