/*
 * Shows the user's trademarks in a pull-to-refresh list, 10 per page, under a header view that
 * shows total, paid and unpaid counts. Cached rows are shown first. A refresh then calls loadData,
 * which reads both the header counts and the rows from one response with org.json and passes the
 * rows to updateUI. updateUI clears the rows and rewrites the cache only for page 1, and it turns
 * load-more off after a short page. loadDataTotal fills the same header from a separate totals
 * request. Tapping a row opens its detail screen, and an OK result from it refreshes the list.
 */
package com.pelrenia.originalitytreasure.ui.service;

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
import com.pelrenia.originalitytreasure.model.Total;
import com.pelrenia.originalitytreasure.model.Trademark;
import com.pelrenia.originalitytreasure.model.TrademarkSum;
import com.pelrenia.originalitytreasure.ui.adapter.TrademarkListAdapter;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;
import com.pelrenia.originalitytreasure.widget.OriginalityHeaderView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的商标列表页
 *
 */
public class TrademarkListAct extends BaseActivity {

    /**
     * Pull-to-refresh list injected from the layout; the header view is added to it before its
     * adapter is set.
     */
    @ViewInject(R.id.trademarks_listview)
    PullRefreshListView mListView;
    private TrademarkListAdapter mAdapter;
    /**
     * Last page number handed to updateUI; it is 0 after the cache is shown, so a load-more from
     * that state requests page 1.
     */
    private int mPage;
    /**
     * Holds the tapped trademark. loadData also overwrites it while parsing, but the click handler
     * sets it again before it is used.
     */
    private Trademark tra;
    /**
     * In-flight list request, cancelled when a newer list load starts.
     */
    private AsyncHttpResponseHandler mHttpHandler;
    /**
     * In-flight totals request from loadDataTotal, kept apart from mHttpHandler so that each kind
     * cancels only its own older request.
     */
    private AsyncHttpResponseHandler responseHandler;
    private static final int REQUEST_CODE_TRADEMARKDETAIL = 1;
    /**
     * Header row showing the total, paid and unpaid counts, filled by loadData or loadDataTotal.
     */
    private OriginalityHeaderView mLayout;

    /**
     * Empty-state layout, made visible when a list load leaves the adapter with no rows.
     */
    @ViewInject(R.id.no_trademark)
    LinearLayout no_trademark;

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, TrademarkListAct.class);
        return intent;
    }

    @Override
    public int getContentViewResId() {
        return R.layout.act_list_trademark;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any OK result from the detail screen triggers a full refresh from page 1; other results
        // change nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_TRADEMARKDETAIL:
                    mListView.triggerRefresh(true);
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header view is created first because it is added to the list as a header row before
        // the adapter is set.
        mLayout = new OriginalityHeaderView(this);
        initHeader(R.string.mytrademark);
        mAdapter = new TrademarkListAdapter(TrademarkListAct.this);
        mListView.addHeaderView(mLayout);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The first two list positions are not adapter items, so only positions 2 and up
                // open a detail screen, and position 2 maps to adapter item 0.
                if (position >= 2) {
                    tra = (Trademark) mAdapter.getItem(position - 2);
                    startActivityForResult(TrademarkDetailsAct.newIntent(
                            TrademarkListAct.this, tra.getId()),
                            REQUEST_CODE_TRADEMARKDETAIL);
                }
            }
        });
        mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
            @Override
            public void onListViewRefresh() {
                if (!HttpStateUtil.isConnect(getApplicationContext())) {
                    showToast("网络未连接！");
                } else {
                    // Pull-down always restarts from page 1, which clears the rows and rewrites
                    // the cache in updateUI.
                    loadData(1);
                }
            }

            @Override
            public void onListViewLoadMore() {
                if (!HttpStateUtil.isConnect(getApplicationContext())) {
                    showToast("网络未连接！");
                } else {
                    // Requests the page after the last one shown, so page 2 follows page 1.
                    loadData(mPage + 1);
                }
            }
        });
        mListView.setCanRefresh(true);
        // Cached rows are shown at once with page 0, so they neither clear the adapter nor
        // overwrite the cache; a cache that fails to parse is only logged.
        String content = CacheManager.getInstance().get("trademark");
        if (!TextUtils.isEmpty(content)) {
            try {
                List<Trademark> data = new Gson().fromJson(content, new TypeToken<List<Trademark>>() {
                }.getType());
                ResponseUtil.checkResponse(data);
                updateUI(data, 0);
            } catch (Exception e) {
                LogUtils.w("缓存解析失败:" + content);
            }
        }
        if (!HttpStateUtil.isConnect(getApplicationContext())) {
            showToast("网络未连接！");
        } else {
            mListView.triggerRefresh(true);
        }
    }

    private void loadData(final int start) {
        APIClient.getMyTrademarks(start, 10, new AsyncHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
                // Cancels any earlier list request so that only the newest refresh or load-more
                // updates the rows.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
            }

            @Override
            public void onFinish() {
                // Runs whether the request succeeded or failed, so both list indicators always
                // close.
                mHttpHandler = null;
                mListView.onRefreshComplete(null);
                mListView.onLoadMoreComplete();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    // 解析头部数据
                    JSONObject json = new JSONObject(content);
                    // The response must hold a "total" object whose nonpay, payed and total
                    // strings fill the header, each after its localized label.
                    JSONObject j = json.getJSONObject("total");
                    Total total = new Total();
                    total.setNonpay(j.getString("nonpay"));
                    total.setPayed(j.getString("payed"));
                    total.setTotal(j.getString("total"));
                    mLayout.setTextViewText(getResources().getString(
                            R.string.trade_total)
                            + total.getTotal());
                    mLayout.setTextViewTextYes(getResources().getString(
                            R.string.trade_yes)
                            + total.getPayed());
                    mLayout.setTextViewTextNo(getResources().getString(
                            R.string.trade_no)
                            + total.getNonpay());
                    // 解析列表数据
                    JSONArray array = json.getJSONArray("data");
                    List<Trademark> list = new ArrayList<Trademark>();
                    // Each "data" entry must have ctime, name, trademarkPayState and id; a single
                    // missing key throws, so no rows from this response are shown.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        tra = new Trademark();
                        tra.setCtime(jsonObject.getString("ctime"));
                        tra.setName(jsonObject.getString("name"));
                        tra.setTrademarkPayState(jsonObject.getString("trademarkPayState"));
                        tra.setId(jsonObject.getString("id"));
                        list.add(tra);
                    }
                    updateUI(list, start);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Shows the empty state when no rows remain, whether or not parsing succeeded.
                if (mAdapter.getCount() < 1) {
                    no_trademark.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                LogUtils.d(content);
                showToast(R.string.load_server_failure);
            }
        });
    }

    /**
     * 加载商标的总数据
     */
    private void loadDataTotal() {
        APIClient.getMyTrademarksTotal(new AsyncHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                // Cancels any earlier totals request before this one starts.
                HttpHanderUtil.cancel(responseHandler);
                responseHandler = this;
            }

            @Override
            public void onFinish() {
                responseHandler = null;
                // Also closes the list's refresh and load-more indicators when the totals request
                // ends.
                mListView.onRefreshComplete(null);
                mListView.onLoadMoreComplete();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                BaseResponse<TrademarkSum> data;
                try {
                    data = new Gson().fromJson(content, new TypeToken<BaseResponse<TrademarkSum>>() {
                    }.getType());
                    ResponseUtil.checkResponse(data);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.data_format_error);
                    return;
                }
                // On success the header shows the counts from TrademarkSum, labelled the same way
                // as in loadData.
                if (data.isSuccess()) {
                    TrademarkSum mark = data.getData();
                    mLayout.setTextViewText(getResources().getString(
                            R.string.trade_total)
                            + mark.getTotal());
                    mLayout.setTextViewTextYes(getResources().getString(
                            R.string.trade_yes)
                            + mark.getPayed());
                    mLayout.setTextViewTextNo(getResources().getString(
                            R.string.trade_no)
                            + mark.getNonpay());
                } else {
                    // A not-logged-in status opens the login screen; any other failure status is
                    // shown as a message.
                    if (StatusMsg.isNoLogin(data.getStatus())) {
                        startActivity(LoginAct.newIntent(TrademarkListAct.this));
                    } else {
                        showToast(StatusMsg.getStatusMsg(data.getStatus(),
                                data.getMsg()));
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A network failure of the totals request is only logged, with no message to the
                // user.
                LogUtils.d(content);
            }

        });
    }

    /**
     * page is the page number the rows came from; only page 1 resets the list and is cached, while
     * 0 (cache) and later pages append.
     */
    private void updateUI(List<Trademark> data, int page) {
        mPage = page;
        if (page == 1) {
            CacheManager.getInstance().put("trademark", data);
            mAdapter.clearData();
        }
        // A page of fewer than 10 rows, the size loadData requests, ends paging: 4 rows turns
        // load-more off, while 10 rows keeps it on.
        if (null == data || data.size() < 10) {
            mListView.setCanLoadMore(false);
        } else {
            mListView.setCanLoadMore(true);
        }
        mAdapter.addAllData(data);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Cancels both kinds of request before the activity is destroyed, so no callback updates
        // its views afterward.
        HttpHanderUtil.cancel(mHttpHandler);
        HttpHanderUtil.cancel(responseHandler);
        super.onDestroy();
    }
}
