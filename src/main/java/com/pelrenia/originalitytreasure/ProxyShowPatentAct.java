/*
 * Shows the picture a patent record points to and offers a resubmit button. newIntent stores the
 * record both in the static field and in the Intent. onCreate takes the record, hides the button
 * for some records, and loads the image with Universal Image Loader, whose listener hides the
 * progress bar when loading ends. The button hands the same record to ProxyAct and closes this
 * screen.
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

public class ProxyShowPatentAct extends BaseActivity {

	@ViewInject(R.id.iv_pic) ImageView mImageShow;
	@ViewInject(R.id.progressbar_loadpicture) ProgressBar progressBar;

	@ViewInject(R.id.btn_submit_again) private Button reSubmit;
	/**
	 * Only newIntent sets this, and every instance shares it. newIntent must run before the
	 * activity starts, or onCreate sees the previous value. After a process restart onCreate takes
	 * the copy in the Intent.
	 */
	private static PatentDetails info;


	public static Intent newIntent(Context context, PatentDetails mInfo) {
		Intent intent = new Intent(context, ProxyShowPatentAct.class);
		intent.putExtra("info", mInfo);
		info = mInfo;
		return intent;
	}

	@Override
	public int getContentViewResId() {
		return R.layout.act_have_proxy;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a process restart the static field is empty; the details come back from the Intent.
		if (info == null) {
			info = (PatentDetails) getIntent().getSerializableExtra("info");
		}

		this.initHeader("委托书信息");
		//显示图片的配置
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.bg_picture)
				.build();
		if (info != null) {
			// The button is hidden when the number is anything but the empty string, a null number
			// included, or when the state is "60" or "70". For example, number "" with state "50"
			// keeps it visible.
			if (!"".equals(info.getNumber())||"60".equals(info.getState())||"70".equals(info.getState())) {
				reSubmit.setVisibility(View.INVISIBLE);
			}
			if (!TextUtils.isEmpty(info.getLiceurl())) {
				String urlString = info.getLiceurl();
				// Drops the query part before loading, so "a.jpg?t=1" becomes "a.jpg" and the
				// loader gets the bare path.
				if (urlString.contains("?")) {
					urlString = urlString.substring(0, urlString.indexOf("?"));
				}
				// Every way a load can end (fail, complete, cancel) hides the progress bar; only a
				// failure also shows a toast.
				ImageLoader.getInstance().displayImage(urlString, mImageShow, options, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {//开始加载图片
					}
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {//图片加载失败
						showToast("图片加载失败！");
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {//图片加载完成
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {//图片加载取消
						progressBar.setVisibility(View.GONE);
					}
				});
			}
		} else {
			// With no record nothing is loaded, so the bar is hidden here instead of by the
			// listener.
			progressBar.setVisibility(View.GONE);
		}


	}


	@OnClick({R.id.btn_submit_again})
	public void action(View view){
		switch(view.getId()){
			case R.id.btn_submit_again:
				// The result carries "result"="ok" and is set before finish, so the caller
				// receives RESULT_OK while ProxyAct opens with the same record.
				Intent intent = new Intent();
				intent.putExtra("result", "ok");
				setResult(RESULT_OK, intent);
				startActivity(ProxyAct.newIntent(this,info));
				finish();
				break;
		}
	}




}
