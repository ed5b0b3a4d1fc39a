/*
 * Lists the user's receiver addresses page by page and lets a tapped address be bound to a
 * business record. showContent, pull-to-refresh and the error view's tap call loadData(1), while
 * load-more asks for pageId + 1; updateUI records the page that arrived and decides whether more
 * pages may exist. A tap picks one of four bind requests by businessType, or, for "totestify" with
 * no businessId, returns the address to the caller. Only one bind request runs at a time:
 * BindAddressHandler keeps itself in mHttpHandler, and onDestroy cancels whatever is still held
 * there.
 */
package com.pelrenia.originalitytreasure.ui.main.mine.address;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.ixdavan.lib.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.ReceiverBean;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.originalitytreasure.widget.PullRefreshListView;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 我的收件地址
 *
 */
public class ReceiversListAct extends BaseActivity implements AdapterView.OnItemClickListener {
    private PullRefreshListView mListView;
    private ReceiversListAdapter mAdapter;
    private DefaultView mDefaultView;
    /**
     * The bind request now in flight, or null; it is set in onPreExecute and cleared in onFinish.
     */
    private AsyncHttpResponseHandler mHttpHandler;
    /**
     * Last page that was loaded, set only after a successful response, so a failed load-more does
     * not advance it.
     */
    private int pageId;
    private TextView emptyTv;
    private String businessId;   //业务id
    private String businessType; //业务类型
    /**
     * businessType selects the bind call in onItemClick; an empty businessId matters only for
     * "totestify".
     */
    public static Intent newIntent(Context mContext, String businessId, String businessType){
        Intent intent = new Intent(mContext, ReceiversListAct.class);
        intent.putExtra("businessId", businessId);
        intent.putExtra("businessType", businessType);
        return intent;
    }
    @Override
    protected int getContentViewResId() {
        return R.layout.act_receiver_address;
    }

    @Override
    protected void initData() {
        mAdapter = new ReceiversListAdapter(this);
        if (getIntent()!=null){
            businessId = getIntent().getStringExtra("businessId");
            businessType = getIntent().getStringExtra("businessType");
        }
    }

    @Override
    protected void findViews() {
        emptyTv = (TextView) findViewById(R.id.tv_data_empty);
        mDefaultView = (DefaultView) findViewById(R.id.default_view);
        HeaderView headerView = (HeaderView) findViewById(R.id.header);
        mListView = (PullRefreshListView) findViewById(R.id.lv_receive_address);
        setListView();
        setDefaultView();
        setHeaderView(headerView);
    }

    private void setListView() {
        mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
            @Override
            public void onListViewRefresh() {
                // Refresh always restarts at page 1, which also makes updateUI clear the adapter.
                loadData(1);
            }

            @Override
            public void onListViewLoadMore() {
                // If pageId is 2, load-more asks for page 3.
                loadData(pageId + 1);
            }
        });
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);
        mListView.setCanRefresh(true);
    }

    private void setDefaultView() {
        // The default view hides the list while it shows loading or error states.
        mDefaultView.setHidenOtherView(mListView);
        mDefaultView.setListener(new DefaultView.OnTapListener() {
            @Override
            public void onTapAction() {
                // Ignores taps while a load is already running, so repeated taps do not queue
                // duplicate requests.
                if (mDefaultView.getStatus() != DefaultView.Status.loading) {
                    mDefaultView.setStatus(DefaultView.Status.loading);
                    loadData(1);
                }
            }
        });
        // Starts in loading; showContent then issues the first request.
        mDefaultView.setStatus(DefaultView.Status.loading);
    }

    private void setHeaderView(HeaderView headerView) {
        if (headerView != null) {
            headerView.setTitle(R.string.header_title_receive_address);
            headerView.setArrowBackListener(new BackListener());
        }
    }

    @Override
    protected void showContent() {
        loadData(1);
    }

    private void loadData(final int pageIndex) {
        APIClient.getReceivers(pageIndex, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String content) {
                BaseResponse<List<ReceiverBean>> response;
                try {
                    Gson g = new Gson();
                    Type type = new TypeToken<BaseResponse<List<ReceiverBean>>>() {
                    }.getType();
                    // The JSON is parsed into a list of ReceiverBean, and checkResponse runs on
                    // the parsed result; if parsing or that check throws, the screen shows the
                    // error state and the list is left untouched.
                    response = g.fromJson(content, type);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    mDefaultView.setStatus(DefaultView.Status.error);
                    return;
                }

                if (response.isSuccess()) {
                    mDefaultView.setStatus(DefaultView.Status.showData);
                    // The total arrives as a string and is converted first; a total of "0" shows
                    // the empty-data text while still showing the list area.
                    if (Util.String2Int(response.getTotal()) > 0) {
                        emptyTv.setVisibility(View.GONE);
                    } else {
                        emptyTv.setVisibility(View.VISIBLE);
                    }

                    updateUI(response.getData(), pageIndex);
                } else {
                    // The error state replaces the view only during the first load; if data is
                    // already showing, a failed refresh keeps the old list and just shows a toast.
                    if (mDefaultView.getStatus() == DefaultView.Status.loading) {
                        mDefaultView.setStatus(DefaultView.Status.error);
                    }
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure alike, so the pull-refresh and load-more
                // indicators are always reset.
                mListView.onRefreshComplete(null);
                mListView.onLoadMoreComplete();
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                LogUtils.d(s);
                mDefaultView.setStatus(DefaultView.Status.error);
                showToast(R.string.tip_http_request_error);
            }
        });
    }

    private void updateUI(List<ReceiverBean> list, int page) {
        // pageId changes only here, after data for that page has arrived.
        pageId = page;
        // Page 1 replaces the list, and later pages are appended.
        if (page == 1) {
            mAdapter.clearData();
        }
        // A page with fewer than 10 items is taken as the last one: 7 items on page 2 stops
        // further loading, while exactly 10 allows another request even if that next page turns
        // out empty.
        if (list == null || list.size() < 10) {
            mListView.setCanLoadMore(false);
        } else {
            mListView.setCanLoadMore(true);
        }
        mAdapter.addAllData(list);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 does not map to an address; position n maps to adapter item n - 1, so
        // position 3 reads item 2.
        if (position < 1) {
            return;
        }
        ReceiverBean data = (ReceiverBean) mAdapter.getItem(position - 1);
        if (data != null) {
            // Any businessType other than these four cases does nothing on tap.
            switch (businessType){
                //copyright: 版权, trademark: 商标, patent: 专利, totestify: 公证
                case "totestify":
                    // With no businessId the address is handed back through setResult under
                    // "receiver" instead of being sent to the server.
                    if (TextUtils.isEmpty(businessId)){
                        Intent intent = new Intent();
                        intent.putExtra("receiver", data);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }else{
                        submitCertificationAddress(data.getId());
                    }
                    break;
                case "trademark":
                    submitTrademarkAddress(data.getId());
                    break;
                case "copyright":
                    submitCopyrightAddress(data.getId());
                    break;
                case "patent":
                    submitPatentAddress(data.getId());
                    break;

            }
        }
    }

    /**
     * The four submit methods differ only in the API call; each sends the chosen address id with
     * businessId and shares BindAddressHandler's result handling.
     */
    private void submitTrademarkAddress(String addressId) {
        APIClient.submitTrademarkAddress(addressId, businessId, new BindAddressHandler());
    }

    private void submitCopyrightAddress(String addressId) {
        APIClient.submitCopyrightAddress(addressId, businessId, new BindAddressHandler());
    }

    private void submitPatentAddress(String addressId) {
        APIClient.submitPatentAddress(addressId, businessId, new BindAddressHandler());
    }

    private void submitCertificationAddress(String addressId) {
        APIClient.submitCertificationAddress(addressId, businessId, new BindAddressHandler());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request codes 1001 and 1002 the list refreshes unless the result intent carries
        // "result" set to false; a missing extra counts as true.
        if (Activity.RESULT_OK == resultCode){
            switch (requestCode){
                case 1001:
                case 1002:
                    if (data != null){
                        boolean result = data.getBooleanExtra("result", true);
                        if (result){
                            mListView.triggerRefresh(true);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Handles the response to a bind request: it shows and hides the loading view and closes the
     * screen with RESULT_OK when the bind succeeds.
     */
    private class BindAddressHandler extends TextHttpResponseHandler {

        @Override
        protected void onPreExecute() {
            // Cancels any earlier bind request before this one takes its place, so two taps in a
            // row leave only the latest request running.
            HttpHanderUtil.cancel(mHttpHandler);
            mHttpHandler = this;
            showLoadingView();
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            hideLoadingView();
            BaseResponse response;
            try {
                // A bad body shows a data-format toast and keeps the screen open.
                response = new Gson().fromJson(content, new TypeToken<BaseResponse>() {
                }.getType());
                ResponseUtil.checkResponse(response);
            } catch (Exception e) {
                LogUtils.w(e);
                showToast(R.string.tip_data_format_error);
                return;
            }

            if (response.isSuccess()) {
                // Finishing with RESULT_OK lets the caller know the address was bound.
                setResult(RESULT_OK);
                finish();
            } else if (StatusMsg.isNoLogin(response.getStatus())) {
                startActivity(LoginAct.newIntent(ReceiversListAct.this));
            } else {
                showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            hideLoadingView();
            showToast(R.string.tip_http_request_error);
            LogUtils.d(content);
        }

        @Override
        public void onFinish() {
            // Clears the reference so onDestroy does not cancel a request that has already
            // finished.
            mHttpHandler = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a bind request still running so its callbacks do not touch a destroyed activity.
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
    }
}
