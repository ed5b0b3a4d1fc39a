package com.pelrenia.originalitytreasure.ui.main.messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.OrderMessage;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.originalitytreasure.widget.PullRefreshListView;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 临时消息
 */
public class MessagesStubAct extends BaseActivity {

    private HeaderView mHeaderView;
    private DefaultView mDefaultView;
    private PullRefreshListView mListView;
    private StubListAdapter mAdapter;

    /**
     * Last page successfully shown. It is set only in updateUI, so a failed load-more asks for the
     * same page again next time.
     */
    private int mPage;

    /**
     * The one request this screen tracks. Each new request cancels whatever is held here, and
     * onDestroy cancels it too.
     */
    private TextHttpResponseHandler mHttpHandler;

    public static Intent newIntent(Context context) {
        return new Intent(context, MessagesStubAct.class);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_message_stub;
    }

    @Override
    protected void initData() {
        mAdapter = new StubListAdapter(this);
    }

    @Override
    protected void findViews() {
        mHeaderView = (HeaderView) findViewById(R.id.header);
        mDefaultView = (DefaultView) findViewById(R.id.default_view);
        mListView = (PullRefreshListView) findViewById(R.id.lv_pull_refresh);
        setHeader();
        setView();
    }

    @Override
    protected void showContent() {
        // do nothing
    }

    private void setView() {

        mListView.setAdapter(mAdapter);

        mDefaultView.setHidenOtherView(mListView);
        mListView.setCanRefresh(true);

        mDefaultView.setStatus(DefaultView.Status.loading);
        mDefaultView.setListener(new DefaultView.OnTapListener() {
            @Override
            public void onTapAction() {
                // Taps during a load are ignored, so a second request is not started on top of the
                // first.
                if (DefaultView.Status.loading != mDefaultView.getStatus()) {
                    mDefaultView.setStatus(DefaultView.Status.loading);
                    // A retry always starts again from page 1, with the same type code "4" used by
                    // every load on this screen.
                    loadData(1, "4");
                }
            }
        });

        mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
            @Override
            public void onListViewRefresh() {

                loadData(1, "4");
            }

            @Override
            public void onListViewLoadMore() {
                // Asks for the page after the last one shown. A failed load-more leaves mPage
                // unchanged.
                loadData(mPage + 1, "4");
            }
        });

        // The first load runs as soon as the views are wired, with the status already on loading.
        loadData(1, "4");
    }


    private void setHeader() {
        // 临时消息
        mHeaderView.setTitle(getText(R.string.header_title_stub_message));
        mHeaderView.setArrowBackListener(new BackListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {

                case 0:

                    // A RESULT_OK for request code 0 makes the list refresh itself.
                    mListView.triggerRefresh(true);
                    break;

            }
        }
    }

    /**
     * 加载数据
     *
     * @param page       要加载的页数
     * @param systemCode 消息类型
     */
    private void loadData(final int page, String systemCode) {

        // With no connection no request is sent. The error status lets the user tap to retry.
        if (!HttpStateUtil.isConnect(MessagesStubAct.this)) {

            showToast(R.string.tip_net_no_collect);
            mDefaultView.setStatus(DefaultView.Status.error);

        } else {

            APIClient.getOrderMessage(page, systemCode, null, new TextHttpResponseHandler() {

                // Holds the parsed total from a successful response. onFinish uses it to choose
                // between the data and no-data states.
                int messageCount = 0;

                @Override
                protected void onPreExecute() {

                    // Any request still tracked is handed to cancel before this one is recorded,
                    // so only the latest load stays tracked.
                    HttpHanderUtil.cancel(mHttpHandler);
                    mHttpHandler = this;

                }

                @Override
                public void onFinish() {

                    // Clear the reference so onDestroy has nothing left to cancel for this
                    // request.
                    mHttpHandler = null;

                    // Both indicators are reset, since one handler serves refresh and load-more
                    // alike.
                    mListView.onRefreshComplete(null);
                    mListView.onLoadMoreComplete();
                    mAdapter.notifyDataSetChanged();

                    if (messageCount > 0) {

                        mDefaultView.setStatus(DefaultView.Status.showData);

                    } else {

                        // With no messages, stale rows are dropped so the adapter matches the
                        // no-data status.
                        mAdapter.clearData();
                        mAdapter.notifyDataSetChanged();
                        mDefaultView.setStatus(DefaultView.Status.nodata);
                    }

                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    BaseResponse<List<OrderMessage>> response;
                    try {

                        Type type = new TypeToken<BaseResponse<List<OrderMessage>>>() {
                        }.getType();
                        // The TypeToken keeps the generic List<OrderMessage> element type for
                        // Gson. A plain class literal would lose it to erasure.
                        response = new Gson().fromJson(content, type);

                        // Anything thrown while parsing or checking goes to the catch below and
                        // ends this callback.
                        ResponseUtil.checkResponse(response);

                    } catch (Exception e) {
                        mDefaultView.setStatus(DefaultView.Status.error);
                        showToast(R.string.tip_data_format_error);
                        return;
                    }

                    if (response.isSuccess()) {

                        // The total comes back as a string and is converted before it is compared.
                        messageCount = Util.String2Int(response.getTotal());
                        if (Util.String2Int(response.getTotal()) > 0) {
                            mDefaultView.setStatus(DefaultView.Status.showData);
                            updateUI(response, page);

                            /* 获取需要改变状态的消息 */

                            String modifyStateIds = getModifyIds(response.getData());

                            // Only messages in state "2" on this page are sent on. A null result
                            // means there are none.
                            if (!TextUtils.isEmpty(modifyStateIds)) {

                                modifyState(modifyStateIds);
                            }
                        } else {

                            mDefaultView.setStatus(DefaultView.Status.nodata);

                        }

                    } else {

                        // A not-logged-in status opens the login screen instead of showing an
                        // error.
                        if (StatusMsg.isNoLogin(response.getStatus())) {

                            startActivity(LoginAct.newIntent(MessagesStubAct.this));

                        } else {

                            mDefaultView.setStatus(DefaultView.Status.error);
                            showToast(StatusMsg.getStatusMsg(response.getStatus(),
                                    response.getMsg()));
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    LogUtils.d(content);
                    mDefaultView.setStatus(DefaultView.Status.error);
                    showToast(R.string.tip_data_format_error);
                }

            });
        }

    }

    /**
     * 更新UI
     */
    private void updateUI(BaseResponse<List<OrderMessage>> response, int page) {
        List<OrderMessage> list = response.getData();
        // Record the page first, so load-more continues from here.
        mPage = page;
        // Page 1 replaces the rows, and later pages append.
        if (page == 1) {
            if (mAdapter != null) {
                mAdapter.clearData();
            }
        }
        mAdapter.addAllDataAndNotify(list);

        // Pages hold up to 10 rows. 10 rows keep load-more on, and 7 turn it off. A last page of
        // exactly 10 needs one more, empty request before it stops.
        if (list == null || list.size() < 10) {

            mListView.setCanLoadMore(false);

        } else {
            mListView.setCanLoadMore(true);
        }
    }

    /**
     * 变更消息的阅读状态
     */
    private void modifyState(String ids) {

        if (!HttpStateUtil.isConnect(getApplicationContext())) {
            showToast(R.string.tip_net_no_collect);
        } else {

            APIClient.modifyMessageState(ids, new TextHttpResponseHandler() {
                @Override
                protected void onPreExecute() {

                    HttpHanderUtil.cancel(mHttpHandler);
                    mHttpHandler = this;

                }

                @Override
                public void onFinish() {

                    mHttpHandler = null;

                }

                @Override
                public void onSuccess(int statusCode, String content) {

                    StringResponse response;
                    try {

                        Type type = new TypeToken<StringResponse>() {
                        }.getType();
                        response = new Gson().fromJson(content, type);

                        ResponseUtil.checkResponse(response);

                    } catch (Exception e) {
                        LogUtils.w(e);

                        showToast(R.string.tip_data_format_error);
                        return;
                    }

                    if (response.isSuccess()) {

                        // Tells the caller that message state changed.
                        setResult(Activity.RESULT_OK);

                    } else {
                        if (StatusMsg.isNoLogin(response.getStatus())) {
                            startActivity(LoginAct.newIntent(MessagesStubAct.this));
                        } else {
                            showToast(StatusMsg.getStatusMsg(response.getStatus(),
                                    response.getMsg()));

                        }

                    }

                }

                @Override
                public void onFailure(Throwable error, String content) {
                    LogUtils.d(content);
                    showToast(R.string.tip_http_request_error);
                }

            });
        }

    }

    /**
     * 提取未读消息id
     */
    private String getModifyIds(List<OrderMessage> data) {

        // Returns the ids of state "2" messages joined by commas. Returns null when the list is
        // null, empty or has no match.
        String ids = null;

        if (data != null && data.size() >= 1) {
            StringBuffer modifyIds = new StringBuffer();
            for (int i = 0; i < data.size(); i++) {
                OrderMessage orderMessage = data.get(i);
                if ("2".equals(orderMessage.getState())) {
                    modifyIds.append(orderMessage.getId());
                    modifyIds.append(",");

                }
            }
            if (!TextUtils.isEmpty(modifyIds)) {
                // Drop the trailing comma: ids 7 and 9 build "7,9," and return "7,9".
                ids = modifyIds.toString().substring(0, modifyIds.toString().length() - 1);
            }

            return ids;

        } else {

            return null;

        }


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any request still tracked is handed to cancel as the screen goes away.
        HttpHanderUtil.cancel(mHttpHandler);
    }
}
