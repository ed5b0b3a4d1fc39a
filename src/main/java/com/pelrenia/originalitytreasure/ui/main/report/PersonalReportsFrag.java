/*
 * Shows one user's daily reports for one chosen day and lets IPR and inventor users write one.
 * onViewCreated decides whose reports and which day into userId and calendar, then
 * getUserDailyContent fetches that day's list. Tapping the date fetches the month's status through
 * getDailyStatusByMonth and opens CalendarPop, whose changeDaily callback replaces calendar and
 * refreshes the list. Both requests share mHttpHandler: each passes any handler still registered
 * to HttpHanderUtil.cancel before registering itself, and onFinish clears it. When WriteReportAct
 * returns RESULT_OK for request code 1, the day reloads.
 */
package com.pelrenia.originalitytreasure.ui.main.report;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.ixdavan.lib.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseAppResponse;
import com.pelrenia.originalitytreasure.base.BaseFragment;
import com.pelrenia.originalitytreasure.model.DailyReport;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.originalitytreasure.widget.PullRefreshListView;
import com.pelrenia.originalitytreasure.widget.calendar.CalendarPop;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 个人日志列表
 *
 */
public class PersonalReportsFrag extends BaseFragment implements CalendarPop.IChangeDailyListener {
	private String userId;// 用户id
	private String name;// 用户姓名
	/**
	 * yyyy-MM-dd string from the arguments; empty or absent means today by server time.
	 */
	private String dailyTime;// 日志日期

	private RelativeLayout dateRL;// 日期选择
	private TextView dateTV;// 日期显示

	private LinearLayout contentLL;
	private PullRefreshListView listView;
	private PersonalReportsAdapter adapter;
	private DefaultView defaultView;

	private LinearLayout emptyLL;// 空数据

	private AsyncHttpResponseHandler mHttpHandler;

	/**
	 * Chosen day, parsed in onViewCreated and replaced by changeDaily; every request and the
	 * calendar popup read it.
	 */
	private Calendar calendar;// 当前显示的日志日期

	/**
	 * Debounce for date taps: a tap counts only when at least 300 ms have passed since the last
	 * accepted tap.
	 */
	private long lastClickTime = 0;// 上次点击时间

	@Override
	protected int getContentView() {
		return R.layout.frag_personal_reports;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// IPR and inventor users see their own reports and the arguments are not read; everyone
		// else views the employee passed in the arguments.
		if (Constants.getUserInfo().isIPR()
				|| Constants.getUserInfo().isInventor()) {
			initIPRAndInventorHeader(view);
			userId = Constants.getUserInfo().getId();
		} else {
			Bundle bundle = getArguments();
			if (null != bundle) {
				name = bundle.getString("employee");
				userId = bundle.getString("userId");
				dailyTime = bundle.getString("formatDailyTime");
			}
			initBossHeader(view);
		}

		// 没有选中日志日期则选中当前日期
		if (TextUtils.isEmpty(dailyTime)) {
			long time = Constants.getServerTime();

			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			dailyTime = formatter.format(new Date(time));
		}

		// 转换日志日期
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		try {
			calendar = Calendar.getInstance();
			calendar.setTime(formatter.parse(dailyTime));
		} catch (ParseException exception) {
			exception.printStackTrace();
		}

		dateRL = (RelativeLayout) view
				.findViewById(R.id.rl_personal_reports_date);
		dateTV = (TextView) view.findViewById(R.id.tv_personal_reports_date);

		Date date = calendar.getTime();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		dateTV.setText(dateFormat.format(date));

		dateRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				long clickTime = System.currentTimeMillis();
				// Example: a tap accepted at 1000 ms, then a tap at 1200 ms is ignored (200 <
				// 300), and one at 1300 ms is accepted.
				if (clickTime - lastClickTime >= 300) {
					lastClickTime = clickTime;
					getDailyStatusByMonth(userId, calendar);
				}
			}
		});

		defaultView = (DefaultView) view.findViewById(R.id.default_view);
		contentLL = (LinearLayout) view
				.findViewById(R.id.ll_personal_reports_content);
		defaultView.setHidenOtherView(contentLL);

		listView = (PullRefreshListView) view.findViewById(R.id.lv_pull_refresh);
		adapter = new PersonalReportsAdapter(getActivity());
		listView.setAdapter(adapter);
		// Pull-to-refresh reloads the current calendar day; load-more is disabled below because
		// one day's list is fetched whole.
		listView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {

			@Override
			public void onListViewRefresh() {
				getUserDailyContent(userId, calendar);
			}

			@Override
			public void onListViewLoadMore() {
			}
		});
		listView.setCanLoadMore(false);
		listView.setCanRefresh(true);

		emptyLL = (LinearLayout) view
				.findViewById(R.id.ll_personal_reports_empty);
		// Tapping the empty placeholder swaps back to the list and triggers the list's refresh.
		emptyLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				emptyLL.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				listView.triggerRefresh(true);
			}
		});

		// Retry from the error state reloads the same user and day.
		defaultView.setListener(new DefaultView.OnTapListener() {
			@Override
			public void onTapAction() {
				getUserDailyContent(userId, calendar);
			}
		});

		// The first load runs last, after calendar and every view it touches are set.
		defaultView.setStatus(DefaultView.Status.showData);
		getUserDailyContent(userId, calendar);
	}

	/**
	 * 设置日志界面header（管理者和基层员工）
	 *
	 * @param view
	 */
	private void initBossHeader(View view) {
		HeaderView headerView = (HeaderView) view.findViewById(R.id.header);

		headerView.setArrowBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		// Names longer than five characters are cut: a seven-character name shows its first five
		// plus "...".
		if (name.length() > 5) {
			headerView.setTitle(name.substring(0, 5) + "...");
		} else {
			headerView.setTitle(name);
		}
	}

	/**
	 * 设置日志界面header（IPR和发明人）
	 *
	 * @param view
	 */
	private void initIPRAndInventorHeader(View view) {
		HeaderView headerView = (HeaderView) view.findViewById(R.id.header);
		headerView.setTitle(R.string.header_title_daily_report);
		headerView.setRightTextAndListener(
				R.string.personal_reports_write_report,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Built without zero padding and with +1 because Calendar.MONTH is
						// zero-based: month index 2 and day 5 give year-3-5. Request code 1 is
						// what onActivityResult checks.
						String dailyTime = calendar.get(Calendar.YEAR) + "-"
								+ (calendar.get(Calendar.MONTH) + 1) + "-"
								+ calendar.get(Calendar.DATE);
						startActivityForResult(
								WriteReportAct.newIntent(getActivity(),
										dailyTime), 1);
					}
				});
	}

	/**
	 * 显示日历弹窗
	 *
	 * @param reportStatus
	 */
	private void showCalendar(List<Integer> reportStatus) {

		CalendarPop commonDialog = CalendarPop.getInstance(this);

		// The popup gets the month's status list and the current calendar; isBoss is applied only
		// for boss users.
		commonDialog.setMonthStatus(reportStatus);
		commonDialog.setCalendar(calendar);
		commonDialog.updateRightBtn();
		commonDialog.setUserId(userId);

		commonDialog.setiChangeDaily(this);

		if (Constants.getUserInfo().isBoss()) {
			commonDialog.isBoss();
		}
		commonDialog.show();
	}

	/**
	 * 加载某个用户在某一天的日报内容
	 *
	 * @param userId
	 * @param calendar
	 */
	private void getUserDailyContent(String userId, Calendar calendar) {
		// Without a connection the default view switches to its error state, where a tap calls
		// this method again.
		if (!HttpStateUtil.isConnect(getActivity())) {
			showShortToast(R.string.tip_net_no_collect);
			defaultView.setStatus(DefaultView.Status.error);
		} else {

			// Same unpadded year-month-day string as the write button, built from the calendar
			// argument rather than the field.
			String dailyTime = calendar.get(Calendar.YEAR) + "-"
					+ (calendar.get(Calendar.MONTH) + 1) + "-"
					+ calendar.get(Calendar.DATE);

			APIClient.getUserDailyContent(userId, dailyTime,
					new TextHttpResponseHandler() {

						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							// Any request still held in mHttpHandler, including a month-status
							// request, is handed to cancel so this one becomes the registered
							// handler.
							HttpHanderUtil.cancel(mHttpHandler);
							mHttpHandler = this;
						}

						@Override
						public void onFailure(Throwable error, String content) {
							defaultView.setStatus(DefaultView.Status.error);
							showShortToast(R.string.tip_http_request_error);
							LogUtils.d(content);
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							BaseAppResponse<List<DailyReport>> response;
							try {
								Gson gson = new Gson();

								Type type = new TypeToken<BaseAppResponse<List<DailyReport>>>() {
								}.getType();
								response = gson.fromJson(content, type);

								// Parse failures and anything checkResponse throws land in the
								// catch, which shows the error state and returns before response
								// is read.
								ResponseUtil.checkResponse(response);
							} catch (Exception e) {
								LogUtils.w(e);
								defaultView.setStatus(DefaultView.Status.error);
								showShortToast(R.string.tip_data_format_error);
								return;
							}

							if (response.isSuccess()) {
								defaultView.setStatus(DefaultView.Status.showData);

								List<DailyReport> lists = response.getData();
								// A null or empty list shows the empty placeholder in place of the
								// list and clears rows left from the previous day.
								if (lists != null && lists.size() > 0) {
									emptyLL.setVisibility(View.GONE);
									listView.setVisibility(View.VISIBLE);

									adapter.clearData();
									adapter.addAllDataAndNotify(response
											.getData());
								} else {
									emptyLL.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);

									adapter.clearData();
									adapter.notifyDataSetChanged();
								}

								// Reached only on the success path.
								listView.onRefreshComplete(new Date());
							} else {
								defaultView.setStatus(DefaultView.Status.error);
								showShortToast(StatusMsg.getStatusMsg(response
										.getStatus(), response.getMsg()));
							}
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
	 * 获取某个月的日志存在状态
	 *
	 * @param userId
	 * @param calendar
	 */
	private void getDailyStatusByMonth(String userId, Calendar calendar) {
		if (!HttpStateUtil.isConnect(getActivity())) {
			showShortToast(R.string.tip_net_no_collect);
			defaultView.setStatus(DefaultView.Status.error);
		} else {
			// Always asks from day 1 of the calendar's month, e.g. month index 2 gives year-3-1;
			// the returned list goes to the popup as that month's status.
			String dailyTime = calendar.get(Calendar.YEAR) + "-"
					+ (calendar.get(Calendar.MONTH) + 1) + "-1";

			APIClient.getDailyStatusByMonth(userId, dailyTime,
					new TextHttpResponseHandler() {

						@Override
						protected void onPreExecute() {
							super.onPreExecute();

							// The loading view belongs to this request only; both onSuccess and
							// onFailure hide it.
							showLoadingView();

							HttpHanderUtil.cancel(mHttpHandler);
							mHttpHandler = this;
						}

						@Override
						public void onFailure(Throwable error, String content) {
							hideLoadingView();
							showShortToast(R.string.tip_http_request_error);
							LogUtils.d(content);
							// Also resets the list's load-more and refresh indicators.
							listView.onLoadMoreComplete();
							listView.onRefreshComplete(new Date());
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							hideLoadingView();

							BaseAppResponse<List<Integer>> response;
							try {
								Gson gson = new Gson();
								Type type = new TypeToken<BaseAppResponse<List<Integer>>>() {
								}.getType();
								response = gson.fromJson(content, type);

								ResponseUtil.checkResponse(response);
							} catch (Exception e) {
								LogUtils.w(e);
								showShortToast(R.string.tip_data_format_error);
								return;
							}

							if (response.isSuccess()) {
								showCalendar(response.getData());
							} else {
								showShortToast(StatusMsg.getStatusMsg(response
										.getStatus(), response.getMsg()));
							}
						}

						@Override
						public void onFinish() {
							super.onFinish();
							mHttpHandler = null;
						}
					});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 and RESULT_OK come from the write-report button and WriteReportAct's
		// successful submit; the loading status shows before the same day reloads.
		if (Activity.RESULT_OK == resultCode && 1 == requestCode) {
			defaultView.setStatus(DefaultView.Status.loading);
			getUserDailyContent(userId, calendar);
		}
	}

	/**
	 * CalendarPop callback, registered in showCalendar through setiChangeDaily(this).
	 */
	@Override
	public void changeDaily(Calendar calendar) {
		Date date = calendar.getTime();

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// The popup's calendar replaces the field, so later refreshes, month lookups and the write
		// button all use the new day.
		this.calendar = calendar;
		dateTV.setText(dateFormat.format(date));
		defaultView.setStatus(DefaultView.Status.showData);

		// Clears any empty placeholder before the refresh reloads the newly chosen day.
		emptyLL.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		listView.triggerRefresh(true);

	}
}
