/*
 * Lists the user's order messages in a pull-to-refresh list that loads page by page, and lets the
 * user open, mark or delete them. Every list request passes the type system value "2". loadData
 * sends each page to updateUI, which replaces the adapter's rows on page 1 and appends rows on
 * later pages. The flag field switches between view mode, where a tap opens the related order
 * screen, and multi-select mode, where taps toggle checkboxes and fill two parallel selection
 * lists. Delete, state-change and mark-all requests set RESULT_OK and trigger a list refresh when
 * the server accepts them.
 */
package com.pelrenia.originalitytreasure.ui.main.messages;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.OrderMessage;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.service.CopyrightOrderDetailsAct;
import com.pelrenia.originalitytreasure.ui.service.PatentOrderDetailsAct;
import com.pelrenia.originalitytreasure.ui.service.ToTestifyOrderDetailsAct;
import com.pelrenia.originalitytreasure.ui.service.TrademarkOrderDetailsAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.originalitytreasure.widget.PullRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the delete and state buttons, which setView registers with this
 * activity.
 */
public class MessagesOrderAct extends BaseActivity implements View.OnClickListener {

    /**
     * Request code checked in onActivityResult; a RESULT_OK reply with this code forces a list
     * refresh.
     */
    private static final int REQ_REFRESH = 0;
    private PullRefreshListView mListView;
    private OrderListAdapter mAdapter;
    private DefaultView mDefaultView;
    private HeaderView mHeaderView;
    private RelativeLayout mOperationLayout;
    private Button deleteMsgBtn, setStateBtn;
    /**
     * Kept in step with selectedItem by addSelectedItem and cleared together with it by setHeader;
     * this list feeds the delete request with every checked id.
     */
    private List<String> selectedIds;//要删除的消息的id集合
    /**
     * Lets getSelectMsgId keep only the checked messages whose state is "2", which selectedIds
     * alone cannot tell.
     */
    private List<OrderMessage> selectedItem;//选中的item的集合
    /**
     * Set to 0 by setHeader and to 1 by setEditModeHeader, and passed to the adapter with setFlag
     * each time so rows match the mode.
     */
    private int flag;//点击行为标志，0为查看，1为删除
    /**
     * Last page that loaded rows; updateUI sets it only when a reply reports a positive total, and
     * load-more asks for mPage + 1.
     */
    private int mPage;
    /**
     * Changed only in updateUI, from the reply total; the multi-select header action enters edit
     * mode only while this is above zero.
     */
    private int messageCount;//消息数量

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, MessagesOrderAct.class);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_messages_order;
    }

    @Override
    protected void initData() {
        // initData must run before findViews, because setHeader clears these lists and calls the
        // adapter.
        selectedIds = new ArrayList<>();
        selectedItem = new ArrayList<>();
        mAdapter = new OrderListAdapter(this);
    }

    @Override
    protected void findViews() {
        mHeaderView = (HeaderView) findViewById(R.id.header);
        setStateBtn = (Button) findViewById(R.id.btn_modify_state);
        mDefaultView = (DefaultView) findViewById(R.id.default_view);
        deleteMsgBtn = (Button) findViewById(R.id.btn_order_message_delete);
        mListView = (PullRefreshListView) findViewById(R.id.lv_pull_refresh);
        mOperationLayout = (RelativeLayout) findViewById(R.id.rl_multi_options);
        // setHeader uses the buttons, layout and header view looked up above, so it must come
        // after them.
        setHeader();
        setView();
    }

    @Override
    protected void showContent() {
        // First load asks for page 1; the retry tap and pull refresh make the same call.
        loadData(1, "2");
    }

    private void setView() {
        deleteMsgBtn.setOnClickListener(this);
        setStateBtn.setOnClickListener(this);
        mListView.setAdapter(mAdapter);
        mDefaultView.setHidenOtherView(mListView);
        mListView.setCanRefresh(true);
        mDefaultView.setStatus(DefaultView.Status.loading);
        // Tapping the default view after an error or empty result shows the loading state again
        // and reloads page 1.
        mDefaultView.setListener(new DefaultView.OnTapListener() {
            @Override
            public void onTapAction() {
                mDefaultView.setStatus(DefaultView.Status.loading);
                loadData(1, "2");
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrderMessage orderMessage = null;
                // Position 0 is not an adapter row, so list position p maps to adapter index p -
                // 1, and a tap on position 0 does nothing.
                if (position >= 1) {
                    orderMessage = (OrderMessage) mAdapter.getItem(position - 1);
                    if (orderMessage != null) {
                        if (flag == 0) {
                            // A message in state "2" is first sent to modifyState, which opens the
                            // detail screen only after the server accepts the change; any other
                            // state opens the detail screen at once.
                            if ("2".equals(orderMessage.getState())) {
                                modifyState(orderMessage, orderMessage.getId());
                            } else {
                                skipToBusinessDetail(orderMessage);
                            }
                        } else {
                            // In multi-select mode the row's own checkbox is toggled through its
                            // view holder, and its new checked state decides whether the message
                            // joins or leaves the selection.
                            BaseAdapter.ViewHolder holder = (BaseAdapter.ViewHolder) view.getTag();
                            CheckBox select = (CheckBox) holder.getView(R.id.cb_message_delete);
                            select.toggle();
                            addSelectedItem(orderMessage, select.isChecked());
                        }
                    }
                }
            }

        });
        // Pull refresh reloads page 1, which updateUI treats as a replace, while load-more asks
        // for the next page, which is appended.
        mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {

            @Override
            public void onListViewRefresh() {
                loadData(1, "2");

            }

            @Override
            public void onListViewLoadMore() {
                loadData(mPage + 1, "2");

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_order_message_delete:
                // Joins every checked id with commas and no trailing comma: ids "11" and "12" give
                // "11,12". With nothing checked the string is empty and no delete request is sent.
                StringBuffer ids = new StringBuffer();
                for(int i=0;i<selectedIds.size();i++) {
                    ids.append(selectedIds.get(i));
                    if(i!=selectedIds.size()-1){
                        ids.append(",");
                    }
                }
                if (!TextUtils.isEmpty(ids.toString())) {
                    deleteOrderMessages(ids.toString());
                }
                break;
            case R.id.btn_modify_state:
                // getSelectMsgId returns only the checked messages in state "2"; when there are
                // none, the button instead marks every message of type system "2".
                if (!TextUtils.isEmpty(getSelectMsgId())) {
                    modifyState(null, getSelectMsgId());
                } else {
                    //标记所有消息为已读
                    setAllMsgRead("2");
                }
                break;
        }
    }

    /**
     * Returns the screen to view mode: resets flag, empties both selection lists, hides the delete
     * button and operation bar and restores the mark-all label. It runs at start-up, on cancel,
     * and after each accepted batch request.
     */
    private void setHeader() {
        flag = 0;
        selectedItem.clear();
        selectedIds.clear();
        deleteMsgBtn.setVisibility(View.GONE);
        mOperationLayout.setVisibility(View.GONE);
        setStateBtn.setText(R.string.message_operation_read_all);
        mHeaderView.setTitle(getText(R.string.header_title_order_message));
        mHeaderView.setArrowBackListener(new BackListener());
        mHeaderView.setRightTVListener(R.string.common_operation_multi, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last successful load must have reported messages; otherwise the tap only
                // keeps the delete button hidden and edit mode is not entered.
                if (messageCount > 0) {
                    deleteMsgBtn.setVisibility(View.VISIBLE);
                    setEditModeHeader();
                } else {
                    deleteMsgBtn.setVisibility(View.GONE);
                }
            }
        });
        mAdapter.setFlag(0);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Switches to multi-select mode, shows the operation bar and puts a cancel action on the left
     * of the header. The adapter is given flag 1 and redrawn so its rows can change with the mode.
     */
    private void setEditModeHeader() {
        flag = 1;
        mOperationLayout.setVisibility(View.VISIBLE);
        mHeaderView.setLeftTextAndListener(R.string.common_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts back the delete button's normal colour, which addSelectedItem may have
                // changed, before setHeader clears the selection.
                deleteMsgBtn.setTextColor(getResources().getColor(R.color.main_bottom_tabs_text_normal));
                selectedIds.clear();
                selectedItem.clear();
                setHeader();
            }
        });
        mAdapter.setFlag(1);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Types "2" to "5" each open one of the four order detail screens with the message's business
     * id; any other type opens nothing.
     */
    private void skipToBusinessDetail(OrderMessage orderMessage) {
        if (orderMessage != null) {
            switch (orderMessage.getType()) {
                case "2":
                    startActivity(ToTestifyOrderDetailsAct.newIntent(this, orderMessage.getBusinessId()));
                    break;
                case "3":
                    startActivity(TrademarkOrderDetailsAct.newIntent(this, orderMessage.getBusinessId()));
                    break;
                case "4":
                    startActivity(PatentOrderDetailsAct.newIntent(this, orderMessage.getBusinessId()));
                    break;
                case "5":
                    startActivity(CopyrightOrderDetailsAct.newIntent(this, orderMessage.getBusinessId()));
                    break;

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply with REQ_REFRESH reloads the list; any other result is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_REFRESH:
                    mListView.triggerRefresh(true);
                    break;
            }
        }
    }

    /**
     * Checks connectivity first; when offline it shows a toast and the error state and sends
     * nothing. typesystem goes to the API unchanged.
     */
    private void loadData(int page, String typesystem) {
        if (!HttpStateUtil.isConnect(getApplicationContext())) {
            showToast(R.string.tip_net_no_collect);
            mDefaultView.setStatus(DefaultView.Status.error);
        } else {
            APIClient.getOrderMessage(page, typesystem, null,
                    new TextHttpResponseHandler() {

                        // This field shadows the activity's messageCount, so the assignment in
                        // onSuccess changes only this per-request copy, which onFinish reads; the
                        // activity field changes only in updateUI.
                        int messageCount = 0;
                        // Set only when a successful reply has been parsed.
                        boolean answered = false;

                        @Override
                        public void onFinish() {
                            // onFinish runs after onSuccess or onFailure. When a successful reply
                            // reports an empty total, the adapter is emptied and the no-data view
                            // is shown. After a failure, the list and the status set before stay.
                            mListView.onRefreshComplete(null);
                            mListView.onLoadMoreComplete();
                            mAdapter.notifyDataSetChanged();
                            if (messageCount > 0) {
                                mDefaultView.setStatus(DefaultView.Status.showData);
                            } else if (answered) {
                                mAdapter.clearData();
                                mAdapter.notifyDataSetChanged();
                                mDefaultView.setStatus(DefaultView.Status.nodata);
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, String content) {
                            BaseResponse<List<OrderMessage>> response = null;
                            try {
                                // A Gson parse error, or any exception from checkResponse, lands
                                // in the catch, which shows the error state and returns before
                                // answered is set, so onFinish leaves the list as it was.
                                response = new Gson().fromJson(content,
                                        new TypeToken<BaseResponse<List<OrderMessage>>>() {
                                        }.getType());
                                ResponseUtil.checkResponse(response);
                            } catch (Exception e) {
                                //解析json异常
                                mDefaultView.setStatus(DefaultView.Status.error);
                                showToast(R.string.tip_data_format_error);
                                return;
                            }
                            if (response.isSuccess()) {
                                answered = true;
                                // The total string goes through Util.String2Int; a positive total
                                // passes the page to updateUI, and zero or less shows the empty
                                // state.
                                messageCount = Util.String2Int(response.getTotal());
                                if (Util.String2Int(response.getTotal()) > 0) {
                                    mDefaultView.setStatus(DefaultView.Status.showData);
                                    updateUI(response, page);
                                } else {
                                    mDefaultView.setStatus(DefaultView.Status.nodata);
                                }
                            } else {
                                // A not-logged-in status opens the login screen; any other failure
                                // status shows the error state and a toast built from the status
                                // and the server's message.
                                if (StatusMsg.isNoLogin(response.getStatus())) {
                                    startActivity(LoginAct.newIntent(MessagesOrderAct.this));
                                } else {
                                    mDefaultView.setStatus(DefaultView.Status.error);
                                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            // A network failure logs the reply body and shows the error state;
                            // onFinish then keeps the rows already shown.
                            LogUtils.d(content);
                            mDefaultView.setStatus(DefaultView.Status.error);
                            showToast(R.string.tip_http_request_error);
                        }
                    });
        }
    }

    /**
     * Stores the total and the page, then replaces the rows on page 1 and appends them on any
     * later page. Load-more is allowed only when the page held 10 or more items: 10 items enable
     * it, while 7 items or a null list disable it.
     */
    private void updateUI(BaseResponse<List<OrderMessage>> response, int page) {
        messageCount = Util.String2Int(response.getTotal());
        List<OrderMessage> data = response.getData();
        mPage = page;
        if (page == 1 && mAdapter != null) {
            mAdapter.clearData();
        }
        mAdapter.addAllDataAndNotify(data);
        if (data != null && data.size() >= 10) {
            mListView.setCanLoadMore(true);
        } else {
            mListView.setCanLoadMore(false);
        }
    }

    /**
     * Sends the comma-joined ids to the delete API behind the loading view. When offline it shows
     * a toast and switches the default view to its error state.
     */
    private void deleteOrderMessages(String ids) {
        if (!HttpStateUtil.isConnect(getApplicationContext())) {
            showToast(R.string.tip_net_no_collect);
            mDefaultView.setStatus(DefaultView.Status.error);
        } else {
            APIClient.deleteMessage(ids, new TextHttpResponseHandler() {
                @Override
                protected void onPreExecute() {
                    showLoadingView();
                }

                @Override
                public void onFinish() {
                    // The loading view is hidden in onSuccess or onFailure and again here, so it
                    // closes whichever way the request ends.
                    hideLoadingView();
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    hideLoadingView();
                    StringResponse response = null;
                    try {
                        response = new Gson().fromJson(
                                content, new TypeToken<StringResponse>() {
                                }.getType());
                        ResponseUtil.checkResponse(response);
                    } catch (Exception e) {
                        LogUtils.w(e);
                        showToast(R.string.tip_data_format_error);
                        return;
                    }
                    if (response.isSuccess()) {
                        // RESULT_OK tells the screen that started this one that messages changed;
                        // setHeader leaves edit mode before the list reloads.
                        setResult(RESULT_OK);
                        setHeader();
                        mListView.triggerRefresh(true);
                    } else {
                        if (StatusMsg.isNoLogin(response.getStatus())) {
                            startActivity(LoginAct.newIntent(MessagesOrderAct.this));
                        } else {
                            showToast(StatusMsg.getStatusMsg(response.getStatus(),
                                    response.getMsg()));
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    hideLoadingView();
                    LogUtils.d(content);
                    showToast(R.string.tip_http_request_error);
                }
            });
        }
    }

    /**
     * A non-null orderMessage means a single tap in view mode, with its own id; null means the
     * state button, with the comma-joined ids from getSelectMsgId.
     */
    private void modifyState(final OrderMessage orderMessage,
                             String messageIds) {
        if (!HttpStateUtil.isConnect(getApplicationContext())) {
            showToast(R.string.tip_net_no_collect);
            mDefaultView.setStatus(DefaultView.Status.error);
        } else {
            APIClient.modifyMessageState(messageIds,
                    new TextHttpResponseHandler() {
                        @Override
                        protected void onPreExecute() {
                            showLoadingView();
                        }

                        @Override
                        public void onFinish() {
                            hideLoadingView();
                        }

                        @Override
                        public void onSuccess(int statusCode, String content) {
                            hideLoadingView();
                            StringResponse response = null;
                            try {
                                response = new Gson().fromJson(content,
                                        new TypeToken<StringResponse>() {
                                        }.getType());
                                ResponseUtil.checkResponse(response);
                            } catch (Exception e) {
                                LogUtils.w(e);
                                showToast(R.string.tip_data_format_error);
                                return;
                            }
                            if (response.isSuccess()) {
                                setResult(RESULT_OK);
                                // 点击查看业务详情
                                if (orderMessage != null) {
                                    mListView.triggerRefresh(true);
                                    skipToBusinessDetail(orderMessage);
                                } else {
                                    mListView.triggerRefresh(true);
                                    setHeader();
                                }
                            } else {
                                if (StatusMsg.isNoLogin(response.getStatus())) {
                                    startActivity(LoginAct.newIntent(MessagesOrderAct.this));
                                } else {
                                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            hideLoadingView();
                            showToast(R.string.tip_http_request_error);
                        }
                    });
        }
    }

    /**
     * Marks every message of the given type system in one request. Unlike the other requests, when
     * offline it only shows the toast and leaves the default view's status alone.
     */
    private void setAllMsgRead(String typeSys) {
        if (!HttpStateUtil.isConnect(getApplicationContext())) {
            showToast(R.string.tip_net_no_collect);
        } else {
            APIClient.setAllMsgRead(typeSys,
                    new TextHttpResponseHandler() {
                        @Override
                        protected void onPreExecute() {
                            showLoadingView();
                        }

                        @Override
                        public void onFinish() {
                            hideLoadingView();
                        }

                        @Override
                        public void onSuccess(int statusCode, String content) {
                            hideLoadingView();
                            StringResponse response = null;
                            try {
                                response = new Gson().fromJson(content,
                                        new TypeToken<StringResponse>() {
                                        }.getType());
                                ResponseUtil.checkResponse(response);
                            } catch (Exception e) {
                                LogUtils.w(e);
                                showToast(R.string.tip_data_format_error);
                                return;
                            }
                            if (response.isSuccess()) {
                                setResult(RESULT_OK);
                                // 标记所有已读
                                setHeader();
                                mListView.triggerRefresh(true);
                            } else {
                                if (StatusMsg.isNoLogin(response.getStatus())) {
                                    startActivity(LoginAct.newIntent(MessagesOrderAct.this));
                                } else {
                                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            hideLoadingView();
                            LogUtils.d(content);
                            showToast(R.string.tip_http_request_error);
                        }
                    });
        }
    }

    /**
     * Adds a checked message to both selection lists, or removes an unchecked one whose id is
     * present, removing the first equal id and the equal item. It then updates both buttons and
     * passes selectedIds to the adapter.
     */
    private void addSelectedItem(OrderMessage orderMessage, Boolean isChecked) {
        if (orderMessage != null) {
            if (isChecked) {
                selectedIds.add(orderMessage.getId());
                selectedItem.add(orderMessage);
            } else {
                if (selectedIds.contains(orderMessage.getId())) {
                    selectedIds.remove(orderMessage.getId());
                    selectedItem.remove(orderMessage);
                }
            }
            // Both buttons follow getSelectMsgId: any checked message in state "2" gives the
            // mark-some label and the my_orders_item_info colour on delete; otherwise the mark-all
            // label and the normal colour come back.
            if (!TextUtils.isEmpty(getSelectMsgId())) {
                setStateBtn.setText(R.string.message_operation_read_some);
                deleteMsgBtn.setTextColor(getResources().getColor(R.color.my_orders_item_info));
            } else {
                setStateBtn.setText(R.string.message_operation_read_all);
                deleteMsgBtn.setTextColor(getResources().getColor(R.color.main_bottom_tabs_text_normal));
            }
            mAdapter.setSelectedIds(selectedIds);
        }

    }

    /**
     * Builds a comma-separated list of the ids of checked messages in state "2" and skips null
     * entries. Example: checked ids a (state "2"), b (state "1") and c (state "2") build "a,c,",
     * and the trailing comma is then cut to give "a,c".
     */
    private String getSelectMsgId() {
        String messageIds;
        StringBuffer ids = new StringBuffer();
        for (int i = 0; i < selectedItem.size(); i++) {
            OrderMessage orderMessage = selectedItem.get(i);
            if (orderMessage != null) {
                if ("2".equals(orderMessage.getState())) {
                    ids.append(orderMessage.getId());
                    ids.append(",");
                }
            }
        }
        messageIds = ids.toString();
        // Each append adds a comma, so any non-empty result ends with one and loses it here; an
        // empty buffer gives an empty string.
        if (!TextUtils.isEmpty(messageIds) && messageIds.contains(",")) {
            messageIds = messageIds.substring(0, messageIds.length() - 1);
        } else {
            messageIds = "";
        }
        return messageIds;
    }
}
