/*
 * Screen that loads one url in a WebView under a header title. newIntent puts both strings under
 * the keys "title" and "url", and initData reads them back by the same keys. findViews then uses
 * them, so it depends on initData having run first. The header's back arrow is given a
 * BackListener.
 */
package com.pelrenia.originalitytreasure.multimedia;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.widget.HeaderView;

/**
 * 网页: shows a page under a title.
 */
public class WebAct extends BaseActivity {
    private String title;
    private String url;

    public static Intent newIntent(Context context, String title, String url) {
        Intent intent = new Intent(context, WebAct.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_web;
    }

    @Override
    protected void initData() {
        title = getIntent().getStringExtra("title");
        // A missing extra gives null, which is passed on unchanged to setTitle and loadUrl.
        url = getIntent().getStringExtra("url");
    }

    @Override
    protected void findViews() {
        HeaderView headerView = (HeaderView) findViewById(R.id.header);
        headerView.setTitle(title);
        headerView.setArrowBackListener(new BackListener());
        WebView webView = (WebView) findViewById(R.id.web_view);
        // Links open inside this screen.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    protected void showContent() {
    }
}
