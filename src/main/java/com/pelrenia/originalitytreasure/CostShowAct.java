/*
 * Shows the fee-reduction picture already stored for a patent and lets the user submit it again.
 * onCreate strips any query string from reduceurl and loads the picture with a placeholder. It
 * hides the progress bar once loading ends in any way, or at once when there is no details object
 * or URL. The resubmit button opens CostAct with the same details and returns RESULT_OK with
 * result "ok" to the caller.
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
import com.pelrenia.originalitytreasure.model.PatentDetails;

public class CostShowAct extends BaseActivity {

    /**
     * Set by newIntent and shared by all instances; after a process restart it comes from the
     * Intent. When it is null, only the progress bar is hidden.
     */
    private static PatentDetails info;

    @ViewInject(R.id.iv_pic_cost)
    ImageView mImageShow;
    @ViewInject(R.id.progressbar_loadpicture)
    ProgressBar progressBar;
    @ViewInject(R.id.btn_submit_again_cost)
    private Button reSubmit;

    /**
     * Sets the static field as well as the "info" extra; the extra is read only when the field is
     * null.
     */
    public static Intent newIntent(Context context, PatentDetails mInfo) {
        Intent intent = new Intent(context, CostShowAct.class);
        intent.putExtra("info", mInfo);
        info = mInfo;
        return intent;
    }

    @Override
    public int getContentViewResId() {
        return R.layout.activity_cost_show;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a process restart the static field is empty; the details come back from the Intent.
        if (info == null) {
            info = (PatentDetails) getIntent().getSerializableExtra("info");
        }

        initHeader("费用减缓信息");

        // The placeholder drawable shows while the picture loads.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(
                R.drawable.bg_picture).build();
        if (info != null) {
            // The resubmit button is hidden when number is anything but the empty string, null
            // included, or when state is "60" or "70". For example, number "" with state "50"
            // keeps it visible.
            if (!"".equals(info.getNumber()) || "60".equals(info.getState()) || "70".equals(info.getState())) {
                reSubmit.setVisibility(View.INVISIBLE);
            }
            if (!TextUtils.isEmpty(info.getReduceurl())) {
                String url = info.getReduceurl();
                // Everything from the first "?" onward is dropped, so "pic.jpg?sig=1" loads as
                // "pic.jpg".
                if (url.contains("?")) {
                    url = url.substring(0, url.indexOf("?"));
                }
                ImageLoader.getInstance().displayImage(url, mImageShow,
                        options, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                showToast("图片加载失败！");
                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
            } else {
                // With no URL the failure toast shows and the bar hides, just as on a failed load.
                showToast("图片加载失败！");
                progressBar.setVisibility(View.GONE);
            }
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.btn_submit_again_cost})
    public void action(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.btn_submit_again_cost:
                // The result tells the caller something changed. Passing the same details to
                // CostAct also replaces CostAct's static copy before this screen closes.
                intent = new Intent();
                intent.putExtra("result", "ok");
                setResult(RESULT_OK, intent);
                startActivity(CostAct.newIntent(CostShowAct.this, info));
                finish();
                break;
            default:
                break;
        }
    }
}
