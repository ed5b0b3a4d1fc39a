/*
 * Shows the power-of-attorney image whose URI arrives in the "url" extra, loaded by Universal
 * Image Loader into proxyIV. The activity is its own ImageLoadingListener, so the status icon and
 * text change with the load outcome. A failure swaps in the failure icon and message, while
 * completion or cancellation hides both status views. An empty URI only shows a toast and starts
 * no load.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.widget.HeaderView;

public class ProxyDisplayAct extends BaseActivity implements ImageLoadingListener {
    private ImageView loadStatusIV;
    private ImageView proxyIV;
    private TextView loadStatusTV;

    private String proxyUrl;

    /**
     * The "url" extra key must match the one read in initData; the caller passes a stored file key
     * as this value.
     */
    public static Intent newIntent(Context context, String proxyUrl) {
        Intent intent = new Intent(context, ProxyDisplayAct.class);
        intent.putExtra("url", proxyUrl);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_proxy_display;
    }

    @Override
    protected void initData() {
        proxyUrl = this.getIntent().getStringExtra("url");
    }

    @Override
    protected void findViews() {
        HeaderView headerView = (HeaderView) this.findViewById(R.id.header);
        headerView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        headerView.setTitle(R.string.trademark_show_power);
        headerView.setArrowBackListener(new BaseActivity.BackListener());
        loadStatusIV = (ImageView) this.findViewById(R.id.iv_proxy_display_load_status);
        proxyIV = (ImageView) this.findViewById(R.id.iv_proxy_display_proxy);
        loadStatusTV = (TextView) this.findViewById(R.id.tv_proxy_display_load_status);
    }

    @Override
    protected void showContent() {
        // With a null or empty URI the status views keep their layout defaults and only the toast
        // reports the failure.
        if (TextUtils.isEmpty(proxyUrl)) {
            showToast(R.string.image_loading_fail);
        } else {
            // Passing this activity as the listener routes the loader's callbacks to the four
            // methods below.
            ImageLoader.getInstance().displayImage(proxyUrl, proxyIV, this);
        }
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        //没有操作
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        loadStatusIV.setImageResource(R.mipmap.bg_loading_data_failure);
        loadStatusTV.setText(R.string.image_loading_fail);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        loadStatusIV.setVisibility(View.GONE);
        loadStatusTV.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        // Cancellation hides the status views just as completion does, so no failure message
        // appears.
        loadStatusIV.setVisibility(View.GONE);
        loadStatusTV.setVisibility(View.GONE);
    }
}
