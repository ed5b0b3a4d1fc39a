/*
 * Lists the user's applicants page by page and, when one is tapped, attaches it to a business
 * record or hands it back to the caller. newIntent carries businessType and businessId, which
 * initData reads; findViews wires the header, list and default view, and showContent then loads
 * page 1. loadData fetches pages through APIClient and parses them with Gson, and updateUI merges
 * them into the adapter while tracking mPage. A tap picks one of four submit calls by
 * businessType, and all of them share ResponseHandler, which finishes with RESULT_OK on success.
 */
package com.pelrenia.originalitytreasure.ui.main.mine.applicant;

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
import com.ixdavan.lib.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.ApplicantBean;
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

public class ApplicantsListAct extends BaseActivity {

    /**
     * Both extras are read back in initData under the same keys. businessType selects the submit
     * call on tap and businessId is sent with it; for totestify, an empty id makes the screen
     * return the chosen applicant instead.
     */
    public static Intent newIntent(Context context, String businessType, String id) {
        Intent intent = new Intent(context, ApplicantsListAct.class);
        intent.putExtra("businessType", businessType);
        intent.putExtra("businessId", id);
        return intent;
    }

    private HeaderView headerView;
    private TextView emptyTv;
    private DefaultView mDefaultView;
    private PullRefreshListView mListView;
    private ApplicantAdapter mAdapter;

    private String businessType;

    private String businessId;
    /**
     * Last page number that returned rows; load-more asks for mPage + 1, and the value is set only
     * in updateUI.
     */
    private int mPage;

    @Override
    protected int getContentViewResId() {
        return R.layout.act_applicants;
    }

    @Override
    protected void initData() {
        if (getIntent() != null) {
            businessType = getIntent().getStringExtra("businessType");
            businessId = getIntent().getStringExtra("businessId");
        }
        mAdapter = new ApplicantAdapter(this);
    }

    @Override
    protected void findViews() {
        headerView = (HeaderView) findViewById(R.id.header);
        emptyTv = (TextView) findViewById(R.id.tv_data_empty);
        mDefaultView = (DefaultView) findViewById(R.id.default_view);
        mListView = (PullRefreshListView) findViewById(R.id.lv_pull_refresh);

        setHeadView();
        setListView();
        setDefaultView();
    }

    private void setHeadView() {
        headerView.setTitle(R.string.header_title_applicants);
        headerView.setArrowBackListener(new BackListener());
    }

    private void setListView() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is not an adapter row, so taps there are ignored and the adapter
                // index is one less: tapping position 3 opens the adapter item at index 2.
                if (position >= 1) {
                    ApplicantBean item = (ApplicantBean) mAdapter.getItem(position - 1);
                    if (item != null) {
                        // The business type string is mapped to a number first; an unmatched
                        // string leaves -1, which matches no case below, so the tap does nothing.
                        int type = -1;
                        switch (businessType) {
                            case "trademark":
                                type = 0;
                                break;
                            case "copyright":
                                type = 1;
                                break;
                            case "patent":
                                type = 2;
                                break;
                            case "totestify":
                                type = 3;
                                break;
                        }
                        switch (type) {
                            case 0:
                                submitTrademarkApplicant(item.getId());
                                break;
                            case 1:
                                submitCopyrightApplicant(item.getId());
                                break;
                            case 2:
                                submitPatentApplicant(item.getId());
                                break;
                            case 3:
                                // Without a business id the chosen applicant is handed back to the caller
                                if (TextUtils.isEmpty(businessId)) {
                                    Intent intent = new Intent();
                                    intent.putExtra("applicant", item);
                                    setResult(Activity.RESULT_OK, intent);
                                    finish();
                                } else {
                                    submitCertificationApplicant(item.getId());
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
                // Refresh restarts at page 1, while load-more asks for the page after mPage; both
                // are skipped with a toast when there is no connection.
                if (HttpStateUtil.isConnect(getApplicationContext())) {
                    loadData(1);
                } else {
                    showToast(R.string.tip_net_no_collect);
                }
            }

            @Override
            public void onListViewLoadMore() {
                if (HttpStateUtil.isConnect(getApplicationContext())) {
                    loadData(mPage + 1);
                } else {
                    showToast(R.string.tip_net_no_collect);
                }
            }
        });
        mListView.setAdapter(mAdapter);
        mListView.setCanRefresh(true);
    }

    private void setDefaultView() {
        mDefaultView.setListener(new DefaultView.OnTapListener() {
            @Override
            public void onTapAction() {
                // Taps while already loading are ignored, so repeated taps cannot start a second
                // page-1 request.
                if (mDefaultView.getStatus() != DefaultView.Status.loading) {
                    mDefaultView.setStatus(DefaultView.Status.loading);
                    loadData(1);
                }
            }
        });
        // The screen starts in the loading state until the first response in loadData switches it
        // to showData or error.
        mDefaultView.setStatus(DefaultView.Status.loading);
    }

    @Override
    protected void showContent() {
        loadData(1);
    }

    private void loadData(final int page) {
        APIClient.getApplicantPerson(page, new TextHttpResponseHandler() {
            @Override
            public void onFinish() {
                // Both the refresh and load-more indicators are closed after every request,
                // success or failure, because this handler does not track which gesture started
                // it.
                mListView.onRefreshComplete(null);
                mListView.onLoadMoreComplete();
            }

            @Override
            public void onSuccess(int statusCode, String result) {
                try {
                    // The TypeToken keeps the generic List<ApplicantBean> type so Gson builds
                    // ApplicantBean items rather than untyped maps.
                    Type mType = new TypeToken<BaseResponse<List<ApplicantBean>>>() {
                    }.getType();
                    BaseResponse<List<ApplicantBean>> response = new Gson().fromJson(result, mType);
                    // Any exception from parsing or from this check lands in the catch below,
                    // which shows the data format error.
                    ResponseUtil.checkResponse(response);
                    if (response.isSuccess()) {
                        // total arrives as a string. Only a positive count merges the rows;
                        // otherwise the empty text is revealed and the adapter and mPage stay
                        // unchanged.
                        int total = Util.String2Int(response.getTotal());
                        mDefaultView.setStatus(DefaultView.Status.showData);
                        if (total > 0) {
                            updateUI(response.getData(), page);
                            emptyTv.setVisibility(View.GONE);
                        } else {
                            emptyTv.setVisibility(View.VISIBLE);
                        }
                    } else if (StatusMsg.isNoLogin(response.getStatus())) {
                        mDefaultView.setStatus(DefaultView.Status.error);
                        startActivity(LoginAct.newIntent(ApplicantsListAct.this));
                    } else {
                        mDefaultView.setStatus(DefaultView.Status.error);
                        showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                    }
                } catch (Exception e) {
                    LogUtils.w(e);
                    mDefaultView.setStatus(DefaultView.Status.error);
                    showToast(R.string.tip_data_format_error);
                }
            }

            @Override
            public void onFailure(Throwable throwable, String failMsg) {
                mDefaultView.setStatus(DefaultView.Status.error);
                showToast(R.string.tip_http_request_error);
                LogUtils.d(failMsg);
            }
        });
    }

    /**
     * Page 1 replaces the adapter contents and later pages append, so a pull-to-refresh drops rows
     * that earlier load-more calls added.
     */
    private void updateUI(List<ApplicantBean> data, int page) {
        this.mPage = page;
        if (page == 1) {
            mAdapter.clearData();
        }
        mAdapter.addAllData(data);
        mAdapter.notifyDataSetChanged();

        // A full page of 15 or more rows lets the list ask for the next page: 15 rows on page 2
        // allows page 3, while 9 rows stops further loading. A null list also stops it.
        if (data != null && data.size() >= 15) {
            mListView.setCanLoadMore(true);
        } else {
            mListView.setCanLoadMore(false);
        }
    }

    /**
     * Each of the four submit methods passes the tapped applicant id with the businessId from the
     * intent and reports through a fresh ResponseHandler.
     */
    private void submitTrademarkApplicant(String applicantId) {
        APIClient.submitApplicantTrademark(applicantId, businessId, new ResponseHandler());
    }

    private void submitCopyrightApplicant(String applicantId) {
        APIClient.submitApplicantCopyright(applicantId, businessId, new ResponseHandler());
    }

    private void submitPatentApplicant(String applicantId) {
        APIClient.submitApplicantPatent(applicantId, businessId, new ResponseHandler());
    }

    private void submitCertificationApplicant(String applicantId) {
        APIClient.submitApplicantCertification(applicantId, businessId, new ResponseHandler());
    }

    /**
     * Shared result handler for the submit calls: it shows the loading view while the request runs
     * and closes the screen with RESULT_OK once the server reports success.
     */
    private class ResponseHandler extends TextHttpResponseHandler {

        @Override
        protected void onPreExecute() {
            showLoadingView();
        }

        @Override
        public void onFinish() {
            hideLoadingView();
        }

        @Override
        public void onSuccess(int statusCode, String result) {
            BaseResponse response;
            try {
                // The raw BaseResponse type is parsed without a data type because only the status,
                // message and success flag are read.
                Type mType = new TypeToken<BaseResponse>() {
                }.getType();
                response = new Gson().fromJson(result, mType);
                ResponseUtil.checkResponse(response);
            } catch (Exception e) {
                LogUtils.w(e);
                showToast(R.string.tip_data_format_error);
                // Returning here keeps response from being used when parsing failed.
                return;
            }
            if (response.isSuccess()) {
                // No intent is attached on this path, unlike the totestify hand-back, so the
                // caller gets only the result code.
                setResult(Activity.RESULT_OK);
                finish();
            } else if (StatusMsg.isNoLogin(response.getStatus())) {
                startActivity(LoginAct.newIntent(ApplicantsListAct.this));
            } else {
                showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
            }
        }

        @Override
        public void onFailure(Throwable throwable, String failMsg) {
            LogUtils.d(failMsg);
            showToast(R.string.tip_http_request_error);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled. Request code 1001 shows the create-success tip and
        // 1002 the edit-success tip, and both then call triggerRefresh on the list.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 1001:
                    showToast(R.string.tip_create_applicant_success);
                    mListView.triggerRefresh(true);
                    break;
                case 1002:
                    showToast(R.string.tip_edit_applicant_success);
                    mListView.triggerRefresh(true);
                    break;
            }
        }
    }

}
