/*
 * Lists the user's saved invoices page by page and lets one be picked for a business. newIntent
 * passes a business id and a business type. loadData fetches a page with APIClient.getInvoices,
 * and updateUI clears the adapter on page 1 and appends later pages, recording mPage for
 * load-more. Tapping a row either hands the chosen InvoiceBean back to the caller or, depending on
 * the business type, submits its name against businessId through one of four submit calls, all
 * sharing ResponseHandler. DefaultView shows loading, error or data, and a tap on it retries page
 * 1.
 */
package com.pelrenia.originalitytreasure.ui.main.mine.invoice;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.InvoiceBean;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.originalitytreasure.widget.PullRefreshListView;

import java.util.List;

public class InvoicesListAct extends BaseActivity {

    private DefaultView mDefaultView;
    private PullRefreshListView mListView;
    private InvoiceListAdapter mAdapter;
    private TextView emptyTv;

    public static Intent newIntent(Context context, String businessId, String businessType) {
        Intent intent = new Intent(context, InvoicesListAct.class);
        intent.putExtra("businessId", businessId);
        intent.putExtra("businessType", businessType);
        return intent;
    }

    /**
     * Number of the last page whose data reached updateUI. Load-more asks for mPage + 1.
     */
    private int mPage;
    /**
     * Both values come from the launching intent. businessType chooses what a row tap does, and an
     * empty businessId with type "totestify" returns the invoice instead of submitting it.
     */
    private String businessId;
    private String businessType;

    @Override
    protected int getContentViewResId() {
        return R.layout.act_my_invoices;
    }

    @Override
    protected void initData() {

        if (getIntent() != null) {
            businessId = getIntent().getStringExtra("businessId");
            businessType = getIntent().getStringExtra("businessType");
        }

        mAdapter = new InvoiceListAdapter(this);
    }

    @Override
    protected void findViews() {
        mDefaultView = (DefaultView) findViewById(R.id.default_view);
        HeaderView mHeaderView = (HeaderView) findViewById(R.id.header);

        mListView = (PullRefreshListView) findViewById(R.id.lv_pull_refresh);
        emptyTv = (TextView) findViewById(R.id.tv_data_empty);
        setListView();
        setDefaultView();
        setHeaderView(mHeaderView);
    }

    @Override
    protected void showContent() {
        // The first load always asks for page 1. Later pages are requested only through load-more.
        loadData(1);
    }

    private void setHeaderView(HeaderView headerView) {
        headerView.setTitle(R.string.header_title_invoices);
        headerView.setArrowBackListener(new BackListener());
    }

    private void setDefaultView() {
        mDefaultView.setListener(new DefaultView.OnTapListener() {
            @Override
            public void onTapAction() {
                // Taps are ignored while a load is already showing, so repeated taps do not start
                // extra page-1 requests.
                if (mDefaultView.getStatus() != DefaultView.Status.loading) {
                    mDefaultView.setStatus(DefaultView.Status.loading);
                    loadData(1);
                }
            }
        });
        mDefaultView.setHidenOtherView(mListView);
        mDefaultView.setStatus(DefaultView.Status.loading);
    }

    private void setListView() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Row positions are offset by one from adapter indices, and position 0 holds no
                // invoice. For example, tapping position 1 reads adapter item 0.
                if (position >= 1) {
                    InvoiceBean item = (InvoiceBean) mAdapter.getItem(position - 1);
                    if (item != null) {
                        // A business type matching none of the cases makes the tap do nothing.
                        switch (businessType) {
                            case "trademark":
                                submitTrademarkBill(item.getName());
                                break;
                            case "copyright":
                                submitCopyrightBill(item.getName());
                                break;
                            case "patent":
                                submitPatentBill(item.getName());
                                break;
                            case "totestify":
                                // without a business id the chosen invoice is handed back to the caller
                                if (TextUtils.isEmpty(businessId)) {
                                    Intent intent = new Intent();
                                    // The caller reads the chosen bean back under the "invoice"
                                    // key.
                                    intent.putExtra("invoice", item);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {
                                    submitCertificationBill(item.getName());
                                }
                                break;
                        }
                    }
                }
            }
        });

        mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
            @Override
            public void onListViewRefresh() {
                // Pull-to-refresh reloads from page 1, which updateUI treats as a full
                // replacement.
                loadData(1);
            }

            @Override
            public void onListViewLoadMore() {
                // Asks for the page after the last one loaded, for example page 3 after pages 1
                // and 2.
                loadData(mPage + 1);
            }
        });

        mListView.setAdapter(mAdapter);
        // Only refresh is switched on here. Load-more is switched on or off by updateUI from the
        // size of each page.
        mListView.setCanRefresh(true);
    }

    private void loadData(final int start) {

        // When offline, the toast and error state are shown, any refresh or load-more is ended,
        // and no request is made.
        if (!HttpStateUtil.isConnect(getApplicationContext())) {
            mDefaultView.setStatus(DefaultView.Status.error);
            mListView.onRefreshComplete(null);
            mListView.onLoadMoreComplete();
            showToast(R.string.tip_net_no_collect);
        } else {
            APIClient.getInvoices(start, new TextHttpResponseHandler() {
                @Override
                public void onFinish() {
                    // Ends both the refresh and load-more indicators, since either one may have
                    // started this request.
                    mListView.onRefreshComplete(null);
                    mListView.onLoadMoreComplete();
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    try {
                        Gson gson = new Gson();
                        BaseResponse<List<InvoiceBean>> response = gson
                                .fromJson(
                                        content,
                                        new TypeToken<BaseResponse<List<InvoiceBean>>>() {
                                        }.getType());
                        // checkResponse sits in the try, so any exception it throws leads to the
                        // error state and format toast below.
                        ResponseUtil.checkResponse(response);
                        if (response.isSuccess()) {
                            mDefaultView
                                    .setStatus(DefaultView.Status.showData);
                            // total arrives as a string and is converted by Util.String2Int. When
                            // it comes to 0 or less, the empty text is shown and rows already in
                            // the adapter are left as they were.
                            if (Util.String2Int(response.getTotal()) > 0) {
                                updateUI(response.getData(), start);
                                emptyTv.setVisibility(View.GONE);
                            } else {
                                emptyTv.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (StatusMsg.isNoLogin(response.getStatus())) {
                                // A not-logged-in status opens login without switching DefaultView
                                // to error.
                                startActivity(LoginAct.newIntent(InvoicesListAct.this));
                            } else {
                                mDefaultView.setStatus(DefaultView.Status.error);
                                showToast(StatusMsg.getStatusMsg(response.getStatus(),
                                        response.getMsg()));
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.w(e);
                        mDefaultView.setStatus(DefaultView.Status.error);
                        showToast(R.string.tip_data_format_error);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    mDefaultView.setStatus(DefaultView.Status.error);
                    showToast(R.string.tip_http_request_error);
                    LogUtils.d(content);
                }
            });
        }
    }

    private void updateUI(List<InvoiceBean> data, final int page) {
        // A null data list changes nothing, not even mPage.
        if (data != null) {
            mPage = page;
            // Page 1 clears existing rows first, so a refresh does not duplicate them, while later
            // pages append.
            if (page == 1) {
                mAdapter.clearData();
            }

            // A page of 15 or more rows counts as full, so another may follow. For example, 15
            // rows enables load-more, and 14 disables it as the last page.
            if (data != null && data.size() >= 15) {
                mListView.setCanLoadMore(true);
            } else {
                mListView.setCanLoadMore(false);
            }
            mAdapter.addAllDataAndNotify(data);
        }
    }

    private void submitTrademarkBill(String invoiceName) {
        // The four submit methods differ only in endpoint. Each sends businessId with the chosen
        // invoice name and uses a fresh ResponseHandler.
        APIClient.submitTrademarkBill(businessId, invoiceName, new ResponseHandler());
    }

    private void submitCopyrightBill(String invoiceName) {
        APIClient.submitCopyrightBill(businessId, invoiceName, new ResponseHandler());
    }

    private void submitPatentBill(String invoiceName) {
        APIClient.submitPatentBill(businessId, invoiceName, new ResponseHandler());
    }

    private void submitCertificationBill(String invoiceName) {
        APIClient.submitCertificationBill(businessId, invoiceName, new ResponseHandler());
    }

    /**
     * Shared result handling for the submit calls. It shows the loading view when the request
     * starts and hides it on success or failure before reacting.
     */
    private class ResponseHandler extends TextHttpResponseHandler {

        @Override
        protected void onPreExecute() {
            showLoadingView();
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            hideLoadingView();
            BaseResponse response;
            try {
                Gson gson = new Gson();
                // Parsed as a raw BaseResponse, since only the success flag, status and message
                // are read.
                response = gson.fromJson(content, new TypeToken<BaseResponse>() {
                }.getType());
                ResponseUtil.checkResponse(response);
            } catch (Exception e) {
                LogUtils.w(e);
                showToast(R.string.tip_data_format_error);
                return;
            }

            if (response.isSuccess()) {
                // RESULT_OK without data tells the caller the submission succeeded, unlike the
                // "totestify" return path, which carries the bean.
                setResult(RESULT_OK);
                finish();
            } else {
                if (StatusMsg.isNoLogin(response.getStatus())) {
                    startActivity(LoginAct.newIntent(InvoicesListAct.this));
                } else {
                    showToast(StatusMsg.getStatusMsg(response.getStatus(),
                            response.getMsg()));
                }
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            // Failures keep the list open, so the user can pick again after the toast.
            LogUtils.d(content);
            hideLoadingView();
            showToast(R.string.tip_http_request_error);
        }
    }
}
