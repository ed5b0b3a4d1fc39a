/*
 * Shows the user's certificate records in a pull-to-refresh list loaded 10 per page, first from a
 * cached copy and then from the server. loadData fetches a page and passes it to updateUI. For
 * page 1, updateUI clears the rows and rewrites the cache, and it also decides whether load-more
 * stays on. Tapping a row opens its detail screen for a result, and onActivityResult applies the
 * reported deletion or payment to the row kept in mTmp. Long-pressing a row offers deletion
 * through delCert. List and delete requests each keep their own handler field, so a new request
 * cancels only an older one of the same kind.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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
import com.ixdavan.lib.util.AlertDialogUtil;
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
import com.pelrenia.originalitytreasure.model.ToTestify;
import com.pelrenia.originalitytreasure.ui.adapter.ToTestifyListAdapter;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.DateUtil;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;

import java.util.List;

/**
 * 我的存证列表页
 */
public class ToTestifyListAct extends BaseActivity {

    /**
     * Request code used when opening the detail screen; onActivityResult acts only on results
     * returned under it.
     */
    private static final int REQUEST_CODE_DEL = 1;

    @ViewInject(R.id.to_testify_listview)
    private PullRefreshListView mListView;

    /**
     * Empty-state layout, shown when a successful load leaves the adapter with no items and hidden
     * otherwise.
     */
    private LinearLayout zeroLL;

    private ToTestifyListAdapter mAdapter;
    /**
     * Row whose detail screen is open, kept until onActivityResult so a deletion or payment
     * reported there can be applied to that same object; cleared after every result.
     */
    private ToTestify mTmp;

    /**
     * Last page number handed to updateUI; it is 0 after the cache is shown, so a load-more from
     * that state requests page 1.
     */
    private int mPage;
    /**
     * In-flight list request, set in onPreExecute and cleared in onFinish so that a later load can
     * cancel it.
     */
    private AsyncHttpResponseHandler mHttpHandler;
    /**
     * In-flight delete request, kept apart from mHttpHandler so that deleting does not cancel a
     * list load or the reverse.
     */
    private AsyncHttpResponseHandler mOptionHandler;

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, ToTestifyListAct.class);
        return intent;
    }

    @Override
    public int getContentViewResId() {
        return R.layout.act_to_testify_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHeader(R.string.mytestify);
        zeroLL = (LinearLayout) findViewById(R.id.testify_num_zero_ll);
        zeroLL.setFocusable(false);
        mAdapter = new ToTestifyListAdapter(ToTestifyListAct.this);
        mListView.setAdapter(mAdapter);
        mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
            @Override
            public void onListViewRefresh() {
                if (!HttpStateUtil.isConnect(getApplicationContext())) {
                    showToast("网络未连接！");
                } else {
                    // Pull-down always restarts from page 1, which makes updateUI clear the rows
                    // and rewrite the cache.
                    loadData(1);
                }
            }

            @Override
            public void onListViewLoadMore() {
                if (!HttpStateUtil.isConnect(getApplicationContext())) {
                    showToast("网络未连接！");
                } else {
                    // Requests the page after the last one shown, e.g. page 3 after pages 1 and 2
                    // arrived.
                    loadData(mPage + 1);
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter index is the list position minus one, so list position 1 maps to the
                // first adapter item.
                ToTestify item = (ToTestify) mAdapter.getItem(position - 1);
                mTmp = item;
                startActivityForResult(ToTestifyDetailsAct.newIntent(ToTestifyListAct.this, item.getPtime(), item.getId()), REQUEST_CODE_DEL);
            }

        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Deletion is offered through a one-item option dialog; the connection and state
                // checks run only when that option is chosen.
                AlertDialogUtil.shoItemOption(ToTestifyListAct.this, new String[]{"删除"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!HttpStateUtil.isConnect(getApplicationContext())) {
                            showToast("网络未连接！");
                        } else {
                            ToTestify item = (ToTestify) mAdapter.getItem(position - 1);
                            // Only records in state "1" may be deleted; any other state just shows
                            // a message and sends no request.
                            if ("1".equals(item.getState())) {
                                delCert(item);
                            } else {
                                showToast("创意正在出证或已经通过，不允许删除");
                            }
                        }
                    }
                });
                // Returning true consumes the long press so it does not also count as a tap that
                // opens the detail screen.
                return true;
            }
        });
        mListView.setCanRefresh(true);
        // Cached rows are shown at once with page 0, so they neither clear the adapter nor
        // overwrite the cache; a cache that fails to parse is only logged.
        String content = CacheManager.getInstance().get("certificate");
        if (!TextUtils.isEmpty(content)) {
            try {
                List<ToTestify> data = new Gson().fromJson(content, new TypeToken<List<ToTestify>>() {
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
            // The refresh started here loads page 1, which replaces the cached rows with fresh
            // ones.
            mListView.triggerRefresh(true);
        }
    }

    /**
     * page is the page number the rows came from; only page 1 resets the list, while 0 (cache) and
     * later pages append.
     */
    private void updateUI(List<ToTestify> data, int page) {
        mPage = page;
        if (page == 1) {
            CacheManager.getInstance().put("certificate", data);
            mAdapter.clearData();
        }
        // A page shorter than the requested size of 10 is taken as the last one: 7 rows turns
        // load-more off, while exactly 10 keeps it on even if no further rows exist.
        if (null == data || data.size() < 10) {
            mListView.setCanLoadMore(false);
        } else {
            mListView.setCanLoadMore(true);
        }
        mAdapter.addAllData(data);
        mAdapter.notifyDataSetChanged();
    }

    private void loadData(final int start) {
        APIClient.certTrade(start, 10, new AsyncHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
                // Cancels any earlier list request so that only the newest refresh or load-more
                // can update the rows.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                BaseResponse<List<ToTestify>> data;
                try {
                    data = new Gson().fromJson(content, new TypeToken<BaseResponse<List<ToTestify>>>() {
                    }.getType());
                    // Any parse or check failure shows a format error and stops, leaving the list
                    // unchanged.
                    ResponseUtil.checkResponse(data);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.data_format_error);
                    return;
                }
                if (data.isSuccess()) {
                    updateUI(data.getData(), start);
                    if (mAdapter.getCount() < 1) {
                        zeroLL.setVisibility(View.VISIBLE);
                    } else {
                        zeroLL.setVisibility(View.GONE);
                    }
                } else {
                    /**
                     * 1010 数据为空
                     */
                    if (data.getStatus() == 1010) {
                        // An empty result for page 1 clears the old rows; for a later page the
                        // rows stay and only load-more is turned off.
                        if (start == 1) {
                            mAdapter.clearData();
                            mAdapter.notifyDataSetChanged();
                        }
                        mListView.setCanLoadMore(false);
                    } else if (StatusMsg.isNoLogin(data.getStatus())) {
                        // A not-logged-in status opens the login screen instead of showing a
                        // message.
                        startActivity(LoginAct.newIntent(ToTestifyListAct.this));
                    } else {
                        showToast(StatusMsg.getStatusMsg(data.getStatus(), data.getMsg()));
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                LogUtils.d(content);
                showToast(R.string.load_server_failure);
            }

            @Override
            public void onFinish() {
                // Runs after both success and failure, so the refresh and load-more indicators are
                // always closed.
                mHttpHandler = null;
                mListView.onRefreshComplete(null);
                mListView.onLoadMoreComplete();
            }
        });
    }

    /**
     * 删除存证
     */
    private void delCert(final ToTestify item) {
        APIClient.delCert(item.getId(), new AsyncHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
                // Cancels an earlier pending delete and shows a loading view, which onFinish hides
                // however the request ends.
                HttpHanderUtil.cancel(mOptionHandler);
                mOptionHandler = this;
                showLoadingView("删除中");
            }

            @Override
            public void onFinish() {
                mOptionHandler = null;
                hideLoadingView();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                LogUtils.d(content);
                BaseResponse data;
                try {
                    data = new Gson().fromJson(content, new TypeToken<BaseResponse>() {
                    }.getType());
                    ResponseUtil.checkResponse(data);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.data_format_error);
                    return;
                }
                if (data.isSuccess()) {
                    showToast("删除成功");
                    // Removes the row locally by object rather than reloading, so the list changes
                    // without another request.
                    mAdapter.getData().remove(item);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showToast(R.string.load_server_failure);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK only forgets the remembered row.
        if (Activity.RESULT_OK != resultCode) {
            //未返回成功结果
            mTmp = null;
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_DEL:
                if (mTmp != null) {
                    // The detail screen reports a deletion with the "del" extra and a payment with
                    // "pay". Deletion wins if both are set, and a payment stamps the row with the
                    // current time from DateUtil.
                    if (data.getBooleanExtra("del", false)) {
                        mAdapter.getData().remove(mTmp);
                        mAdapter.notifyDataSetChanged();
                    } else if (data.getBooleanExtra("pay", false)) {
                        mTmp.setPtime(String.valueOf(DateUtil.getTime()));
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // The list is refreshed after every OK result from the detail screen, even when
                // neither extra was set.
                mListView.triggerRefresh(true);
                break;
        }
        mTmp = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels both kinds of request so that no callback touches the views after the screen is
        // gone.
        HttpHanderUtil.cancel(mHttpHandler, mOptionHandler);
    }
}
