/*
 * Shows the signed-in user's patents as a paged pull-to-refresh list, topped by a header with
 * total, paid and unpaid counts. On create it fills the list from a cached copy of the first page,
 * then refreshes from the server if a network is connected. Each refresh or load-more fetches the
 * summary and one list page at the same time, and each request cancels its own earlier unfinished
 * call through a stored handler. Results go through updateUI, which tracks the current page,
 * replaces the list and cache on page 1, and sets whether more pages can load.
 */
package com.pelrenia.originalitytreasure;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.pelrenia.originalitytreasure.widget.PullRefreshListView;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.cache.CacheManager;
import com.pelrenia.originalitytreasure.model.PatentList;
import com.pelrenia.originalitytreasure.model.PatentSum;
import com.pelrenia.originalitytreasure.ui.adapter.PatentListAdapter;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;
import com.pelrenia.originalitytreasure.widget.OriginalityHeaderView;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 我的专利
 */
public class PatentListAct extends BaseActivity {

	/**
	 * Request code for opening a patent's details, so that a RESULT_OK coming back can be told
	 * apart and trigger a refresh.
	 */
	private static final int REQUEST_CODE_TRADEMARKDETAIL = 1;

	@ViewInject(R.id.list_view_patent)
	PullRefreshListView mListViewPatent;// 用于展示专利列表的listview

	@ViewInject(R.id.no_patent)
	LinearLayout no_patent;

	/**
	 * Handler of the list request still running, kept so the next list request or onDestroy can
	 * cancel it; null when none is running.
	 */
	private AsyncHttpResponseHandler mHttpHandler;
	/**
	 * Same role as mHttpHandler, but for the summary-count request.
	 */
	private AsyncHttpResponseHandler responseHandler;

	private PatentListAdapter mAdapterPatent;

	private OriginalityHeaderView mLayout;

	/**
	 * Page number of the last data passed to updateUI: 0 after loading the cache, 1 after a
	 * refresh, and one higher after each load-more.
	 */
	private int mPage;

	@Override
	public int getContentViewResId() {
		return R.layout.activity_patent_list;
	}

	public static Intent newIntent(Context context) {
		return new Intent(context, PatentListAct.class);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_TRADEMARKDETAIL:
				// A RESULT_OK from the detail screen reloads the list and counts from page 1.
				mListViewPatent.triggerRefresh(true);
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The header view holds the count texts that loadDataTotal fills in. It must exist before
		// the list gets its adapter, since addHeaderView is called before setAdapter.
		mLayout = new OriginalityHeaderView(this);

		initHeader(R.string.mypatent);

		// 构建适配器
		mAdapterPatent = new PatentListAdapter(this);

		// 配置要使用的适配器
		mListViewPatent.addHeaderView(mLayout);
		mListViewPatent.setAdapter(mAdapterPatent);

		mListViewPatent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The first two list positions are not adapter rows. The offset of 2 maps a list
				// position to an adapter index, e.g. position 5 opens adapter item 3.
				if (position < 2)
					return;
				PatentList mList = (PatentList) mAdapterPatent.getItem(position - 2);
				startActivityForResult(PatentDetailsAct.newIntent(
						PatentListAct.this, mList.getId()),
						REQUEST_CODE_TRADEMARKDETAIL);

			}
		});

		mListViewPatent.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
			@Override
			public void onListViewRefresh() {
				if (!HttpStateUtil.isConnect(getApplicationContext()))
					showToast("网络未连接！");
				else {
					loadDataTotal();
					// Asking for page 1 makes updateUI clear the rows and overwrite the cache.
					loadData(1);
				}
			}

			@Override
			public void onListViewLoadMore() {
				if (!HttpStateUtil.isConnect(getApplicationContext()))
					showToast("网络未连接！");
				else {
					loadDataTotal();
					// Requests the page after the last one shown. After only the cache (mPage 0),
					// this requests page 1.
					loadData(mPage + 1);
				}
			}
		});
		mListViewPatent.setCanRefresh(true);

		// 读取缓存,load cache data
		String patent = CacheManager.getInstance().get("patent");
		if (!TextUtils.isEmpty(patent)) {
			try {
				Gson gson = new Gson();
				Type type = new TypeToken<List<PatentList>>() {
				}.getType();
				List<PatentList> list = gson.fromJson(patent, type);
				ResponseUtil.checkResponse(list);
				// Page 0 shows the cached rows without clearing the adapter or writing the cache
				// again. A parse failure only logs the raw text and leaves the list empty.
				updateUI(list, 0);
			} catch (Exception e) {
				LogUtils.w("缓存解析失败:" + patent);
			}
		}

		// 联网时刷新列表
		if (!HttpStateUtil.isConnect(getApplicationContext())) {
			showToast("网络未连接！");
		} else
			mListViewPatent.triggerRefresh(true);
	}

	/**
	 * Fetches page start with a page size of 10. The start value is passed on to updateUI, which
	 * decides whether to replace or append.
	 */
	private void loadData(final int start) {
		APIClient.getMyPatents(start, 10, new AsyncHttpResponseHandler() {
			@Override
			protected void onPreExecute() {
				// Cancels any list request still running before this one starts, so an older page
				// can't arrive late and mix with newer data.
				HttpHanderUtil.cancel(mHttpHandler);
				mHttpHandler = this;
			}

			@Override
			public void onFinish() {
				mHttpHandler = null;
				// Both refresh and load-more indicators are stopped whatever the outcome. The
				// summary request does the same, so whichever finishes first ends them.
				mListViewPatent.onRefreshComplete(null);
				mListViewPatent.onLoadMoreComplete();
			}

			@Override
			public void onSuccess(int statusCode, String content) {

				BaseResponse<List<PatentList>> response = null;
				try {
					Gson gson = new Gson();
					Type type = new TypeToken<BaseResponse<List<PatentList>>>() {
					}.getType();
					response = gson.fromJson(content, type);
					ResponseUtil.checkResponse(response);
				} catch (Exception e) {
					LogUtils.w(e);
					showToast(R.string.data_format_error);
					// Bad JSON stops here without touching the list.
					return;
				}

				if (response.isSuccess()) {
					updateUI(response.getData(), start);

					// Shows the empty-state view once the adapter holds no rows after a successful
					// load.
					if (mAdapterPatent.getCount() < 1) {
						no_patent.setVisibility(View.VISIBLE);
					}

				} else {
					// A not-logged-in status opens the login screen; any other error status shows
					// its message.
					if (StatusMsg.isNoLogin(response.getStatus())) {
						startActivity(LoginAct.newIntent(PatentListAct.this));
					} else {
						showToast(StatusMsg.getStatusMsg(response.getStatus(),
								response.getMsg()));
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				LogUtils.d(content);
				showToast(R.string.load_server_failure);
			}
		});
	}

	private void loadDataTotal() {
		// Fetches the patent counts for the header, using its own handler field so it never
		// cancels the list request.
		APIClient.getMyPatentsTotal(new AsyncHttpResponseHandler() {
			@Override
			protected void onPreExecute() {
				HttpHanderUtil.cancel(responseHandler);
				responseHandler = this;
			}

			@Override
			public void onFinish() {
				responseHandler = null;
				mListViewPatent.onRefreshComplete(null);
				mListViewPatent.onLoadMoreComplete();
			}

			@Override
			public void onSuccess(int statusCode, String content) {

				BaseResponse<PatentSum> response = null;
				try {
					Gson gson = new Gson();
					Type type = new TypeToken<BaseResponse<PatentSum>>() {
					}.getType();
					response = gson.fromJson(content, type);
					ResponseUtil.checkResponse(response);
				} catch (Exception e) {
					LogUtils.w(e);
					showToast(R.string.data_format_error);
					return;
				}

				if (response.isSuccess()) {
					final PatentSum mark = response.getData();
					// Each header line is a localized label followed directly by the number, e.g.
					// the total label plus 12.
					mLayout.setTextViewText(getResources().getString(
							R.string.patent_total)
							+ mark.getTotal());
					mLayout.setTextViewTextYes(getResources().getString(
							R.string.trade_yes)
							+ mark.getPayed());
					mLayout.setTextViewTextNo(getResources().getString(
							R.string.trade_no)
							+ mark.getNonpay());
				} else {
					if (StatusMsg.isNoLogin(response.getStatus())) {
						startActivity(LoginAct.newIntent(PatentListAct.this));
					} else {
						showToast(StatusMsg.getStatusMsg(response.getStatus(),
								response.getMsg()));
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// A failed count request is only logged, with no toast; the list request shows its
				// own failure message.
				LogUtils.d(content);
			}
		});
	}

	/**
	 * page 1 means fresh data: it is cached under "patent" and the old rows are cleared first. Any
	 * other page is appended.
	 */
	private void updateUI(List<PatentList> patentData, int page) {

		this.mPage = page;

		if (page == 1) {
			// 保存缓存
			CacheManager.getInstance().put("patent", patentData);

			// 清除现有数据
			mAdapterPatent.clearData();
		}

		// A page of 10 or more rows (the requested size) may have more after it. For example, 7
		// rows turns load-more off.
		if (patentData != null && patentData.size() >= 10) {
			mListViewPatent.setCanLoadMore(true);

		} else {
			mListViewPatent.setCanLoadMore(false);
		}

		mAdapterPatent.addAllData(patentData);
		mAdapterPatent.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		// Cancels both pending requests so no callback updates views after the activity is gone.
		HttpHanderUtil.cancel(mHttpHandler);
		HttpHanderUtil.cancel(responseHandler);

		super.onDestroy();
	}
}
