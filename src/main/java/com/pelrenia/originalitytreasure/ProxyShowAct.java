/*
 * Shows the proxy document already stored for a trademark record. The image is loaded from the
 * record's liceurl, with the query string removed, while a progress bar is shown until loading
 * ends. The resubmit button opens ProxyActivity for the same record and closes this screen with an
 * "ok" result. It stays visible only while the record's number is the empty string and its state
 * is not "4".
 */
package com.pelrenia.originalitytreasure;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jalneto.enterprise.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.ixdavan.lib.view.annotation.event.OnClick;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.TrademarkDetails;
import com.pelrenia.originalitytreasure.ui.service.ProxyActivity;

/**
 * 有委托书信息
 */
public class ProxyShowAct extends BaseActivity {
    @ViewInject(R.id.iv_pic)
    ImageView mImageShow;
    @ViewInject(R.id.btn_submit_again)
    private Button reSubmit;

    @ViewInject(R.id.progressbar_loadpicture)
    ProgressBar progressBar;

    /**
     * The details travel in the static field info, and in the Intent for a process restart. If it
     * is null, onCreate only hides the progress bar.
     */
    public static Intent newIntent(Context context,TrademarkDetails mInfo) {
        Intent intent = new Intent(context, ProxyShowAct.class);
        intent.putExtra("info", mInfo);
        info=mInfo;
        return intent;
    }

    @Override
    public int getContentViewResId() {
        return R.layout.act_have_proxy;
    }
    /**
     * Static, so opening a second ProxyShowAct replaces the record seen by any existing instance.
     */
    private static TrademarkDetails info;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a process restart the static field is empty; the details come back from the Intent.
        if (info == null) {
            info = (TrademarkDetails) getIntent().getSerializableExtra("info");
        }
        initHeader("委托书信息");

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bg_picture)
                .build();                               // 创建配置过的DisplayImageOption对象
        // With no record the screen shows only the placeholder and hides the progress bar.
        if(info!=null){
            final String photoPath=info.getLiceurl();
            // The button is hidden when the number is anything but the empty string, null
            // included, or the state is "4"; a record with number "" and state "1" keeps it.
            if (!""
                    .equals(info.getNumber())||"4".equals(info.getState())) {
                reSubmit.setVisibility(View.INVISIBLE);
            }

            if (!TextUtils.isEmpty(photoPath)) {
                String mLiceurl = photoPath;
                // Everything from the first "?" on is dropped, so "a.jpg?sig=1" loads as "a.jpg".
                if (mLiceurl.contains("?")) {
                    mLiceurl = mLiceurl.substring(0,mLiceurl.indexOf("?"));
                }
                // Each way loading can end, whether failure, completion or cancellation, hides the
                // progress bar; only a failure also shows a toast.
                ImageLoader.getInstance().displayImage(mLiceurl, mImageShow, options, new ImageLoadingListener()  {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        showToast("图片加载失败！");
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            } else {
                showToast("图片加载失败！");
                progressBar.setVisibility(View.GONE);
            }
        }else{
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 按钮区域
     * @param view
     */
    @OnClick({R.id.btn_submit_again})
    public void action(View view){
        switch (view.getId()){
            case R.id.btn_submit_again:
                // Passes the same static record to the replacement screen.
                startActivity(ProxyActivity.newIntent(ProxyShowAct.this, info));


                // Sends RESULT_OK with "result" = "ok" before closing, so the caller can refresh.
                Intent intent = new Intent();
                intent.putExtra("result", "ok");
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
