/*
 * Lets the user write and submit a daily report for the date string passed to newIntent.
 * showContent shows that date and calls loadData, which fetches a template and fills the input
 * with its content. The header's submit button sends the edited text with the same date through
 * submit. A successful save sets RESULT_OK and closes, which the calling fragment uses to reload
 * its list. All requests share mHttpHandler, so starting one cancels any still registered.
 */
package com.pelrenia.originalitytreasure.ui.main.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.ixdavan.lib.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseAppResponse;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.DailyReportTemplate;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.HeaderView;

import java.lang.reflect.Type;

/**
 * 写日志
 * 
 */
public class WriteReportAct extends BaseActivity {
	/**
	 * Date string exactly as the caller passed it, unparsed; it is shown and submitted as-is, e.g.
	 * unpadded year-3-5 from PersonalReportsFrag.
	 */
	private String dailyTime;

	private LinearLayout contentLL;

	private TextView dateTV;
	private EditText dailyReportET;// 日志输入

	private DefaultView defaultView;
	/**
	 * Last template loaded; setTemplate stores it.
	 */
	private DailyReportTemplate dailyReportTemplate;

	private AsyncHttpResponseHandler mHttpHandler;

	public static Intent newIntent(Context context, String dailyTime) {
		Intent intent = new Intent(context, WriteReportAct.class);

		Bundle bundle = new Bundle();
		bundle.putString("dailyTime", dailyTime);

		intent.putExtras(bundle);
		return intent;
	}

	@Override
	protected int getContentViewResId() {
		return R.layout.act_write_daily;
	}

	@Override
	protected void initData() {
		// Expects the extras set by newIntent.
		Bundle bundle = getIntent().getExtras();
		dailyTime = bundle.getString("dailyTime");
	}

	@Override
	protected void findViews() {
		HeaderView headerView = (HeaderView) findViewById(R.id.header);
		headerView.setArrowBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WriteReportAct.this.finish();
			}
		});
		headerView.setTitle(R.string.header_title_write_report);
		headerView.setRightTextAndListener(R.string.common_submit,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Sends the input's current text, which starts as the template content.
						String content = dailyReportET.getText().toString();
						submit(content, dailyTime);
					}
				});

		contentLL = (LinearLayout) findViewById(R.id.ll_write_daily_content);

		defaultView = (DefaultView) findViewById(R.id.default_view);

		defaultView.setHidenOtherView(contentLL);
		// The error state's tap retries the template load.
		defaultView.setListener(new DefaultView.OnTapListener() {

			@Override
			public void onTapAction() {
				loadData();
			}
		});

		dateTV = (TextView) findViewById(R.id.tv_write_daily_date);
		dailyReportET = (EditText) findViewById(R.id.et_write_daily_input);
	}

	@Override
	protected void showContent() {
		dateTV.setText(dailyTime);
		// The loading status is set before the first template request; loadData moves it to
		// showData or error.
		defaultView.setStatus(DefaultView.Status.loading);

		loadData();
	}

	/**
	 * 加载日志模板
	 */
	private void loadData() {
		// Offline leaves the error state, which a tap retries through the listener set in
		// findViews.
		if (!HttpStateUtil.isConnect(this)) {
			showToast(R.string.tip_net_no_collect);
			defaultView.setStatus(DefaultView.Status.error);
		} else {
			APIClient.getTemplateContent(new TextHttpResponseHandler() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// Any request still registered is cancelled, so a retried template load or a
					// submit replaces the previous one.
					HttpHanderUtil.cancel(mHttpHandler);
					mHttpHandler = this;
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					BaseAppResponse<DailyReportTemplate> response;
					try {
						Gson gson = new Gson();

						Type type = new TypeToken<BaseAppResponse<DailyReportTemplate>>() {
						}.getType();
						response = gson.fromJson(content, type);

						// checkResponse failures share the parse-error path: error state, toast,
						// return.
						ResponseUtil.checkResponse(response);
					} catch (Exception e) {
						LogUtils.w(e);
						defaultView.setStatus(DefaultView.Status.error);
						showToast(R.string.tip_data_format_error);
						return;
					}

					if (response.isSuccess()) {
						defaultView.setStatus(DefaultView.Status.showData);
						setTemplate(response.getData());
					} else {
						defaultView.setStatus(DefaultView.Status.error);
						showToast(StatusMsg.getStatusMsg(response.getStatus(),
								response.getMsg()));
					}

				}

				@Override
				public void onFailure(Throwable error, String content) {
					defaultView.setStatus(DefaultView.Status.error);
					showToast(R.string.tip_http_request_error);
					LogUtils.d(content);
				}

				@Override
				public void onFinish() {
					super.onFinish();
					mHttpHandler = null;
				}
			});
		}
	}

	/**
	 * 设置模板
	 * 
	 * @param template
	 */
	private void setTemplate(DailyReportTemplate template) {
		this.dailyReportTemplate = template;
		// Overwrites any text already in the input with the template content.
		dailyReportET.setText(template.getContent());
	}

	/**
	 * 提交日志
	 * 
	 * @param content
	 * @param daliyTime
	 */
	private void submit(String content, String daliyTime) {
		// Submitting offline only shows a toast; the default view status is unchanged, so the
		// typed text stays for another try.
		if (!HttpStateUtil.isConnect(this)) {
			showToast(R.string.tip_net_no_collect);
		} else {
			APIClient.saveDailyContent(content, daliyTime,
					new TextHttpResponseHandler() {

						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							HttpHanderUtil.cancel(mHttpHandler);
							mHttpHandler = this;

							// The loading view covers the submit; both onSuccess and onFailure
							// hide it.
							showLoadingView();
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							hideLoadingView();
							StringResponse response;
							try {
								Gson gson = new Gson();

								Type type = new TypeToken<StringResponse>() {
								}.getType();
								response = gson.fromJson(content, type);

								ResponseUtil.checkResponse(response);
							} catch (Exception e) {
								LogUtils.w(e);
								showToast(R.string.tip_data_format_error);
								return;
							}

							if (response.isSuccess()) {
								// RESULT_OK tells the opener to reload; with request code 1,
								// PersonalReportsFrag reloads the day.
								setResult(RESULT_OK);
								finish();
							} else {
								// On a rejected save the activity stays open with the text intact
								// and shows the status message.
								showToast(StatusMsg.getStatusMsg(response
										.getStatus(), response.getMsg()));
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							hideLoadingView();
							showToast(R.string.tip_http_request_error);
							LogUtils.d(content);
						}

						@Override
						public void onFinish() {
							super.onFinish();
							mHttpHandler = null;
						}
					});
		}
	}
}
