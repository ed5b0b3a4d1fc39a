/*
 * Shows the user's receipt records as a list loaded from the server in pages of ten, with
 * pull-to-refresh reloading page 1 and load-more asking for the page after the last one that
 * loaded. onCreate attaches the adapter and the refresh listener, then triggers a refresh. Each
 * request goes through loadData, whose handler cancels any request still tracked in mHttpHandler,
 * takes its place, and clears it in onFinish. onDestroy cancels whatever request is still running.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.ixdavan.lib.util.ListUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.pelrenia.originalitytreasure.widget.PullRefreshListView;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.ReceiptInfo;
import com.pelrenia.originalitytreasure.ui.adapter.ReceiptInfoAdapter;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;

import java.lang.reflect.Type;
import java.util.List;

public class ReceiptInfoAct extends BaseActivity {

    @ViewInject(R.id.receipt_list_view)
    private PullRefreshListView mListView;
    private ReceiptInfoAdapter mAdapter;
    /**
     * Number of the last page that loaded successfully. It is set only on success, so a failed
     * load-more asks for the same page again next time.
     */
    private int mPage;
    /**
     * The request currently in flight, or null. It is kept so that a newer request or onDestroy
     * can cancel it.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, ReceiptInfoAct.class);
        return intent;
    }

    @Override
    public int getContentViewResId() {
        return R.layout.act_receipt;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHeader(R.string.receipt);
        mAdapter = new ReceiptInfoAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
            @Override
            public void onListViewRefresh() {
                loadData(1);
            }

            @Override
            public void onListViewLoadMore() {
                loadData(mPage + 1);
            }
        });
        mListView.setCanRefresh(true);
        mListView.triggerRefresh(true);

    }

    /**
     * start is a 1-based page number. The page size of 10 passed here is the same 10 that decides
     * below whether more pages exist.
     */
    private void loadData(final int start) {
        APIClient.receipt(start, 10,
                new AsyncHttpResponseHandler() {

                    @Override
                    protected void onPreExecute() {
                        // Cancels the request still being tracked before tracking this one, so a
                        // refresh started during a load-more replaces it rather than running
                        // beside it.
                        HttpHanderUtil.cancel(mHttpHandler);
                        mHttpHandler = this;
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        LogUtils.d(content);
                        BaseResponse<List<ReceiptInfo>> response;
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<BaseResponse<List<ReceiptInfo>>>() {
                            }.getType();
                            response = gson.fromJson(content, type);
                            // A parse error or a failed check both land in the catch, which shows
                            // a format error and leaves the list unchanged.
                            ResponseUtil.checkResponse(response);
                        } catch (Exception e) {
                            LogUtils.w(e);
                            showToast(R.string.data_format_error);
                            return;
                        }
                        if (response.isSuccess()) {
                            // The page counter moves forward only here, after a successful
                            // response.
                            mPage = start;
                            if (start == 1) {
                                // Page 1 replaces the list instead of appending to it.
                                mAdapter.clearData();
                            }
                            mAdapter.addAllDataAndNorify(response.getData());
                            // A short page ends paging. For example, 7 items turn load-more off.
                            // Exactly 10 keep it on, and if that was the last page, the next
                            // request returns nothing and turns it off then.
                            if (ListUtil.isEmpty(response.getData())
                                    || response.getData().size() < 10) {
                                mListView.setCanLoadMore(false);
                            } else {
                                mListView.setCanLoadMore(true);
                            }
                        } else if (StatusMsg.isNoLogin(response.getStatus())) {
                            // A not-logged-in status opens the login screen instead of showing an
                            // error.
                            startActivity(LoginAct.newIntent(ReceiptInfoAct.this));
                        } else {
                            showToast(StatusMsg.getStatusMsg(
                                    response.getStatus(), response.getMsg()));
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        LogUtils.d(content);
                        showToast(R.string.load_server_failure);
                    }

                    @Override
                    public void onFinish() {
                        // Runs after both success and failure. It clears the tracked handler and
                        // stops both the refresh and the load-more indicators, whichever one
                        // started the request.
                        mHttpHandler = null;
                        mListView.onRefreshComplete(null);
                        mListView.onLoadMoreComplete();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler=null;
    }
}
