/*
 * Shows a paged list of groups fetched ten at a time: pull-to-refresh reloads page 1, and
 * load-more fetches the page after the last one shown. On create it first fills the list from a
 * cached JSON copy of the first page, then triggers a network refresh if a connection exists.
 * Cached and fetched rows both pass through updateUI, which sets mPage, rewrites the cache only
 * for page 1 and decides whether more pages may exist. Tapping a group opens its detail screen for
 * a result, and an OK result from there closes this list too.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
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
import com.pelrenia.originalitytreasure.model.Group;
import com.pelrenia.originalitytreasure.ui.adapter.GroupAdapter;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;

import java.lang.reflect.Type;
import java.util.List;

public class GroupListAct extends BaseActivity {

    /**
     * Request code for the group detail screen; onActivityResult closes this list when that screen
     * returns RESULT_OK.
     */
    protected static final int REQUEST_CODE_DETAIL = 0;
    @ViewInject(R.id.group_list_listview)
    private PullRefreshListView mListView;
    private GroupAdapter mAdapter;

    /**
     * The request in flight, set in onPreExecute and cleared in onFinish, so that starting a new
     * load cancels the previous one first.
     */
    private AsyncHttpResponseHandler mHttpHandler;
    /**
     * Last page shown by updateUI; load-more asks for mPage + 1, and rows taken from the cache set
     * it to 0.
     */
    private int mPage;

    public static Intent newIntent(Context context) {
        return new Intent(context, GroupListAct.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initHeader("小组");

        mAdapter = new GroupAdapter(this);
        mListView.setAdapter(mAdapter);

        mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {

            @Override
            public void onListViewRefresh() {
                if (!HttpStateUtil.isConnect(getApplicationContext())) {
                    showToast("网络未连接！");
                } else {
                    // Refresh always restarts at page 1, which makes updateUI clear the adapter
                    // and rewrite the cache.
                    loadData(1);
                }
            }

            @Override
            public void onListViewLoadMore() {
                if (!HttpStateUtil.isConnect(getApplicationContext())) {
                    showToast("网络未连接！");
                } else {
                    loadData(mPage + 1);
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The adapter index is position minus one, so position 0 has no item behind it and
                // is ignored.
                if (position < 1) {
                    return;
                }

                Group item = (Group) mAdapter.getItem(position - 1);

                startActivityForResult(GroupDetailAct.newFolderIntent(GroupListAct.this, item.getId(),
                        item.getRealname(),item.getCreateNum()), REQUEST_CODE_DETAIL);
            }
        });

        mListView.setCanRefresh(true);

        // The cached first page is parsed as a bare List<Group>, not the BaseResponse wrapper, and
        // shown at once so the screen is not empty while the network request runs.
        String cacheData = CacheManager.getInstance().get("certificate");
        if (!TextUtils.isEmpty(cacheData)) {
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<List<Group>>() {
                }.getType();
                List<Group> data = (List<Group>) NBSGsonInstrumentation.fromJson(gson, cacheData, type);
                ResponseUtil.checkResponse(data);
                // Page 0 neither clears the adapter nor rewrites the cache; when the page-1
                // refresh arrives, updateUI clears these cached rows and replaces them.
                updateUI(data, 0);
            } catch (Exception e) {
                LogUtils.w("缓存解析失败:" + cacheData);
                // 解析失败，不处理，继续执行下面请求网络代码
            }
        }

        if (!HttpStateUtil.isConnect(getApplicationContext())) {
            showToast("网络未连接！");
        } else {
            // The refresh starts only after any cached rows are in place, so the fresh page 1
            // replaces them.
            mListView.triggerRefresh(true);
        }
    }

    @Override
    public int getContentViewResId() {
        return R.layout.act_group_list;
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        if (arg1 == RESULT_OK) {
            switch (arg0) {
                case REQUEST_CODE_DETAIL:
                    finish();
                    break;

                default:
                    break;
            }
        }
    }

    private void loadData(final int page) {
        APIClient.getGroup(page, 10, new AsyncHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
                // Cancels whatever load is still running, so a refresh and a load-more never both
                // deliver rows; this handler then becomes the tracked one.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
            }

            @Override
            public void onSuccess(int arg0, String arg1) {
                BaseResponse<List<Group>> response;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<List<Group>>>() {
                    }.getType();
                    response = (BaseResponse<List<Group>>) NBSGsonInstrumentation.fromJson(gson, arg1, type);
                    // 检查服务端返回的状态码
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.data_format_error);
                    // For an unparseable body, returns before touching the list; onFinish still
                    // stops the refresh and load-more indicators.
                    return;
                }

                // On success, rows are appended or replaced. Status 1010 empties the list when the
                // request was for page 1, and for any page leaves load-more disabled. A
                // not-logged-in status opens the login screen, and any other status shows its
                // message.
                if (response.isSuccess()) {
                    updateUI(response.getData(), page);
                } else if (response.getStatus() == 1010) {
                    if (page == 1) {
                        mAdapter.clearData();
                        mAdapter.notifyDataSetChanged();
                        if (response.getData() == null || response.getData().size() < 10) {
                            mListView.setCanLoadMore(false);
                        } else {
                            mListView.setCanLoadMore(true);
                        }
                    }
                    mListView.setCanLoadMore(false);
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    startActivity(LoginAct.newIntent(GroupListAct.this));
                } else {
                    showToast(StatusMsg.getStatusMsg(response.getStatus(),
                            response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable arg0, String arg1) {
                LogUtils.d(arg1);
                showToast(R.string.load_server_failure);
            }

            @Override
            public void onFinish() {
                // Runs after both success and failure, so the pull-refresh and load-more
                // indicators are reset either way.
                mHttpHandler = null;
                mListView.onRefreshComplete(null);
                mListView.onLoadMoreComplete();

            }
        });
    }

    private void updateUI(List<Group> list, int page) {
        // mPage changes only here, so a failed load-more leaves it unchanged and the next attempt
        // asks for the same page.
        mPage = page;
        if (page == 1) {
            // Only page 1 is cached, so the next launch starts from the most recent first page.
            CacheManager.getInstance().put("certificate", list);
            mAdapter.clearData();
        }

        // A short page means the end was reached: with a page size of 10, a page of 7 rows turns
        // load-more off, while a full 10 keeps it on.
        if (list == null || list.size() < 10) {
            mListView.setCanLoadMore(false);
        } else {
            mListView.setCanLoadMore(true);
        }
        mAdapter.addAllData(list);
        mAdapter.notifyDataSetChanged();
    }

}
