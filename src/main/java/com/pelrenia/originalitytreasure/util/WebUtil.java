/*
 * Prepares a WebView to run JavaScript and always load fresh content: JavaScript and automatic
 * image loading are on, the background is white, the existing cache is cleared, and the cache mode
 * skips the cache.
 */
package com.pelrenia.originalitytreasure.util;

import android.graphics.Color;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebUtil {

    public static void init(WebView mWebView) {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.setBackgroundColor(Color.WHITE);
        // Passing true also deletes the cached files on disk, not just the in-memory cache.
        mWebView.clearCache(true);
        mWebView.setFocusable(true);
        // 不使用缓存
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.refreshDrawableState();
    }
}
