/*
 * Shows a paged, pull-to-refresh list of messages fetched from the server, and lets the user
 * delete one with a long press. findViews wires up the header, the status view and the list, then
 * showContent loads page 1. loadData parses the JSON into a typed response, sets the DefaultView
 * status, and hands the rows to updateUI. updateUI fills the shared adapter, records the page,
 * toggles load-more, and sends the ids of state "2" rows to setMessageRead. A successful delete or
 * read update sets RESULT_OK for the caller, and any not-logged-in status opens the login screen.
 */
package com.pelrenia.originalitytreasure.ui.main.messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.OrderMessage;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.AlertDialogUtil;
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
 * 系统消息
 */
public class MessagesSystemAct extends BaseActivity {

    private HeaderView headerView;
    private DefaultView defaultView;
    private PullRefreshListView mListView;

    private OrderListAdapter mAdapter;

    /**
     * Last page actually shown. Only updateUI changes it, so a failed load-more leaves it as it
     * was and the next load-more asks for the same page again.
     */
    private int page = 1;

    public static Intent newIntent(Context context) {
        return new Intent(context, MessagesSystemAct.class);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_message_system;
    }

    @Override
    protected void initData() {
        mAdapter = new OrderListAdapter(this);
    }

    @Override
    protected void findViews() {
        headerView = (HeaderView) findViewById(R.id.header);
        defaultView = (DefaultView) findViewById(R.id.default_view);
        mListView = (PullRefreshListView) findViewById(R.id.lv_pull_refresh);
        setHeaderView();
        setDefaultView();
        setmListView();
    }

    @Override
    protected void showContent() {
        loadData(1);
    }

    /**
     * 设置头部
     */
    private void setHeaderView() {
        headerView.setArrowBackListener(new BackListener());
        headerView.setTitle(R.string.system_message);
    }

    /**
     * 设置空白页
     */
    private void setDefaultView() {
        // Starts in loading because showContent sends the first request straight away.
        defaultView.setStatus(DefaultView.Status.loading);
        defaultView.setListener(new DefaultView.OnTapListener() {

            @Override
            public void onTapAction() {
                // Taps are ignored while a request is running, so repeated taps send no duplicate
                // loads. After an error or nodata status, a tap retries from page 1.
                if (defaultView.getStatus() != DefaultView.Status.loading) {
                    defaultView.setStatus(DefaultView.Status.loading);
                    loadData(1);
                }
            }
        });
    }

    /**
     * 设置消息列表
     */
    private void setmListView() {

        mListView.setCanRefresh(true);

        mListView.setAdapter(mAdapter);

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // List positions are one ahead of adapter indexes, so position 0 is skipped. For
                // example, a long press at position 3 picks adapter item 2.
                if (position >= 1) {

                    final OrderMessage item = mAdapter
                            .getItem(position - 1);

                    // Only rows with an id can be deleted, since the id is what deleteMessage
                    // sends.
                    if (item != null && !TextUtils.isEmpty(item.getId())) {

                        AlertDialogUtil.optionDialog(MessagesSystemAct.this,
                                item.getContent(),
                                R.string.common_delete,
                                new AlertDialogUtil.AlertListener() {
                                    @Override
                                    public void onSuccess(String result) {
                                        deleteMessage(item.getId());
                                    }
                                });

                        // Returning true consumes the long press. Rows without an id, and position
                        // 0, fall through to return false.
                        return true;
                    }


                }

                return false;
            }
        });

        mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {


            @Override
            public void onListViewRefresh() {

                loadData(1);
            }

            @Override
            public void onListViewLoadMore() {
                // Asks for the page after the last one shown. For example, once pages 1 and 2 are
                // loaded, page is 2, so this requests 3.
                loadData(page + 1);
            }
        });

    }

    /**
     * 加载数据
     *
     * @param page 要加载的页数
     */
    private void loadData(final int page) {
        // When offline, no request is sent; the user gets a toast and the error status instead.
        if (!HttpStateUtil.isConnect(getApplicationContext())) {
            showToast(R.string.tip_net_no_collect);
            defaultView.setStatus(DefaultView.Status.error);
        } else {

            APIClient.getOrderMessage(page, "1", null, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {

                    BaseResponse<List<OrderMessage>> response;

                    try {
                        Type type = new TypeToken<BaseResponse<List<OrderMessage>>>() {
                        }.getType();
                        response = new Gson().fromJson(content, type);
                        // checkResponse runs inside the try, so anything it throws is reported
                        // like a parse failure. The return keeps an unassigned response from ever
                        // being used.
                        ResponseUtil.checkResponse(response);

                    } catch (Exception e) {

                        defaultView.setStatus(DefaultView.Status.error);
                        showToast(R.string.tip_data_format_error);
                        return;
                    }

                    if (response.isSuccess()) {
                        List<OrderMessage> list = response.getData();
                        // Rows are shown only when the server's total, converted from a string, is
                        // above zero. Otherwise the nodata status is set and the adapter is left
                        // untouched.
                        if (Util.String2Int(response.getTotal()) > 0) {

                            defaultView.setStatus(DefaultView.Status.showData);
                            updateUI(list, page);
                        } else {

                            defaultView.setStatus(DefaultView.Status.nodata);

                        }


                    } else {

                        // On a not-logged-in status, the login screen opens and the status view is
                        // not changed, so a first load stays in loading.
                        if (StatusMsg.isNoLogin(response.getStatus())) {
                            startActivity(LoginAct.newIntent(MessagesSystemAct.this));
                        } else {
                            defaultView.setStatus(DefaultView.Status.error);
                            showToast(StatusMsg.getStatusMsg(response.getStatus(),
                                    response.getMsg()));
                        }

                    }

                }

                @Override
                public void onFailure(Throwable throwable, String s) {
                    defaultView.setStatus(DefaultView.Status.error);
                    showToast(R.string.tip_http_request_error);
                }

                @Override
                public void onFinish() {
                    // onFinish runs after both success and failure, so it closes both the refresh
                    // and the load-more indicators whichever one started the request.
                    mListView.onRefreshComplete(null);
                    mListView.onLoadMoreComplete();
                }
            });

        }
    }

    /**
     * 删除消息
     */
    private void deleteMessage(String messageId) {
        // An offline delete puts the whole page into the error status, not just the dialog.
        if (!HttpStateUtil.isConnect(getApplicationContext())) {
            showToast(R.string.tip_net_no_collect);
            defaultView.setStatus(DefaultView.Status.error);
        } else {

            APIClient.deleteMessage(messageId, new TextHttpResponseHandler() {
                @Override
                protected void onPreExecute() {
                    // The loading view shown here is hidden again in both onSuccess and onFailure.
                    showLoadingView();
                }

                @Override
                public void onSuccess(int statusCode, String content) {

                    hideLoadingView();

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

                        // RESULT_OK tells the launching screen that the messages changed.
                        // triggerRefresh(true) asks the list to start a refresh so the deleted row
                        // goes away.
                        setResult(Activity.RESULT_OK);
                        mListView.triggerRefresh(true);

                    } else {
                        if (StatusMsg.isNoLogin(response.getStatus())) {
                            startActivity(LoginAct.newIntent(MessagesSystemAct.this));
                        } else {
                            showToast(StatusMsg.getStatusMsg(response.getStatus(),
                                    response.getMsg()));
                        }

                    }


                }

                @Override
                public void onFailure(Throwable throwable, String s) {
                    hideLoadingView();
                    LogUtils.d(s);
                    showToast(R.string.tip_http_request_error);


                }

            });

        }

    }

    /**
     * 设置消息为已读
     *
     * @param messageId 需要已读
     */
    private void setMessageRead(final String messageId) {
        // Runs in the background with no connectivity check. Parse errors are only logged, network
        // failures are ignored, and the user sees nothing unless the session has expired.
        APIClient.modifyMessageState(messageId, new TextHttpResponseHandler() {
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
                    return;

                }


                if (response.isSuccess()) {

                    // Marks the result as changed so the caller can update its unread state.
                    setResult(Activity.RESULT_OK);

                } else {
                    if (StatusMsg.isNoLogin(response.getStatus())) {
                        startActivity(LoginAct.newIntent(MessagesSystemAct.this));
                    }

                }

            }

            @Override
            public void onFailure(Throwable throwable, String s) {

            }
        });
    }

    /**
     * 更新界面
     */
    private void updateUI(List<OrderMessage> data, int page) {

        // With null data or no adapter, page and the list are left as they were.
        if (data == null || mAdapter == null) {
            return;

        } else {

            // The page is recorded only after its data has arrived, which keeps load-more in step
            // with what is displayed.
            this.page = page;
            // Page 1 replaces the current rows; later pages are appended.
            if (page == 1) {
                mAdapter.clearData();
            }

            mAdapter.addAllDataAndNotify(data);

            // Fewer than 10 rows is treated as the last page. For example, 10 rows keep load-more
            // on, while 7 rows turn it off.
            if (data.size() < 10) {

                mListView.setCanLoadMore(false);

            } else {
                mListView.setCanLoadMore(true);
            }


            // Each loaded page sends at most one read request, covering only its own state "2"
            // rows.
            if (!TextUtils.isEmpty(selectedMessageId(data))) {
                setMessageRead(selectedMessageId(data));
            }

        }

    }


    /**
     * 获取需要更改为已读状态的消息id
     */
    private String selectedMessageId(List<OrderMessage> data) {
        String messageId = null;
        // Collects the ids of state "2" rows, each followed by a comma.
        StringBuffer readIds = new StringBuffer();

        if (data == null) {
            return null;

        } else {
            for (int i = 0; i < data.size(); i++) {
                OrderMessage orderMessage = data.get(i);

                if ("2".equals(orderMessage.getState())) {

                    readIds.append(orderMessage.getId());
                    readIds.append(",");
                }
            }

            messageId = readIds.toString();
            // Removes the trailing comma. For example, ids a and b build "a,b," and return "a,b".
            // With no state "2" rows the buffer stays empty, so "" is returned and the caller's
            // isEmpty check skips the request.
            if (messageId != null && messageId.contains(",")) {
                messageId = messageId.substring(0, messageId.length() - 1);
            }


        }
        return messageId;
    }

}
