/*
 * Shows a paged list of comments for the item id passed as the "id" extra, fetching 10 comments
 * per page through APIClient.commentList. Pull-to-refresh requests page 1, and load-more requests
 * the page after mPage, which moves only when a page is actually shown. Every request passes any
 * earlier pending handler to HttpHanderUtil.cancel, so mHttpHandler tracks the one current
 * request. After a comment is written in WriteCommentAct, the first page is reloaded and this
 * activity's result is set to RESULT_OK.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.ixdavan.lib.view.annotation.event.OnClick;
import com.pelrenia.originalitytreasure.widget.PullRefreshListView;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.Comment;
import com.pelrenia.originalitytreasure.ui.adapter.CommentAdapter;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;

import java.lang.reflect.Type;
import java.util.List;

public class CommentListAct extends BaseActivity {

    /**
     * This is the request code for WriteCommentAct, and it is the only one onActivityResult acts
     * on.
     */
    private static final int REQUEST_CODE_RESULT = 0;
    @ViewInject(R.id.list_view_comment)
    private PullRefreshListView mListView;
    private AsyncHttpResponseHandler mHttpHandler;
    /**
     * mPage is the last page number shown. It is set only in updateUI, so a failed load-more asks
     * for the same next page again.
     */
    private int mPage;
    private CommentAdapter mAdapter;
    private String cid;

    public static Intent newIntent(Context context, String id) {
        Intent intent = new Intent(context, CommentListAct.class);
        intent.putExtra("id", id);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initHeader("评论");
        mAdapter = new CommentAdapter(this);
        mListView.setAdapter(mAdapter);
        cid = getIntent().getStringExtra("id");

        mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {

            @Override
            public void onListViewRefresh() {

                // Each load is gated on connectivity; when offline only a toast is shown and no
                // request is made.
                if (!HttpStateUtil.isConnect(getApplicationContext())) {
                    showToast("网络未连接！");
                } else {
                    loadData(cid, 1);
                }
            }

            @Override
            public void onListViewLoadMore() {

                if (!HttpStateUtil.isConnect(getApplicationContext())) {
                    showToast("网络未连接！");
                } else {
                    // For example, after page 2 is shown, load-more requests page 3.
                    loadData(cid, mPage + 1);
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {


            }
        });

        mListView.setCanRefresh(true);
        // If the device is offline at start, no load is triggered here and the list stays empty.
        if (!HttpStateUtil.isConnect(getApplicationContext())) {
            showToast("网络未连接！");
        } else {
            mListView.triggerRefresh(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Page 1 is reloaded so the new comment appears. Setting RESULT_OK lets this activity's
        // own caller see that comments changed once this screen closes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_RESULT: // 写评论返回
                    loadData(cid, 1);
                    setResult(RESULT_OK);
                    break;
                default:
                    break;
            }
        }
    }

    @OnClick(R.id.write_comment)
    public void action(View v) {
        // Only the write_comment view is bound to this handler.
        switch (v.getId()) {
            case R.id.write_comment:
                startActivityForResult(WriteCommentAct.newIntent(CommentListAct.this, cid), REQUEST_CODE_RESULT);
                break;
            default:
                break;
        }
    }

    @Override
    public int getContentViewResId() {
        return R.layout.act_list_comment;
    }

    private void loadData(String cid, int page) {

        // The page size of 10 here must match the full-page threshold in updateUI, or load-more
        // would switch off too early or too late.
        APIClient.commentList(cid, page, 10, new AsyncHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
                // Any previous pending handler is passed to HttpHanderUtil.cancel before this one
                // is recorded as current, so a refresh supersedes a pending load-more.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                BaseResponse<List<Comment>> response = null;

                try {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass captures the full generic type, so Gson
                    // builds a List<Comment> inside the response rather than untyped maps.
                    Type type = new TypeToken<BaseResponse<List<Comment>>>() {
                    }.getType();
                    response = (BaseResponse<List<Comment>>) NBSGsonInstrumentation.fromJson(gson, content, type);
                    // A parse or check failure shows the data-format toast and returns before any
                    // list or page state changes.
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.data_format_error);
                    return;
                }

                if (response.isSuccess()) {
                    updateUI(response.getData(), page);

                } else if (response.getStatus() == 1010) {
                    if (page == 1) {
                        mAdapter.clearData();
                        mAdapter.notifyDataSetChanged();
                    }

                    mListView.setCanLoadMore(false);

                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    // A login-required status opens LoginAct without finishing this screen.
                    startActivity(LoginAct.newIntent(CommentListAct.this));
                } else {
                    showToast(StatusMsg.getStatusMsg(response.getStatus(),
                            response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                LogUtils.d(content);
                showToast(R.string.load_server_failure);
            }

            @Override
            public void onFinish() {
                // Both indicators are ended whichever kind of load ran, and the cleared handler
                // means no request is pending.
                mHttpHandler = null;
                mListView.onRefreshComplete(null);
                mListView.onLoadMoreComplete();
            }
        });

    }

    private void updateUI(List<Comment> data, int page) {
        mPage = page;
        // Page 1 replaces the list, while later pages append to it.
        if (page == 1) {
            mAdapter.clearData();
        }

        // Only a full page keeps load-more on. For example, 10 items keeps it enabled, while 7
        // items or null data on page 3 disables it.
        if (data == null || data.size() < 10) {
            mListView.setCanLoadMore(false);
        } else {
            mListView.setCanLoadMore(true);
        }

        mAdapter.addAllData(data);
        mAdapter.notifyDataSetChanged();
    }


}
